package com.bridato.syncdrive.android.model.p2p.contenttransfer.contacts;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

import com.bridato.syncdrive.android.model.nab.Util.DBMappingXmlParser;
import com.minonia.util.Log;

import ezvcard.VCard;
import ezvcard.property.Email;
import ezvcard.property.FormattedName;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Writes the contacts received from the source (vCards) into the phone's contacts provider, each
 * as a new raw contact with its name, phone numbers and e-mail addresses.
 */
public class ContactOperations {
    static final String logTag = ContactOperations.class.getSimpleName();
    private final Context context;
    private final Log log;
    private final DBMappingXmlParser dbMappingParser;
    private final Set<String> existingNames = new HashSet<String>();

    public ContactOperations(Context context, Log log, DBMappingXmlParser dbMappingParser) {
        this.context = context;
        this.log = log;
        this.dbMappingParser = dbMappingParser;
    }

    /** Contacts with one of these display names are already on the phone and are not added again. */
    public final void setExistingNames(List<String> names) {
        existingNames.clear();
        if (names != null) {
            existingNames.addAll(names);
        }
    }

    public final void restoreContact(VCard card, ContactsRestoreCallback callback) {
        String displayName = displayName(card);
        if (displayName != null && existingNames.contains(displayName)) {
            log.debug(logTag, "contact exists already: " + displayName);
            callback.onProgress();
            return;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        StructuredName name = card.getStructuredName();
        ContentProviderOperation.Builder nameRow = data(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName);
        if (name != null) {
            nameRow.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name.getGiven())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, name.getFamily());
        }
        operations.add(nameRow.build());
        for (Telephone telephone : card.getTelephoneNumbers()) {
            operations.add(data(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, telephone.getText())
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
        }
        for (Email email : card.getEmails()) {
            operations.add(data(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email.getValue())
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME).build());
        }
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            if (displayName != null) {
                existingNames.add(displayName);
            }
            callback.onProgress();
            callback.onRestored();
        } catch (Exception e) {
            log.error(logTag, "restoreContact failed", e);
            callback.onError();
        }
    }

    public final void close() {
        existingNames.clear();
    }

    private static ContentProviderOperation.Builder data(String mimeType) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }

    private static String displayName(VCard card) {
        FormattedName formattedName = card.getFormattedName();
        if (formattedName != null && formattedName.getValue() != null) {
            return formattedName.getValue();
        }
        StructuredName name = card.getStructuredName();
        if (name == null) {
            return null;
        }
        String given = name.getGiven() == null ? "" : name.getGiven();
        String family = name.getFamily() == null ? "" : name.getFamily();
        return (given + " " + family).trim();
    }

    /** Told the outcome of each contact. */
    public interface ContactsRestoreCallback {
        void onError();

        void onRestored();

        void onProgress();
    }
}
