/*
 * Loads the tariff list for one location string and turns the outcome into UI. onPreExecute shows
 * a cancellable progress dialog, doInBackground passes params[0] to
 * ListAvailableTariffsRequest.loadTariffs, and onPostExecute either stores the nonce and shows the
 * tariffs or shows an error. Failures are not thrown onward: loadTariffs records the exception in
 * a field that onPostExecute reads afterwards.
 */
package com.bridato.syncdrive.android.ui.tariffs;

import android.app.ProgressDialog;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.tariffs.ListAvailableTariffsRequest.ProductsNotFoundException;
import com.bridato.syncdrive.android.model.tariffs.TariffsContainer;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;

class TariffsActivity$1 extends AsyncTask {
    /**
     * Written by loadTariffs on failure and read by onPostExecute to choose the error message; it
     * stays null when the request returned normally.
     */
    protected Exception exception = null;
    final TariffsActivity activity;

    TariffsActivity$1(TariffsActivity tariffsActivity, Log log) {
        super(log);
        this.activity = tariffsActivity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadTariffs((String[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        TariffsContainer tariffs = (TariffsContainer) result;
        this.activity.dismissProgressDialog();
        // Clearing the reference tells onDestroy that there is no load left to cancel.
        this.activity.loadTask = null;
        // A null result, an empty list or a nonce made only of digits all count as failure. The
        // message is picked by exception type, ModelException first; if the request returned an
        // empty container without throwing, exception is null and the generic message is shown.
        if (tariffs == null || tariffs.getCount() == 0 || TextUtils.isDigitsOnly(tariffs.getNonce())) {
            if (this.exception instanceof ModelException) {
                this.activity.handleModelException((ModelException) this.exception);
            } else if (this.exception instanceof ProductsNotFoundException) {
                this.activity.showMessageDialog(this.activity.getString(R.string.rQ), this.activity.getString(R.string.rW), true);
            } else {
                this.activity.showMessageDialog(this.activity.getString(R.string.gz), this.activity.getString(R.string.gA), true);
            }
        } else {
            this.activity.nonce = tariffs.getNonce();
            this.activity.showTariffs(tariffs);
        }
    }

    @Override
    protected final void onPreExecute() {
        // Any earlier progress dialog is closed before the field is overwritten, so it cannot stay
        // on screen with no reference to it.
        this.activity.dismissProgressDialog();
        this.activity.progressDialog = new ProgressDialog(this.activity);
        this.activity.progressDialog.setIndeterminate(true);
        CharSequence message = this.activity.getText(R.string.rB);
        this.activity.progressDialog.setMessage(message);
        this.activity.progressDialog.setCancelable(true);
        // Cancelling the dialog reaches the activity's onCancel, which closes the screen with a
        // cancelled result.
        this.activity.progressDialog.setOnCancelListener(this.activity);
        this.activity.progressDialog.setOwnerActivity(this.activity);
        this.activity.mDialogFactory.showDialog(this.activity, this.activity.progressDialog);
    }

    private TariffsContainer loadTariffs(String... params) {
        try {
            TariffsContainer nonceResult = this.activity.mListAvailableTariffsRequest.loadTariffs(params[0]);
            this.mLog.debug("TariffsActivity", "nonce: %s", nonceResult);
            return nonceResult;
        } catch (Exception e) {
            // The exception is kept for onPostExecute and null is returned, so every failure ends
            // in the error branch there.
            this.exception = e;
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected final void onCancelled() {
        // A cancelled load leaves nothing to show, so the screen closes as if the user had backed
        // out.
        this.activity.handleCancel();
    }
}
