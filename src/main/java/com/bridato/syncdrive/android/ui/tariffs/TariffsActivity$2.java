/*
 * Places an order for one selected Tariff, using the nonce saved by the load step, behind a
 * cancellable progress dialog. orderTariff catches any exception into the exception field.
 * onPostExecute then either posts TariffsActivity$4 to confirm success or shows an error chosen by
 * exception type. Unlike the load task, a cancelled order only clears its state and leaves the
 * screen open.
 */
package com.bridato.syncdrive.android.ui.tariffs;

import android.app.ProgressDialog;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.tariffs.OrderTariffRequest.InvalidProductException;
import com.bridato.syncdrive.android.model.tariffs.Tariff;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;

class TariffsActivity$2 extends AsyncTask {
    protected Exception exception = null;
    final TariffsActivity activity;

    TariffsActivity$2(TariffsActivity tariffsActivity, Log log) {
        super(log);
        this.activity = tariffsActivity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return orderTariff((Tariff[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        this.activity.dismissProgressDialog();
        this.activity.orderTask = null;
        // Success is judged only by the absence of an exception, since orderTariff always returns
        // null.
        if (this.exception == null) {
            this.activity.runOnUiThread(new TariffsActivity$4(this.activity));
        } else if (this.exception instanceof ModelException) {
            this.activity.handleModelException((ModelException) this.exception);
        } else if (this.exception instanceof InvalidProductException) {
            // An invalid product is the one error here that passes false and so keeps the screen
            // open; the generic error closes it.
            this.activity.showMessageDialog(this.activity.getString(R.string.rQ), this.activity.getString(R.string.rX), false);
        } else {
            this.activity.showMessageDialog(this.activity.getString(R.string.gz), this.activity.getString(R.string.gA), true);
        }
    }

    @Override
    protected final void onPreExecute() {
        this.activity.dismissProgressDialog();
        this.activity.progressDialog = new ProgressDialog(this.activity);
        this.activity.progressDialog.setIndeterminate(true);
        CharSequence message = this.activity.getText(R.string.rV);
        this.activity.progressDialog.setMessage(message);
        this.activity.progressDialog.setCancelable(true);
        // Cancelling this dialog still goes through the activity's onCancel and closes the screen,
        // even though onCancelled below does not.
        this.activity.progressDialog.setOnCancelListener(this.activity);
        this.activity.progressDialog.setOwnerActivity(this.activity);
        this.activity.mDialogFactory.showDialog(this.activity, this.activity.progressDialog);
    }

    private Void orderTariff(Tariff... params) {
        this.mLog.debug("TariffsActivity", "startOrderTariff(%s)", params[0]);
        try {
            // params[0] is null when nothing was selected in the list.
            this.activity.mOrderTariffRequestProvider.get().orderTariff(this.activity.nonce, params[0]);
        } catch (Exception e) {
            this.exception = e;
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected final void onCancelled() {
        this.activity.dismissProgressDialog();
        this.activity.orderTask = null;
    }
}
