/*
 * Fetches the available tariffs for the location passed in the launching intent, lists them as
 * radio rows, and orders the selected one. onCreate starts TariffsActivity$1, whose result
 * supplies the nonce and the rows built by showTariffs. The order button starts TariffsActivity$2
 * with the selected Tariff and that nonce. Both tasks share the progressDialog field and report
 * failures through handleModelException or showMessageDialog. Cancelling a progress dialog ends
 * the screen through handleCancel.
 */
package com.bridato.syncdrive.android.ui.tariffs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.tariffs.ListAvailableTariffsRequest;
import com.bridato.syncdrive.android.model.tariffs.OrderTariffRequest;
import com.bridato.syncdrive.android.model.tariffs.Tariff;
import com.bridato.syncdrive.android.model.tariffs.TariffsContainer;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.MainActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;

import javax.inject.Inject;
import javax.inject.Provider;

public class TariffsActivity extends MainActivity implements DialogInterface.OnCancelListener, View.OnClickListener, Constants {
    /**
     * Shared by both tasks: each onPreExecute replaces it, and dismissProgressDialog closes
     * whichever dialog it currently holds.
     */
    ProgressDialog progressDialog = null;
    @Inject
    ListAvailableTariffsRequest mListAvailableTariffsRequest;
    @Inject
    Provider<OrderTariffRequest> mOrderTariffRequestProvider;
    /**
     * Cleared when the load task finishes, so onDestroy only cancels a task still referenced;
     * orderTask is cleared the same way on finish or cancel.
     */
    AsyncTask<String, Void, TariffsContainer> loadTask = null;
    AsyncTask<Tariff, Void, Void> orderTask;
    /**
     * Set only when a load succeeds, and passed to every order request.
     */
    String nonce;
    private String location;
    private final TariffsActivity$RadioGroupListener radioGroupListener = new TariffsActivity$RadioGroupListener(this);

    @Override
    protected final void setUpViews(AuthResponseStage authResponse, boolean networkError) {
    }

    @Override
    protected final void refreshViews(boolean showLoader) {
    }

    @Override
    protected final void onCreate(Bundle state) {
        super.onCreate(state);
        // The content view is only set here when the tablet UI is off; showTariffs replaces it in
        // both cases.
        if (!showTabletUI()) {
            setContentView(R.layout.dn);
        }
        this.location = getIntent().getStringExtra("Location");
        // The Location extra is the only parameter the load task reads, as params[0].
        this.loadTask = new TariffsActivity$1(this, this.mLog);
        this.loadTask.execute(new String[]{this.location});
    }

    @Override
    protected final void onDestroy() {
        // Only tasks still referenced are cancelled, with interruption allowed.
        if (this.orderTask != null) {
            this.orderTask.cancel(true);
        }
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        super.onDestroy();
    }

