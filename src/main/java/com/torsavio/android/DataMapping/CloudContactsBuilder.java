/*
 * Turns one Contact into a list of insert operations against ContactsCloud.Data.CONTENT_URI, one
 * operation for each piece of contact data. buildOperations treats name, organization, note and
 * photo as single optional values, and events, nicknames, addresses, telephones, emails, IMs and
 * web pages as collections; it passes each one to newInsertBuilder. Every insert carries a back
 * reference that fills contact_id from the result of an earlier operation in the same batch. The
 * returned list therefore has to be applied in a batch that already holds that earlier operation
 * at rawContactIndex.
 */
package com.torsavio.android.DataMapping;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.wsgModel.contactsCommonObjects.Address;
import com.torsavio.android.wsgModel.contactsCommonObjects.Contact;
import com.torsavio.android.wsgModel.contactsCommonObjects.Email;
import com.torsavio.android.wsgModel.contactsCommonObjects.Im;
import com.torsavio.android.wsgModel.contactsCommonObjects.Telephone;
import com.torsavio.android.wsgModel.contactsCommonObjects.WebPage;

import java.util.ArrayList;

@TargetApi(5)
public class CloudContactsBuilder {
    /**
     * rawContactIndex is a position in the eventual batch, not a row id. The output order is name,
     * organization, note, events, nicknames, addresses, telephones, emails, IMs, web pages, photo,
     * so a contact with only a name and two emails yields three operations. Single values that are
     * null are skipped, but the collection getters must not return null, because iterating over
     * null throws NullPointerException.
     */
    public static ArrayList<ContentProviderOperation> buildOperations(int rawContactIndex, Contact contact) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        ContentValues nameValues = contact.getNameValues();
        if (nameValues != null) {
            operations.add(newInsertBuilder(ContactsCloud.Data.CONTENT_URI, "contact_id", rawContactIndex, nameValues).build());
        }
        ContentValues organizationValues = contact.getOrganizationValues();
        if (organizationValues != null) {
            operations.add(newInsertBuilder(ContactsCloud.Data.CONTENT_URI, "contact_id", rawContactIndex, organizationValues).build());
        }
        ContentValues noteValues = contact.getNoteValues();
        if (noteValues != null) {
            operations.add(newInsertBuilder(ContactsCloud.Data.CONTENT_URI, "contact_id", rawContactIndex, noteValues).build());
        }
        for (ContentValues eventValues : contact.getEventValues()) {
            operations.add(newInsertBuilder(ContactsCloud.Data.CONTENT_URI, "contact_id", rawContactIndex, eventValues).build());
        }
        for (ContentValues nicknameValues : contact.getNicknameValues()) {
            operations.add(newInsertBuilder(ContactsCloud.Data.CONTENT_URI, "contact_id", rawContactIndex, nicknameValues).build());
        }
        for (Address address : contact.getAddresses()) {
            operations.add(newInsertBuilder(ContactsCloud.Data.CONTENT_URI, "contact_id", rawContactIndex, address.toContentValues()).build());
        }
        for (Telephone telephone : contact.getTelephones()) {
            operations.add(newInsertBuilder(ContactsCloud.Data.CONTENT_URI, "contact_id", rawContactIndex, telephone.toContentValues()).build());
        }
        for (Email email : contact.getEmails()) {
            operations.add(newInsertBuilder(ContactsCloud.Data.CONTENT_URI, "contact_id", rawContactIndex, email.toContentValues()).build());
        }
        for (Im im : contact.getIms()) {
            operations.add(newInsertBuilder(ContactsCloud.Data.CONTENT_URI, "contact_id", rawContactIndex, im.toContentValues()).build());
        }
        for (WebPage page : contact.getWebPages()) {
            operations.add(newInsertBuilder(ContactsCloud.Data.CONTENT_URI, "contact_id", rawContactIndex, page.toContentValues()).build());
        }
        ContentValues photoValues = contact.getPhotoValues();
        if (photoValues != null) {
            operations.add(newInsertBuilder(ContactsCloud.Data.CONTENT_URI, "contact_id", rawContactIndex, photoValues).build());
        }
        return operations;
    }

    /**
     * rawContactIdName is the column that receives the earlier operation's result; every call here
     * passes contact_id.
     */
    private static ContentProviderOperation.Builder newInsertBuilder(Uri dataUri, String rawContactIdName, int rawContactId, ContentValues values) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(dataUri);
        builder.withValueBackReference(rawContactIdName, rawContactId);
        builder.withValues(values);
        return builder;
    }
}
