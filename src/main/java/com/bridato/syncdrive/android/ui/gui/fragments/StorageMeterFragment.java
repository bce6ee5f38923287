package com.bridato.syncdrive.android.ui.gui.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants.AuthResponseStage;
import com.bridato.syncdrive.android.ui.R;

/**
 * The storage bar: how much of the storage is used. A tap hides it when the "dismissable"
 * argument is true; with "wait_for_config" it stays hidden until the client configuration is
 * loaded, and offline it is hidden.
 */
public class StorageMeterFragment extends AbstractBaseFragment implements OnAppModeChangedListener {

    private View rootView;
    private boolean dismissed;
    private boolean waitForConfig;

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
        rootView.setVisibility(waitForConfig ? View.GONE : View.VISIBLE);
        return rootView;
    }

    private void updateMeter() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long total = stat.getBlockCountLong() * stat.getBlockSizeLong();
        long free = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        long used = total - free;
        ProgressBar bar = (ProgressBar) rootView.findViewById(R.id.storage_meter_bar);
        TextView text = (TextView) rootView.findViewById(R.id.storage_meter_text);
        int percent = total > 0 ? (int) (used * 100 / total) : 0;
        bar.setMax(100);
        bar.setProgress(percent);
        text.setText(getString(R.string.storage_meter_used, percent));
    }

    @Override
    public void onAppModeChanged(AuthResponseStage authResponseStage, boolean isClientConfigLoadSuccessful) {
        if (rootView == null) {
            return;
        }
        boolean show = !dismissed && authResponseStage != AuthResponseStage.OFFLINE_MODE_ONLY
                && (!waitForConfig || isClientConfigLoadSuccessful);
        if (show) {
            updateMeter();
        }
        rootView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
