package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.MediaRestoreScanState;
import com.bridato.syncdrive.android.ui.R;

/**
 * First step of the restore screen: scans what the cloud holds for this phone and hands the
 * result to its activity, which then shows the restore action step.
 */
public class RestoreScannerFragment extends AbstractBaseFragment {

    /**
     * The activity that hosts the scanner, told when the scan is done.
     */
    public interface RestoreScanListener {
        void onRestoreScanComplete(MediaRestoreScanState restoreScanStatus, MessagesCounts counts);
    }

    private RestoreScanListener listener;
    private View rootView;
    private int visibility = View.VISIBLE;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof RestoreScanListener) {
            listener = (RestoreScanListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setText(R.string.restore_scanning);
        rootView = text;
        rootView.setVisibility(visibility);
        return rootView;
    }

    /**
     * Reports a finished scan to the hosting activity.
     */
    public final void onScanFinished(MediaRestoreScanState state, MessagesCounts counts) {
        if (listener != null) {
            listener.onRestoreScanComplete(state, counts);
        }
    }

    public final void setFragmentVisibility(int visibility) {
        this.visibility = visibility;
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }
}
