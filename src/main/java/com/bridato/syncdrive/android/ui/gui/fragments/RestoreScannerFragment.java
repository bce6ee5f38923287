package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionFactory;
import com.bridato.syncdrive.android.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * First step of the restore screen: finds the pictures, videos, songs and documents that the cloud
 * holds and the phone lacks (no file of that name among the phone's media), and hands them to its
 * activity, which then shows the restore action step.
 */
public class RestoreScannerFragment extends AbstractBaseFragment {

    /**
     * The activity that hosts the scanner, told when the scan is done.
     */
    public interface RestoreScanListener {
        void onRestoreScanComplete(MediaRestoreScanState restoreScanStatus, MessagesCounts counts);
    }

    static final String[] TYPES = {"PICTURE", "MOVIE", "SONG", "DOCUMENT"};

    /** The most items of a kind that one scan lists. */
    static final int MAX_ITEMS = 10000;

    @Inject
    Provider<RemoteDataEndPoint> mRemoteEndPointProvider;
    @Inject
    LocalDescriptionFactory mLocalDescriptionFactory;

    private RestoreScanListener listener;
    private View rootView;
    private int visibility = View.VISIBLE;
    private final int[] counts = new int[TYPES.length];
    private final List<DescriptionItem> lacking = new ArrayList<DescriptionItem>();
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

    /** Lists the cloud's items of each kind. */
    private void scan() {
        RemoteDataEndPoint endPoint = mRemoteEndPointProvider.get();
        for (int i = 0; i < TYPES.length; i++) {
            final int index = i;
            ListQueryDto query = new ListQueryDto();
            query.setTypeOfItem(TYPES[i]);
            query.setMode(1);
            query.setStartItem(1);
            query.setEndItem(MAX_ITEMS);
            AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback =
                    new AbstractListGuiCallback<DescriptionContainer<DescriptionItem>>(mLog) {
                        @Override
                        public void onSuccess(DescriptionContainer<DescriptionItem> result) {
                            onListed(index, result == null ? null : result.getResultList());
                        }

                        @Override
                        public void onError(Exception exception) {
                            super.onError(exception);
                            onListed(index, null);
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

    /** The names of the phone's media files of a kind. */
    private Set<String> phoneFileNames(String type) {
        Set<String> names = new HashSet<String>();
        ListQueryDto query = new ListQueryDto();
        query.setTypeOfItem(type);
        Cursor cursor = null;
        try {
            cursor = mLocalDescriptionFactory.query(getActivity(), query);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                if (path != null) {
                    names.add(new File(path).getName());
                }
            }
        } catch (Exception e) {
            mLog.w("RestoreScannerFragment", "phone media of %s not read: %s", type, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return names;
    }

    private void onListed(int index, List<DescriptionItem> items) {
        List<DescriptionItem> missing = new ArrayList<DescriptionItem>();
        if (items != null) {
            Set<String> onPhone = phoneFileNames(TYPES[index]);
            for (DescriptionItem item : items) {
                if (!onPhone.contains(item.getFileName())) {
                    missing.add(item);
                }
            }
        }
        final boolean done;
        synchronized (counts) {
            counts[index] = missing.size();
            lacking.addAll(missing);
            answered++;
            done = answered == TYPES.length;
        }
        Activity activity = getActivity();
        if (done && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onScanFinished(new MediaRestoreScanState(counts[0], counts[1], counts[2], counts[3],
                            new ArrayList<DescriptionItem>(lacking)), new MessagesCounts());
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
