package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.ui.gui.widget.TransparentProgressDialog;

import java.util.Map;

import javax.inject.Inject;

/**
 * A screen with a message and a button that runs one NAB action; a subclass gives the strings, the
 * action and what follows its success (BackupContactAction, ContactCleanUpActivity).
 */
public abstract class NabActionActivity extends BaseActivity implements View.OnClickListener, NabResultHandler {

    @Inject
    NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;

    private final int title, message, failed;
    private final NabActions action;
    private TransparentProgressDialog progress;

    protected NabActionActivity(int title, int message, int failed, NabActions action) {
        this.title = title;
        this.message = message;
        this.failed = failed;
        this.action = action;
    }

    /** Runs after the action succeeded, before the screen finishes. */
    protected abstract void onActionDone(Map<String, Object> result);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setActionBarTitle(title);
        progress = new TransparentProgressDialog(this);
        TextView text = new TextView(this);
        text.setText(message);
        Button start = new Button(this);
        start.setText(title);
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
        mNabSyncServiceHandlerFactory.newNabSyncServiceHandler(this).makeServiceCall(action, null);
    }

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> result) {
        progress.dismiss();
        onActionDone(result);
        finish();
    }

    @Override
    public void onNabCallFail(NabException exception) {
        progress.dismiss();
        Toast.makeText(this, getString(failed, exception.getErrorCode()), Toast.LENGTH_LONG).show();
    }
}
