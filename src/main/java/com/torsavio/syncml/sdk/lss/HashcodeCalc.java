package com.torsavio.syncml.sdk.lss;

import com.torsavio.syncml.sdk.database.DatabaseField;
import com.torsavio.syncml.sdk.database.DatabaseItem;

import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Checksums built from the hash codes of field ids and values, in field order. They depend only on
 * the values (text, bytes, dates, numbers), so they stay the same across runs. The item checksum
 * leaves out the item's photo field, which has a checksum of its own (0 without a photo).
 */
public class HashcodeCalc implements ChecksumCalculation {

    @Override
    public int calculate(DatabaseItem item) {
        DatabaseField photo = item.getPhotoField();
        Vector<DatabaseField> fields = new Vector<DatabaseField>();
        for (DatabaseField field : item.getFields()) {
            if (field != photo) {
                fields.addElement(field);
            }
        }
        return hash(fields);
    }

    @Override
    public int calculatePhotoField(DatabaseItem item) {
        DatabaseField photo = item.getPhotoField();
        return photo == null ? 0 : hash(photo);
    }

    private static int hash(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof DatabaseField) {
            DatabaseField field = (DatabaseField) value;
            return 31 * field.getId() + hash(field.getValue());
        }
        if (value instanceof Vector) {
            int h = 1;
            for (Enumeration e = ((Vector) value).elements(); e.hasMoreElements();) {
                h = 31 * h + hash(e.nextElement());
            }
            return h;
        }
        if (value instanceof byte[]) {
            return Arrays.hashCode((byte[]) value);
        }
        if (value instanceof Date) {
            return Long.valueOf(((Date) value).getTime()).hashCode();
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value.hashCode();
        }
        return value.toString().hashCode();
    }
}
