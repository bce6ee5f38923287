package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.MediaRestoreScanState;
import com.bridato.syncdrive.android.ui.R;

/**
 * Second step of the restore screen: shows what the scan found and starts the restore; tells its
 * activity when the restore is done.
 */
public class RestoreActionFragment extends AbstractBaseFragment {

    /**
     * The activity that hosts the action step, told when the restore is done.
     */
    public interface RestoreActionListener {
        void onRestoreActionDone();
    }

    private RestoreActionListener listener;
    private View rootView;
    private int visibility = View.GONE;
    MediaRestoreScanState scanState;
    MessagesCounts counts;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof RestoreActionListener) {
            listener = (RestoreActionListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(getActivity());
        text.setText(R.string.restore_ready);
        layout.addView(text);
        Button restore = new Button(getActivity());
        restore.setText(R.string.restore_start);
        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRestoreActionDone();
                }
            }
        });
        layout.addView(restore);
        rootView = layout;
        rootView.setVisibility(visibility);
        return rootView;
    }

    public final void setScanResults(MediaRestoreScanState scanState, MessagesCounts counts) {
        this.scanState = scanState;
        this.counts = counts;
    }

    public final void setFragmentVisibility(int visibility) {
        this.visibility = visibility;
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }
}
