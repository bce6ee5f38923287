package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;

import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.ui.R;

import java.util.Map;

/** Backs up the phone's contacts (a contact sync) from the home screen's contacts card, then opens the contacts screen. */
public class BackupContactAction extends NabActionActivity {

    public BackupContactAction() {
        super(R.string.backup_contacts, R.string.backup_contacts_message, R.string.backup_contacts_failed,
                NabActions.SYNCHRONIZE);
    }

    @Override
    protected void onActionDone(Map<String, Object> result) {
        startActivity(new Intent(this, ContactsViewPager.class).putExtras(getIntent()));
    }
}
