/*
 * Exports the device's contacts into two files, one holding every exported contact's raw vCard
 * bytes end to end and one holding a JSON array of the parsed vCards, and records a Contact
 * summary and a success or fail count for each one. The constructor reads the phone and email type
 * labels once into maps, and getPhones and getEmails use those maps as keys for each contact's
 * numbers and addresses. exportContacts walks the aggregate contacts and skips those whose first
 * raw contact has an ignored account type. It passes each remaining contact's vCard to writeVCard,
 * which adds to the shared cardsJson array. The getters report the most recent export, so they are
 * meaningful only after exportContacts has run.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;

import com.minonia.p2p.containers.Contact;
import com.minonia.p2p.containers.VCard;
import com.minonia.storage.factory.FileFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("UseSparseArrays")
public class ContactsHandler {

    /**
     * isSyncableAccount lowercases an account type and tests it against each entry here as a
     * prefix; a match makes exportContacts skip the contact and count it as failed.
     */
    String[] ignoredAccountTypes;
    /**
     * Shared by exportContacts and writeVCard: exportContacts replaces it at the start of each
     * export, writeVCard appends one entry per vCard it reads, and exportContacts serializes it
     * into vcardFile after the loop.
     */
    JSONArray cardsJson;
    /**
     * Maps a phone type id to its lowercase label; it only holds types found in phone rows at
     * construction time, and getPhones falls back to the id as text for any other type.
     */
    Map<Integer, String> phoneTypeLabels;
    Map<Integer, String> emailTypeLabels;
    ArrayList<Contact> contacts;
    /**
     * Holds the JSON output file created from jsonPath, not the file that receives the vCard
     * bytes.
     */
    File vcardFile;
    Context context;
    final private FileFactory fileFactory;
    /**
     * successCount plus failCount equals the number of rows the last export's contacts cursor
     * returned.
     */
    int successCount;
    int failCount;

    public ContactsHandler(Context context, FileFactory fileFactory) {
        phoneTypeLabels = new HashMap<Integer, String>();
        emailTypeLabels = new HashMap<Integer, String>();
        ignoredAccountTypes = new String[] {"com.google", "com.facebook", "com.skype", "com.linkedin"};
        contacts = new ArrayList<Contact>();
        vcardFile = null;
        this.context = context;
        this.fileFactory = fileFactory;
        // Both label maps come from the contacts present when the handler is built, so types that
        // first appear later are keyed by their numeric id.
        loadPhoneTypeLabels();
        loadEmailTypeLabels();
    }

    public final Contact[] getContacts() {
        // Returns a new array of the contacts added by the last export; it is empty before any
        // export.
        Contact[] contactsArray = new Contact[contacts.size()];
        return contacts.toArray(contactsArray);
    }

    public final int getSuccessCount() {
        return successCount;
    }

    public final int getFailCount() {
        return failCount;
    }

    /**
     * Get the phone type labels
     */
    private void loadPhoneTypeLabels() {
        try {
            Cursor cursor = context.getContentResolver().query(
                    android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
                    null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int colIndex = cursor
                            .getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE);
                    if (colIndex >= 0) {
                        int typeId = cursor.getInt(colIndex);
                        // getTypeLabel returns the given fallback label for a custom type, so a
                        // custom type id 0 is stored as "0" rather than a named label.
                        String label = (String) android.provider.ContactsContract.CommonDataKinds.Phone
                                .getTypeLabel(context.getResources(), typeId, String.valueOf(typeId));
                        // Labels are lowercased, so "Mobile" is stored as "mobile"; repeated rows
                        // of one type just overwrite the same entry.
                        phoneTypeLabels.put(typeId, label.toLowerCase());
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get the email type labels
     */
    private void loadEmailTypeLabels() {
        // Builds the email map the same way as the phone map, keyed by Email.TYPE.
        Cursor cursor = context.getContentResolver().query(
                android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, null, null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int typeId = cursor.getInt(cursor
                        .getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Email.TYPE));
                String label = (String) android.provider.ContactsContract.CommonDataKinds.Email
                        .getTypeLabel(context.getResources(), typeId, String.valueOf(typeId));
                emailTypeLabels.put(typeId, label.toLowerCase());
            }
            cursor.close();
        }
    }

    /**
     * export the contacts to a given file path
     * 
     * @param vcardsPath
     *            file path to write the contacts
     * @param jsonPath
     *            file path to write the JSON form of a contact
     */
    public final void exportContacts(String vcardsPath, String jsonPath) {
        // The counters and the contacts list restart on each export.
        successCount = 0;
        failCount = 0;
        contacts.clear();

        // The old vCard file is deleted and its folders are created so that the stream opened
        // below starts from an empty file.
        File contactsFile = fileFactory.create(vcardsPath);
        if (contactsFile.exists()) {
            contactsFile.delete();
        }
        contactsFile.getParentFile().mkdirs();

        // The JSON file is cleared in the same way; it is rewritten only if the contacts cursor is
        // not null.
        vcardFile = fileFactory.create(jsonPath);
        if (vcardFile.exists()) {
            vcardFile.delete();
        }

        vcardFile.getParentFile().mkdirs();
        cardsJson = new JSONArray();

        FileOutputStream outputStream = null;
        Cursor contactsCursor = null;
        try {
            // contactsFile receives the raw vCard bytes of every exported contact, concatenated in
            // cursor order. vcardFile receives the JSON array of them that writeVCard collects.
            outputStream = new FileOutputStream(contactsFile.getAbsolutePath());
            contactsCursor = context.getContentResolver().query(Contacts.CONTENT_URI, null, null, null,
                    null);
            if (contactsCursor != null) {
                while (contactsCursor.moveToNext()) {
                    String id = contactsCursor.getString(contactsCursor.getColumnIndex(Contacts._ID));
                    boolean hasValidAccount = true;
                    // Only the first raw contact row decides the account check; if there is no row
                    // or the type is null, hasValidAccount stays true.
                    Cursor cursor = context.getContentResolver().query(RawContacts.CONTENT_URI,
                            null, RawContacts.CONTACT_ID + " = " + id, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            String type = cursor.getString(cursor
                                    .getColumnIndex(RawContacts.ACCOUNT_TYPE));
                            String name = cursor.getString(cursor
                                    .getColumnIndex(RawContacts.ACCOUNT_NAME));
                            hasValidAccount = isSyncableAccount(type);
                        }
                        cursor.close();
                    }

                    // Stays false when the account is ignored, when the re-query finds no row, or
                    // when writeVCard fails, and each of these counts as a failure.
                    boolean wasAdded = false;
                    if (hasValidAccount) {
                        // The contact is queried again by _ID to read its LOOKUP_KEY, which is
                        // appended to CONTENT_VCARD_URI to address that contact's vCard.
                        cursor = context.getContentResolver().query(Contacts.CONTENT_URI, null,
                                Contacts._ID + " = " + id, null, null);
                        if (cursor != null) {
                            if (cursor.moveToNext()) {
                                String lookup = cursor.getString(cursor
                                        .getColumnIndex(Contacts.LOOKUP_KEY));
                                wasAdded = writeVCard(
                                        Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, lookup),
                                        outputStream);
                                if (wasAdded) {
                                    // A Contact is recorded only after its vCard was written, and
                                    // it carries the _ID, the display name, three empty strings,
                                    // and phone and email maps from two separate queries.
                                    contacts
                                            .add(new Contact(
                                                    cursor.getString(cursor.getColumnIndex(Contacts._ID)),
                                                    "",
                                                    "",
                                                    "",
                                                    cursor.getString(cursor
                                                            .getColumnIndex(Contacts.DISPLAY_NAME)),
                                                    getPhones(id), getEmails(id)));
                                }
                            }
                            cursor.close();
                        }
                    }
                    // Each cursor row counts exactly once; for example 10 rows with 3 ignored
                    // accounts give at most 7 successes and at least 3 failures.
                    if (wasAdded) {
                        successCount++;
                    } else {
                        failCount++;
                    }
                }
                // The JSON array is written once, after every row has been handled, so it lists
                // the vCards in the same order as the raw file.
                writeToFile(vcardFile, cardsJson.toString());
                contactsCursor.close();
            }
        } catch (FileNotFoundException fnf) {
            fnf.printStackTrace();
        } finally {
            // The finally block closes the stream and the cursor on every path, including when the
            // query loop throws.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
            if (contactsCursor != null) {
                contactsCursor.close();
            }
        }
    }

    /**
     * write the vcard to the file
     * 
     * @param vCardReference
     *            vcard reference
     * @param writeStream
     *            file stream to write the contacts
     * @return false if the vcard could not be opened or closed
     */
    private boolean writeVCard(Uri vCardReference, OutputStream writeStream) {
        try {
            AssetFileDescriptor descriptor = context.getContentResolver()
                    .openAssetFileDescriptor(vCardReference, "r");
            InputStream inputStream = descriptor.createInputStream();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            boolean written = false;
            try {
                // The whole vCard is buffered in memory so that the same bytes are used both for
                // parsing and for the raw file.
                IOUtils.copy(inputStream, outputStream);
                // The bytes are decoded with the platform default charset.
                VCard vCard = new VCard(new String(outputStream.toByteArray()));
                // The JSON entry is added before the raw bytes are written, so a failed write
                // returns false while the entry stays in cardsJson.
                cardsJson.put(vCard.asJson());
                writeStream.write(outputStream.toByteArray());
                written = true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Both streams are closed after the inner try whatever its result; a failure while
            // closing goes to the outer catch and returns false even after a successful write.
            inputStream.close();
            descriptor.close();

            // True means the vCard was opened, written and closed. A copy, parse or write failure
            // inside the inner try is logged and returns false.
            return written;
        } catch (FileNotFoundException e) {
            // openAssetFileDescriptor throws FileNotFoundException when no vCard can be opened for
            // the lookup URI.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Get all the phone numbers set for a contact id
     * 
     * @param contactId
     *            contactId to get the list of phone numbers
     * @return map of phone type label to phone number
     */
    private HashMap<String, String> getPhones(String contactId) {

        // The map is keyed by type label, so two numbers of the same type collapse to one entry;
        // with two "mobile" rows, only the later number remains.
        HashMap<String, String> list = new HashMap<String, String>();
        String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? ";
        String[] params = { contactId };

        Cursor phones = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, where, params, null);
        if (phones != null) {
            while (phones.moveToNext()) {
                int typeId = phones.getInt(phones
                        .getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE));
                // If the type is not in phoneTypeLabels, the key is the type id as text, for
                // example "7".
                list.put(
                        phoneTypeLabels.containsKey(typeId) ? phoneTypeLabels.get(typeId) : String
                                .valueOf(typeId),
                        phones.getString(phones
                                .getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER)));
            }
            phones.close();
        }
        return list;
    }

    /**
     * Get all the email addresses set for a contact id
     * 
     * @param contactId
     *            contactId to get the list of email addresses
     * @return map of email type label to email address
     */
    private HashMap<String, String> getEmails(String contactId) {
        // Built in the same way as getPhones; Email.DATA holds the address, and two addresses with
        // the same label keep only the later one.
        HashMap<String, String> result = new HashMap<String, String>();
        String where = android.provider.ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ? ";
        String[] params = { contactId };
        Cursor cursor = context.getContentResolver().query(
                android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, where,
                params, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int typeId = cursor.getInt(cursor
                        .getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Email.TYPE));
                result.put(
                        emailTypeLabels.containsKey(typeId) ? emailTypeLabels.get(typeId) : String
                                .valueOf(typeId),
                        cursor.getString(cursor
                                .getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Email.DATA)));
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Write a string value to a file
     * 
     * @param file
     *            file
     * @param value
     *            string value
     */
    private static void writeToFile(File file, String value) {
        try {
            // The file is overwritten rather than appended to, and the string is encoded with the
            // platform default charset.
            FileOutputStream output = new FileOutputStream(file);
            try {
                output.write(value.getBytes());
                output.flush();
            } finally {
                output.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks to see if the account type is a syncable account type.
     * 
     * @param accountType
     *            the account type
     * @return boolean true if a syncable account type or type is null.
     */
    private boolean isSyncableAccount(String accountType) {
        // A null account type counts as syncable, so a contact with no account is exported.
        if (accountType != null) {
            String[] types = ignoredAccountTypes;
            int length = types.length;
            for (int count = 0; count < length; ++count) {
                String s = types[count];
                // The prefix test runs on the lowercased type, so a type in mixed case that begins
                // with a listed prefix is still rejected.
                if (accountType.toLowerCase().startsWith(s)) {
                    return false;
                }
            }
        }
        return true;
    }
}
