/*
 * Translates Android contact data type constants into label strings such as HOME, WORK and CELL
 * through fixed static maps. It also reformats date strings, builds a display name from a
 * Contact's field map and checks group account names. All members are static and nothing here
 * changes after class loading.
 */
package com.bridato.syncdrive.android.ui.nab.util;

import android.annotation.SuppressLint;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.TextUtils;
import android.util.SparseArray;

import com.torsavio.android.sync.glue.contactDto.Contact;
import com.torsavio.syncml.sdk.database.DatabaseField;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class ContactUtil {

    /**
     * Several types share a label: TYPE_WORK and TYPE_COMPANY_MAIN both give WORK, and fax types
     * give a two-part label joined by a semicolon. Types not listed, such as TYPE_MAIN, return
     * null from get().
     */
    @SuppressLint("UseSparseArrays")
    public static final HashMap<Integer, String> phoneMap = new HashMap<Integer, String>() {
        {
            put(Phone.TYPE_HOME, "HOME");
            put(Phone.TYPE_WORK, "WORK");
            put(Phone.TYPE_MOBILE, "CELL");
            put(Phone.TYPE_FAX_HOME, "HOME;FAX");
            put(Phone.TYPE_FAX_WORK, "WORK;FAX");
            put(Phone.TYPE_PAGER, "PAGER");
            put(Phone.TYPE_OTHER, "OTHER");
            put(Phone.TYPE_CAR, "CAR");
            put(Phone.TYPE_COMPANY_MAIN, "WORK");

        }
    };

    /**
     * Other email types, such as TYPE_MOBILE, get no label.
     */
    @SuppressLint("UseSparseArrays")
    public static final HashMap<Integer, String> emailMap = new HashMap<Integer, String>() {
        {
            put(Email.TYPE_HOME, "HOME");
            put(Email.TYPE_WORK, "WORK");
            put(Email.TYPE_OTHER, "OTHER");

        }
    };

    @SuppressLint("UseSparseArrays")
    public static final HashMap<Integer, String> orgMap = new HashMap<Integer, String>() {
        {
            put(Organization.TYPE_OTHER, "OTHER");
            put(Organization.TYPE_WORK, "WORK");

        }
    };

    @SuppressLint("UseSparseArrays")
    public static final HashMap<Integer, String> imMap = new HashMap<Integer, String>() {
        {
            put(Im.TYPE_HOME, "HOME");
            put(Im.TYPE_WORK, "WORK");
            put(Im.TYPE_OTHER, "OTHER");

        }
    };

    /**
     * Profile, blog and FTP sites all fall under WORK, so a label cannot be turned back into the
     * original type.
     */
    @SuppressLint("UseSparseArrays")
    public static final HashMap<Integer, String> websiteMap = new HashMap<Integer, String>() {
        {
            put(Website.TYPE_HOMEPAGE, "HOME");
            put(Website.TYPE_PROFILE, "WORK");
            put(Website.TYPE_BLOG, "WORK");
            put(Website.TYPE_FTP, "WORK");
            put(Website.TYPE_HOME, "HOME");
            put(Website.TYPE_OTHER, "OTHER");
            put(Website.TYPE_WORK, "WORK");

        }
    };

    /**
     * Both event types, birthday included, map to WORK.
     */
    @SuppressLint("UseSparseArrays")
    public static final HashMap<Integer, String> eventsMap = new HashMap<Integer, String>() {
        {
            put(Event.TYPE_BIRTHDAY, "WORK");
            put(Event.TYPE_OTHER, "WORK");

        }
    };

    public static String getFormattedDate(String unformmatedDate) {
        // Date(String) parses the text with its legacy rules and throws IllegalArgumentException
        // if it cannot. The result is printed as day-month-year in the default time zone and
        // locale.
        Date convertedDate = new Date(unformmatedDate);
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy",
            Locale.getDefault());
        String dateString = formatter.format(convertedDate);
        return dateString;

    }

    public static String generateNamefromContact(Contact contact) {
        String givenName = null;
        String familyName = null;
        Vector<DatabaseField> dbFields = null;
        // Entry 1 of the id map holds the name fields: field 3 is put first, field 2 after it.
        if (null != contact && null != contact.getIdMap()
                && 0 < contact.getIdMap().size()
                && contact.getIdMap().containsKey(1)) {

            // Only the first field vector of entry 1 is read; when a field id repeats, the last
            // value wins.
            List<Vector<DatabaseField>> v = (List<Vector<DatabaseField>>) (List) contact
                    .getIdMap().get(1);

            if (null != v && 0 < v.size()) {
                dbFields = v.get(0);
                for (DatabaseField dbField : dbFields) {
                    if (dbField.getId() == 3) {
                        givenName = (String) dbField.getValue();
                    } else if (dbField.getId() == 2) {
                        familyName = (String) dbField.getValue();
                    }
                }
            }

            // A null part adds nothing, but a non-null given name always adds its space. Given A
            // and family null gives "A ", an empty given name and family B gives " B", and A with
            // B gives "A B".
            if (!(TextUtils.isEmpty(givenName))
                    || !(TextUtils.isEmpty(familyName))) {
                String name = (givenName != null ? (givenName + " ") : "")
                        + (familyName == null ? "" : familyName);

                return name;
            }

        }

        // Null comes back for a null contact, a missing entry 1, or when both names are null or
        // empty.
        return null;
    }

    public static final SparseArray<String> addressMapping = new SparseArray<String>() {
    };

    public static final SparseArray<String> emailMapping = new SparseArray<String>() {
    };

    public static final SparseArray<String> phoneMapping = new SparseArray<String>() {
    };

    public static final SparseArray<String> imMapping = new SparseArray<String>() {
    };

    public static final SparseArray<String> websiteMapping = new SparseArray<String>() {
    };

    public static final SparseArray<String> eventsMapping = new SparseArray<String>() {
    };

    public static boolean isGroupReadOnly(String accountNameOfGroup) {
        // The substring may appear anywhere in the name, not only as its domain; a null name
        // throws NullPointerException.
        if (accountNameOfGroup.contains("gmail.com")) {
            return true;

        }
        return false;

    }

}
