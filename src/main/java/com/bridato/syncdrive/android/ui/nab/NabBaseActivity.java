package com.bridato.syncdrive.android.ui.nab;

import android.content.Intent;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;

import javax.inject.Inject;

/**
 * Base of the address-book (NAB) screens: the sign-up flow, the splash and their helpers. Each
 * screen binds its views in initView, which runs once its onCreate has set the content view.
 */
public abstract class NabBaseActivity extends BaseActivity {

    @Inject
    protected NabUtil mNabUtil;
    @Inject
    protected NabUiUtils mNabUiUtils;
    @Inject
    protected ActivityLauncher mActivityLauncher;
    @Inject
    protected DialogFactory mDialogFactory;

    /** Set while a dialog waits for the user, so that a step does not go on meanwhile. */
    public boolean stopExecution;

    public abstract void initView();

    /** Reads the screen's intent extras; runs just before initView. */
    public void getActivityExtras() {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!getExited()) {
            getActivityExtras();
            initView();
        }
    }

    /** Sets this step's result with how Back was used (1: Back pressed, go back one step). */
    protected void setResultData(int resultCode, int backKeyAction) {
        Intent data = new Intent();
        data.putExtra("back_key_action", backKeyAction);
        setResult(resultCode, data);
    }

    /** Adds the app's sync account on the device when it has none. */
    protected void addAccountIfNotPresent() {
        mNabUiUtils.addAccount();
    }

    /** The result codes with which GoogleAuthLogin reports a failed Google authorization. */
    protected boolean isTheResultOneOfGAErrorCodes(int resultCode) {
        return resultCode == 800 || (resultCode >= 2001 && resultCode <= 2004);
    }

    /** Shows a progress dialog with this message that Back does not cancel. */
    protected void showProgressDialog(String message) {
        dismissProgressDialog();
        progressDialog = mDialogFactory.createProgressDialog(this, false, message, null);
        mDialogFactory.showDialog(this, progressDialog);
    }

    public void dismissProgressDialog() {
        mDialogFactory.dismissDialog(this, progressDialog);
        progressDialog = null;
    }
}