    protected final void showTariffs(TariffsContainer tariffs) {
        setContentView(R.layout.dy);
        // 0 and 8 are View.VISIBLE and View.GONE.
        findViewById(R.id.gQ).setVisibility(0);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setLogo(R.drawable.dk);
        }
        findViewById(R.id.dn).setOnClickListener(this);
        ((TextView) findViewById(R.id.lQ)).setText(this.mApiConfigManager.getString(getApplicationContext(), R.string.rS));
        TextView error = (TextView) findViewById(R.id.lP);
        // The error line stays only when the container reports an error; otherwise it is removed
        // from the layout.
        if (tariffs.hasError()) {
            error.setText(this.mApiConfigManager.getString(getApplicationContext(), R.string.rR));
        } else {
            error.setVisibility(8);
        }
        // Rows are inserted from index 1 of the parent, one after another, so the child at index 0
        // stays above them; three tariffs land at 1, 2 and 3.
        int position = 1;
        for (int i = 0; i < tariffs.getCount(); i++) {
            Tariff tariff = tariffs.getTariff(i);
            boolean isFirst = i == 0;
            LinearLayout parent = (LinearLayout) findViewById(R.id.fP);
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            View child = inflater.inflate(R.layout.cu, null);
            ((TextView) child.findViewById(R.id.md)).setText(tariff.getProductName());
            TextView description = (TextView) child.findViewById(R.id.dI);
            String descriptionText = "";
            // The description joins the non-empty parts with commas, and an interval only follows
            // a price: capacity "5 GB", price "2.99", interval "month" and no short description
            // give "5 GB, 2.99/month". If all parts are empty, the line is hidden.
            if (!TextUtils.isEmpty(tariff.getCapacity())) {
                descriptionText = descriptionText + tariff.getCapacity();
            }
            if (!TextUtils.isEmpty(tariff.getSubscriptionPrice())) {
                if (!TextUtils.isEmpty(descriptionText)) {
                    descriptionText = descriptionText + ", ";
                }
                descriptionText = descriptionText + tariff.getSubscriptionPrice();
                if (!TextUtils.isEmpty(tariff.getSubscriptionInterval())) {
                    descriptionText = descriptionText + "/" + tariff.getSubscriptionInterval();
                }
            }
            if (!TextUtils.isEmpty(tariff.getShortDescription())) {
                if (!TextUtils.isEmpty(descriptionText)) {
                    descriptionText = descriptionText + ", ";
                }
                descriptionText = descriptionText + tariff.getShortDescription();
            }
            if (TextUtils.isEmpty(descriptionText)) {
                description.setVisibility(8);
            } else {
                description.setText(descriptionText);
            }
            RadioButton radioButton = (RadioButton) child.findViewById(R.id.jx);
            radioButton.setOnClickListener(this.radioGroupListener);
            // The button carries its Tariff and the row carries its button, so a click on either
            // lets the listener find the choice, and onClick reads the Tariff back from the
            // selected button.
            radioButton.setTag(tariff);
            ViewGroup p = (ViewGroup) child.findViewById(R.id.jy);
            p.setOnClickListener(this.radioGroupListener);
            p.setTag(radioButton);
            // Preselecting the first row means a choice exists as soon as any tariff is listed.
            if (isFirst) {
                this.radioGroupListener.select(radioButton);
            }
            int position2 = position + 1;
            parent.addView(child, position);
            position = position2;
        }
    }

    @Override
    public final void onClick(View v) {
        this.mLog.debug("TariffsActivity", "onClick(%s)", v);
        if (v.getId() == R.id.dn) {
            Tariff tariffToOrder;
            RadioButton button = this.radioGroupListener.getSelected();
            // With no selection or a tag that is not a Tariff, the order task still runs, with a
            // null tariff.
            if (button == null || !(button.getTag() instanceof Tariff)) {
                tariffToOrder = null;
            } else {
                tariffToOrder = (Tariff) button.getTag();
            }
            // The task is kept in orderTask so onDestroy can cancel it.
            this.orderTask = new TariffsActivity$2(this, this.mLog);
            this.orderTask.execute(new Tariff[]{tariffToOrder});
        }
    }

    @Override
    public final void dismissProgressDialog() {
        this.mDialogFactory.dismissDialog(this, this.progressDialog);
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        handleCancel();
    }

    /** The user gave up choosing a tariff (or it could not be had): the screen closes unchosen. */
    final void handleCancel() {
        dismissProgressDialog();
        setResult(RESULT_CANCELED);
        finish();
    }

    final void showMessageDialog(String title, String body, boolean finishActivity) {
        // The dialog is built on the UI thread by TariffsActivity$3, which is given whether the
        // screen should close along with it.
        runOnUiThread(new TariffsActivity$3(this, finishActivity, title, body));
    }

    protected final void showConfirmDialog(String title, String body, DialogInterface.OnClickListener confirmListener, DialogInterface.OnCancelListener cancelListener) {
        // The dialog gets one button, labelled by R.string.ni and wired to confirmListener;
        // cancelling the dialog goes to cancelListener instead.
        AlertDialog dialog = mDialogFactory.createDialog(new DialogDetails(this, MessageType.WARNING, title, body, getString(R.string.ni), confirmListener, null, null));
        dialog.setOwnerActivity(this);
        dialog.setOnCancelListener(cancelListener);
        this.mDialogFactory.showDialog(this, dialog);
    }

    protected final void handleModelException(ModelException exception) {
        String str = exception.getCode();
        // Only codes naming an unreachable network, an unknown host, a socket timeout or err_io
        // count as connectivity failures. A null or any other code gets the generic message, and
        // the screen closes.
        if (str == null || !(str.contains("Network unreachable") || str.contains("java.net.UnknownHostException") || str.contains("java.net.SocketTimeoutException") || str.contains("err_io"))) {
            showMessageDialog(getString(R.string.gz), getString(R.string.gA), true);
        } else if (this.mActivityRuntimeState.isInForeground()) {
            Bundle extras = new Bundle();
            extras.putInt("TITLE", R.string.td);
            extras.putInt("HEAD", R.string.tS);
            extras.putInt("BODY", R.string.tR);
            Intent warningIntent = new Intent(this, WarningActivity.class);
            warningIntent.putExtras(extras);
            startActivity(warningIntent);
        }
    }
}
