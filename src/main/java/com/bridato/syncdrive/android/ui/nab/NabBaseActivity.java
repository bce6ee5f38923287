package com.bridato.syncdrive.android.ui.nab;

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
    protected DialogFactory mNabDialogFactory;

    public abstract void initView();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!getExited()) {
            initView();
        }
    }

    /** Shows a progress dialog with this message that Back does not cancel. */
    protected void showProgressDialog(String message) {
        dismissProgressDialog();
        progressDialog = mNabDialogFactory.createProgressDialog(this, false, message, null);
        mNabDialogFactory.showDialog(this, progressDialog);
    }

    protected void dismissProgressDialog() {
        mNabDialogFactory.dismissDialog(this, progressDialog);
        progressDialog = null;
    }
}
