package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.RemoteDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.MediaRestoreScanState;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.ui.R;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * First step of the restore screen: counts the pictures, videos, songs and documents that the
 * cloud holds, and hands the counts to its activity, which then shows the restore action step.
 */
public class RestoreScannerFragment extends AbstractBaseFragment {

    /**
     * The activity that hosts the scanner, told when the scan is done.
     */
    public interface RestoreScanListener {
        void onRestoreScanComplete(MediaRestoreScanState restoreScanStatus, MessagesCounts counts);
    }

    static final String[] TYPES = {"PICTURE", "MOVIE", "SONG", "DOCUMENT"};

    @Inject
    Provider<RemoteDataEndPoint> mRemoteEndPointProvider;

    private RestoreScanListener listener;
    private View rootView;
    private int visibility = View.VISIBLE;
    private final int[] counts = new int[TYPES.length];
    private int answered = 0;
    private boolean started = false;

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

    @Override
    public void onResume() {
        super.onResume();
        if (!started) {
            started = true;
            scan();
        }
    }

    /** Asks the cloud for one item of each kind; each answer carries the kind's total. */
    private void scan() {
        RemoteDataEndPoint endPoint = mRemoteEndPointProvider.get();
        for (int i = 0; i < TYPES.length; i++) {
            final int index = i;
            ListQueryDto query = new ListQueryDto();
            query.setTypeOfItem(TYPES[i]);
            query.setMode(1);
            query.setStartItem(1);
            query.setEndItem(1);
            AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback =
                    new AbstractListGuiCallback<DescriptionContainer<DescriptionItem>>(mLog) {
                        @Override
                        public void onSuccess(DescriptionContainer<DescriptionItem> result) {
                            onCounted(index, result == null ? 0 : Math.max(result.getTotalCount(), 0));
                        }

                        @Override
                        public void onError(Exception exception) {
                            super.onError(exception);
                            onCounted(index, 0);
                        }
                    };
            if (i == 0) {
                endPoint.getPictures(query, callback);
            } else if (i == 1) {
                endPoint.getMovies(query, callback);
            } else if (i == 2) {
                endPoint.getSongs(query, callback);
            } else {
                endPoint.getDocuments(query, callback);
            }
        }
    }

    private void onCounted(int index, int count) {
        final boolean done;
        synchronized (counts) {
            counts[index] = count;
            answered++;
            done = answered == TYPES.length;
        }
        Activity activity = getActivity();
        if (done && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onScanFinished(new MediaRestoreScanState(counts[0], counts[1], counts[2], counts[3]),
                            new MessagesCounts());
                }
            });
        }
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
