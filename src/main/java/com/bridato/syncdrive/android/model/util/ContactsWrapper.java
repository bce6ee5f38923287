/*
 * Resolves the contacts provider URIs, column names and the mobile phone type once, at
 * construction, so callers can query contacts whichever provider API the device has. When
 * android.provider.ContactsContract exists, the values are read by reflection from its Contacts,
 * Email and Phone nested classes. Otherwise they come from the deprecated Contacts API, with the
 * label and photo columns set to empty strings. The getters only return what the constructor
 * stored, so a reflection failure partway through leaves the later fields at their defaults.
 */
package com.bridato.syncdrive.android.model.util;

import android.net.Uri;
import android.provider.Contacts;

import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@SuppressWarnings("deprecation")
@Singleton
public class ContactsWrapper {

    private Uri contactsUri;

    private Uri phoneUri;

    private Uri emailUri;

    private String idColumn;

    private String displayNameColumn;

    private String phoneContactIdColumn;

    private String phoneTypeColumn;

    private String phoneNumberColumn;

    private String emailTypeColumn;

    private String emailContactIdColumn;

    private String emailDataColumn;

    private String labelColumn;

    /**
     * Starts as "" so it stays empty when the reflective lookup never reaches PHOTO_URI.
     */
    private String photoUriColumn = "";

    /**
     * The TYPE value that marks a mobile number in the phone table; it stays 0 if reflection fails
     * before reading it.
     */
    private int mobileType;

    private final Log log;

    @Inject
    public ContactsWrapper(final Log log) {
        this.log = log;
        try {
            // Only whether this class exists picks the branch; its absence, thrown as
            // ClassNotFoundException, selects the old API in the outer catch.
            Class.forName("android.provider.ContactsContract");
            try {
                Class<?> contactsContractContactsClass = Class
                        .forName("android.provider.ContactsContract$Contacts");
                // Static fields are read with get(), which ignores its argument for static fields,
                // so passing the class object has no effect.
                contactsUri = (Uri) contactsContractContactsClass.getField("CONTENT_URI").get(
                        contactsContractContactsClass);
                idColumn = (String) contactsContractContactsClass.getField("_ID").get(
                        contactsContractContactsClass);
                displayNameColumn = (String) contactsContractContactsClass.getField("DISPLAY_NAME")
                        .get(contactsContractContactsClass);

                Class<?> contactsContractEmailClass = Class
                        .forName("android.provider.ContactsContract$CommonDataKinds$Email");
                emailUri = (Uri) contactsContractEmailClass.getField("CONTENT_URI").get(
                        contactsContractEmailClass);
                emailTypeColumn = (String) contactsContractEmailClass.getField("TYPE").get(
                        contactsContractEmailClass);
                emailContactIdColumn = (String) contactsContractEmailClass.getField("CONTACT_ID")
                        .get(contactsContractEmailClass);
                emailDataColumn = (String) contactsContractEmailClass.getField("DATA").get(
                        contactsContractEmailClass);

                Class<?> contactsContractPhoneClass = Class
                        .forName("android.provider.ContactsContract$CommonDataKinds$Phone");
                phoneUri = (Uri) contactsContractPhoneClass.getField("CONTENT_URI").get(
                        contactsContractPhoneClass);
                phoneContactIdColumn = (String) contactsContractPhoneClass.getField("CONTACT_ID")
                        .get(contactsContractPhoneClass);
                phoneTypeColumn = (String) contactsContractPhoneClass.getField("TYPE").get(
                        contactsContractPhoneClass);
                phoneNumberColumn = (String) contactsContractPhoneClass.getField("NUMBER").get(
                        contactsContractPhoneClass);

                // getInt reads the int constant directly, without boxing.
                mobileType = contactsContractPhoneClass.getField("TYPE_MOBILE").getInt(
                        contactsContractPhoneClass);

                // The CommonColumns class is only passed to get(), which ignores it for a static
                // field, so LABEL is in fact read through the Phone class.
                Class<?> contactsContractCommonColumnsClass = Class.
                        forName("android.provider.ContactsContract$CommonDataKinds$CommonColumns");
                labelColumn = (String) contactsContractPhoneClass.getField("LABEL").get(
                        contactsContractCommonColumnsClass);

                // Read last: PHOTO_URI is absent on older versions, where the column stays "".
                photoUriColumn = (String) contactsContractPhoneClass.getField("PHOTO_URI").get(
                        contactsContractPhoneClass);

            } catch (SecurityException e) {
                this.log.error("Field exc", e.toString());
            } catch (NoSuchFieldException e) {
                this.log.error("Field exc", e.toString());
            } catch (IllegalArgumentException e) {
                this.log.error("Field exc", e.toString());
            } catch (IllegalAccessException e) {
                this.log.error("Field exc", e.toString());
            } catch (ClassNotFoundException e) {
                this.log.error("error", e.toString());
            }

        } catch (ClassNotFoundException e) {
            // In this fallback, the contacts URI points at People while the id and display name
            // columns come from the Phones table.
            contactsUri = Contacts.People.CONTENT_URI;
            phoneUri = Contacts.Phones.CONTENT_URI;
            emailUri = Contacts.ContactMethods.CONTENT_URI;

            idColumn = Contacts.Phones._ID;
            displayNameColumn = Contacts.Phones.DISPLAY_NAME;
            phoneContactIdColumn = Contacts.Phones.PERSON_ID;
            phoneTypeColumn = Contacts.Phones.TYPE;
            phoneNumberColumn = Contacts.Phones.NUMBER;
            mobileType = Contacts.Phones.TYPE_MOBILE;
            emailTypeColumn = Contacts.ContactMethods.KIND;
            emailContactIdColumn = Contacts.ContactMethods.PERSON_ID;
            emailDataColumn = Contacts.ContactMethods.DATA;
            // Neither column is resolved for the old API, so both are empty strings rather than
            // null.
            labelColumn = "";
            photoUriColumn = "";
        }
    }

    /**
     * Any getter here can return null when the reflective branch failed before its field was
     * assigned.
     */
    public final Uri getContactsUri() {
        return contactsUri;
    }

    public final Uri getPhoneUri() {
        return phoneUri;
    }

    public final Uri getEmailUri() {
        return emailUri;
    }

    public final String getIdColumn() {
        return idColumn;
    }

    public final String getDisplayNameColumn() {
        return displayNameColumn;
    }

    public final String getPhoneContactIdColumn() {
        return phoneContactIdColumn;
    }

    public final String getPhoneTypeColumn() {
        return phoneTypeColumn;
    }

    public final String getPhoneNumberColumn() {
        return phoneNumberColumn;
    }

    public final String getEmailTypeColumn() {
        return emailTypeColumn;
    }

    public final String getEmailContactIdColumn() {
        return emailContactIdColumn;
    }

    public final String getEmailDataColumn() {
        return emailDataColumn;
    }

    public final String getLabelColumn() {
        return labelColumn;
    }

    public final String getPhotoUriColumn() {
        return photoUriColumn;
    }

}
