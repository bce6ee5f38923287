package com.bridato.syncdrive.android.ui.gui.activities;

import android.widget.Toast;

import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.nab.util.NabParcellable;

import java.util.Map;

import javax.inject.Inject;

/** Cleans up the contacts: the server merges duplicate contacts (DEDUPE), and the merged ones are shown. */
public class ContactCleanUpActivity extends NabActionActivity {

    @Inject
    ActivityLauncher mActivityLauncher;

    public ContactCleanUpActivity() {
        super(R.string.contacts_cleanup, R.string.contacts_cleanup_message, R.string.contacts_cleanup_failed,
                NabActions.DEDUPE);
    }

    @Override
    protected void onActionDone(Map<String, Object> result) {
        if (result != null && result.get("dedupeResponse") != null) {
            NabParcellable deduped = new NabParcellable();
            deduped.setData(result.get("dedupeResponse"));
            mActivityLauncher.launchContactsCleanUpDetails(this, deduped);
        } else {
            Toast.makeText(this, R.string.contacts_cleanup_done, Toast.LENGTH_LONG).show();
        }
    }
}
