package com.bridato.syncdrive.android.ui.gui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants.AuthResponseStage;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.UsageManager;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.bridato.syncdrive.android.ui.R;

import javax.inject.Inject;

/**
 * The storage bar: how much of the account's cloud storage is used, read again once the sign-in
 * has passed (onAppModeChanged). A tap hides it when the "dismissable" argument is true; with
 * "wait_for_config" it stays hidden until the client configuration is loaded, and offline it is
 * hidden.
 */
public class StorageMeterFragment extends AbstractBaseFragment implements OnAppModeChangedListener {

    private View rootView;
    private boolean dismissed;
    private boolean waitForConfig;

    @Inject
    PreferencesEndPoint mPreferencesEndPoint;

    @Inject
    UsageManager mUsageManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.storage_meter, container, false);
        Bundle args = getArguments();
        final boolean dismissable = args != null && args.getBoolean("dismissable", true);
        waitForConfig = args != null && args.getBoolean("wait_for_config", false);
        if (dismissable) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissed = true;
                    v.setVisibility(View.GONE);
                }
            });
        }
        updateMeter();
        rootView.setVisibility(waitForConfig || dismissed ? View.GONE : View.VISIBLE);
        return rootView;
    }

    /**
     * Reads the account's storage use from the cloud, keeps it where the settings' meter reads it
     * too and shows it. Not through StorageMeterTask, whose once-a-minute mark would make the
     * settings screen skip its own read.
     */
    private void readUsage() {
        new AsyncTask<Void, Void, long[]>() {
            @Override
            protected long[] doInBackground(Void... params) {
                try {
                    long[] usage = mUsageManager.getUsage();
                    mPreferencesEndPoint.putLong("onlineStorageUsed", usage[0]);
                    mPreferencesEndPoint.putLong("onlineStorageAll", usage[1]);
                    return usage;
                } catch (ModelException e) {
                    mLog.warn("StorageMeterFragment", "storage use not read: %s", e.getCode());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(long[] usage) {
                if (usage != null && isAdded()) {
                    updateMeter();
                }
            }
        }.execute();
    }

    private void updateMeter() {
        long total = mPreferencesEndPoint.getLong("onlineStorageAll", -1);
        long used = mPreferencesEndPoint.getLong("onlineStorageUsed", -1);
        ProgressBar bar = (ProgressBar) rootView.findViewById(R.id.storage_meter_bar);
        TextView text = (TextView) rootView.findViewById(R.id.storage_meter_text);
        int percent = total > 0 ? (int) (used * 100 / total) : 0;
        bar.setMax(100);
        bar.setProgress(percent);
        text.setText(getString(R.string.storage_meter_used, percent));
        // nothing to show until the use has been read once
        bar.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
        text.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
    }

    /** Called on the sign-in's thread (IntentActivityManager.login): the bar changes on the UI thread. */
    @Override
    public void onAppModeChanged(final AuthResponseStage authResponseStage, final boolean isClientConfigLoadSuccessful) {
        if (rootView == null) {
            return;
        }
        rootView.post(new Runnable() {
            @Override
            public void run() {
                boolean show = !dismissed && authResponseStage != AuthResponseStage.OFFLINE_MODE_ONLY
                        && (!waitForConfig || isClientConfigLoadSuccessful);
                if (show) {
                    updateMeter();
                    readUsage();
                }
                rootView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }
}
