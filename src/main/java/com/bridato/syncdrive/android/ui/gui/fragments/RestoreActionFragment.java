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
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder;
import com.bridato.syncdrive.android.ui.R;

import javax.inject.Inject;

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

    static final long PROGRESS_INTERVAL_MS = 500;

    @Inject
    DownloadHelper mDownloadHelper;
    @Inject
    DownloadDescriptionItemHolder mDownloadDescriptionItemHolder;

    private RestoreActionListener listener;
    private TextView summaryView;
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
        summaryView = new TextView(getActivity());
        summaryView.setText(R.string.restore_ready);
        layout.addView(summaryView);
        showSummary();
        Button restore = new Button(getActivity());
        restore.setText(R.string.restore_start);
        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restore();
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
        showSummary();
    }

    private void showSummary() {
        if (summaryView != null && scanState != null) {
            summaryView.setText(getString(R.string.restore_summary, scanState.getPictures(), scanState.getVideos(),
                    scanState.getSongs(), scanState.getDocuments()));
        }
    }

    /** Puts the items that the scan found on the download queue and shows how far they are. */
    private void restore() {
        if (scanState != null && !scanState.getItems().isEmpty()) {
            final int total = scanState.getItems().size();
            mDownloadHelper.downloadItems(scanState.getItems(), true, true);
            showProgress(total);
        }
        if (listener != null) {
            listener.onRestoreActionDone();
        }
    }

    /** "n of m restored" until the restore holds no item any more, or the fragment has left its activity. */
    private void showProgress(final int total) {
        int left = mDownloadDescriptionItemHolder.getItems().size();
        if (summaryView == null || !isAdded()) {
            return;
        }
        summaryView.setText(getString(R.string.restore_progress, total - left, total));
        if (left > 0) {
            summaryView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showProgress(total);
                }
            }, PROGRESS_INTERVAL_MS);
        }
    }

    public final void setFragmentVisibility(int visibility) {
        this.visibility = visibility;
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }
}
