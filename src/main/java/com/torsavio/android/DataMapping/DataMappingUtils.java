package com.torsavio.android.DataMapping;

import android.database.Cursor;

import com.torsavio.android.share.CsContactMapper;
import com.torsavio.syncml.sdk.database.DatabaseField;
import com.torsavio.syncml.sdk.database.DatabaseFieldImpl;

import java.util.Vector;

/**
 * Maps a data row of the cloud contacts store, which keeps its own mime types and the phone's data columns,
 * to a sync field: the structured name, a phone number or an e-mail address.
 */
public final class DataMappingUtils {

    private DataMappingUtils() {
    }

    /** The field of the row, null for a mime type that has none. */
    public static DatabaseField mapCursorField(Cursor cursor, Vector<DatabaseField> fields, CsContactMapper mapper,
            String mimetype) {
        if ("vnd.vcast.cursor.item/name".equals(mimetype)) {
            Vector<DatabaseField> parts = new Vector<DatabaseField>();
            addPart(parts, 2, value(cursor, "data3"));
            addPart(parts, 3, value(cursor, "data2"));
            return parts.isEmpty() ? null : new DatabaseFieldImpl(1, parts);
        }
        if ("vnd.vcast.cursor.item/phone_v2".equals(mimetype)) {
            String number = value(cursor, "data1");
            return number == null ? null : new DatabaseFieldImpl(35, number);
        }
        if ("vnd.vcast.cursor.item/email_v2".equals(mimetype)) {
            String address = value(cursor, "data1");
            return address == null ? null : new DatabaseFieldImpl(50, address);
        }
        return null;
    }

    private static void addPart(Vector<DatabaseField> parts, int id, String value) {
        if (value != null && value.length() > 0) {
            parts.add(new DatabaseFieldImpl(id, value));
        }
    }

    private static String value(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }
}
