package com.torsavio.android.sync.glue.dao2x;

import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.torsavio.android.sync.glue.dao.AccountToSync;
import com.torsavio.android.sync.glue.dao.AndroidDBMapping;
import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The field mapping of the contacts DAO (API 2.x, ContactsContract), taken from the AndroidDBMapping
 * service: the mapped items, the accounts, and the projections that the paged cursor reads.
 */
public class MappingProcessor2 implements BundleActivator {

    /** Columns of a data row: id, raw contact id, mime type, then data1 to data10 and data15 (the photo). */
    private static final String[] DATA_PROJECTION = { Data._ID, Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA1,
            Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6, Data.DATA7, Data.DATA8, Data.DATA9,
            Data.DATA10, Data.DATA15 };

    /** Columns of a raw contact: id, version, account name (read by position), then the flags. */
    private static final String[] RAW_CONTACTS_PROJECTION = { RawContacts._ID, RawContacts.VERSION,
            RawContacts.ACCOUNT_NAME, RawContacts.STARRED, RawContacts.SEND_TO_VOICEMAIL };

    private AndroidDBMapping fMapping;

    @Override
    public void start(BundleContext context) {
        forceInit(context);
    }

    @Override
    public void stop(BundleContext context) {
    }

    /** Takes the mapping service again, e.g. after the settings changed. */
    public void forceInit(BundleContext context) {
        fMapping = (AndroidDBMapping) context.getService(AndroidDBMapping.class.getName());
    }

    public List<AndroidDBMappingItem2> getAllItems() {
        return fMapping == null ? new ArrayList<AndroidDBMappingItem2>() : fMapping.getItems();
    }

    public AccountToSync[] getReadAccounts() {
        return fMapping == null ? new AccountToSync[0] : fMapping.getReadAccounts();
    }

    public AccountToSync[] getWriteAccounts() {
        return fMapping == null ? new AccountToSync[0] : fMapping.getWriteAccounts();
    }

    public String[] getDataProjection() {
        return DATA_PROJECTION;
    }

    public String[] getRawContactsProjection() {
        return RAW_CONTACTS_PROJECTION;
    }

    /** The item of the field id, null when the field is not mapped. */
    public AndroidDBMappingItem2 convertFieldIdToAndroidDBMappingItem(int fieldId) {
        for (AndroidDBMappingItem2 item : getAllItems()) {
            if (item.getId() == fieldId) {
                return item;
            }
        }
        return null;
    }
}
