package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.widget.DialogButtons;
import com.bridato.syncdrive.android.ui.gui.widget.DialogTitle;

import javax.inject.Inject;

/**
 * Roaming prompt: the result is RESULT_OK only when the positive button is clicked, and
 * RESULT_CANCELED on any other way out.
 */
public class RoamingActivity extends MainActivity implements View.OnClickListener, ConnectivityState.Listener {

    @Inject
    ConnectivityState mConnectivityState;

    /**
     * Set by the first connectivity callback; read and written only under this object's lock.
     */
    private boolean finishOnSecondCall = false;
    private volatile boolean connectedFlag = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setContentView(R.layout.alert_box_roaming);
        // Default result, so the back key or a connectivity-driven finish reports a cancel.
        setResult(RESULT_CANCELED);
        DialogButtons buttons = (DialogButtons) findViewById(R.id.buttons);
        buttons.setPositiveClickListener(this);
        buttons.setNegativeClickListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("CUSTOM_TITLE")) {
                ((DialogTitle) findViewById(R.id.title)).setTitle(extras.getString("CUSTOM_TITLE"));
            }
            if (extras.containsKey("CUSTOM_TEXT")) {
                ((TextView) findViewById(R.id.description)).setText(extras.getString("CUSTOM_TEXT"));
            }
        }
        // Set before the listener is added and kept true until onDestroy, so isActive
        // reports the whole lifetime, not only the resumed period.
        connectedFlag = true;
        mConnectivityState.addListener(this);
    }
    
    @Override
    protected void onDestroy() {
        // Cleared before the listener is removed, so a late callback sees the activity as gone.
        connectedFlag = false;
        mConnectivityState.removeListener(this);
        super.onDestroy();
        if (getExited()) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Gives callback when user clicks on any button
     * @param v View
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.positive) {
            setResult(RESULT_OK);
        }
        finish();
    }

    // the first connectivity callback is ignored, any later one finishes the activity
    @Override
    public final synchronized void onConnectivityLost() {
        if (finishOnSecondCall) {
            finish();
        } else {
            finishOnSecondCall = true;
        }
    }

    // the first connectivity callback is ignored, any later one finishes the activity
    @Override
    public final synchronized void onConnectivityChanged(int connectivityType) {
        if (finishOnSecondCall) {
            finish();
        } else {
            finishOnSecondCall = true;
        }
    }

    /**
     * This prompt has no main views to build or refresh.
     */
    @Override
    protected void setUpViews(Constants.AuthResponseStage startState, boolean showAuthLoadingScreen) {
        //Not need any
    }

    @Override
    protected void refreshViews(boolean showAuthLoadingScreen) {
        //Not need any
    }

    @Override
    public final boolean isActive() {
        return connectedFlag;
    }
}
