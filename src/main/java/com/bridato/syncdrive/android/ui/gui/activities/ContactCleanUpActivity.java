package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.widget.TransparentProgressDialog;

import java.util.Map;

import javax.inject.Inject;

/** Cleans up the contacts: the server merges duplicate contacts (DEDUPE). */
public class ContactCleanUpActivity extends BaseActivity implements View.OnClickListener, NabResultHandler {

    @Inject
    NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;

    private TransparentProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setActionBarTitle(R.string.contacts_cleanup);
        progress = new TransparentProgressDialog(this);
        TextView text = new TextView(this);
        text.setText(R.string.contacts_cleanup_message);
        Button start = new Button(this);
        start.setText(R.string.contacts_cleanup);
        start.setOnClickListener(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 24, 24, 24);
        layout.addView(text);
        layout.addView(start);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        progress.show();
        NabSyncServiceHandler handler = mNabSyncServiceHandlerFactory.newNabSyncServiceHandler(this);
        handler.makeServiceCall(NabActions.DEDUPE, null);
    }

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> result) {
        progress.dismiss();
        Toast.makeText(this, R.string.contacts_cleanup_done, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onNabCallFail(NabException exception) {
        progress.dismiss();
        Toast.makeText(this, getString(R.string.contacts_cleanup_failed, exception.getErrorCode()), Toast.LENGTH_LONG).show();
    }
}
