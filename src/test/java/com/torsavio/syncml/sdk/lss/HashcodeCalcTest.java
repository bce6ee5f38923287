package com.torsavio.syncml.sdk.lss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.torsavio.syncml.sdk.database.DatabaseField;
import com.torsavio.syncml.sdk.database.DatabaseFieldImpl;
import com.torsavio.syncml.sdk.database.DatabaseItem;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class HashcodeCalcTest {

    /** A contact item with a name, a phone and, when given, a photo as its photo field. */
    private static DatabaseItem contact(String first, String phone, byte[] photo) {
        final Vector<DatabaseField> fields = new Vector<DatabaseField>();
        fields.add(new DatabaseFieldImpl(1, new Vector<Object>(Arrays.asList(new DatabaseFieldImpl(3, first)))));
        fields.add(new DatabaseFieldImpl(35, phone));
        final DatabaseField photoField = photo == null ? null : new DatabaseFieldImpl(501, photo);
        if (photoField != null) {
            fields.add(photoField);
        }
        return (DatabaseItem) Proxy.newProxyInstance(DatabaseItem.class.getClassLoader(),
                new Class<?>[] { DatabaseItem.class }, (proxy, method, args) -> {
                    if (method.getName().equals("getFields")) {
                        return fields;
                    }
                    return method.getName().equals("getPhotoField") ? photoField : null;
                });
    }

    @Test
    public void checksumsChangeWithAFieldAndOnlyThen() throws Exception {
        ChecksumCalculation calc = new HashcodeCalc();
        int item = calc.calculate(contact("Ann", "555", new byte[] { 1, 2 }));
        int photo = calc.calculatePhotoField(contact("Ann", "555", new byte[] { 1, 2 }));

        assertEquals(item, calc.calculate(contact("Ann", "555", new byte[] { 1, 2 })));
        assertNotEquals(item, calc.calculate(contact("Anne", "555", new byte[] { 1, 2 })));
        assertNotEquals(item, calc.calculate(contact("Ann", "556", new byte[] { 1, 2 })));

        // The photo has a checksum of its own and leaves the item's unchanged.
        assertEquals(item, calc.calculate(contact("Ann", "555", new byte[] { 1, 3 })));
        assertNotEquals(photo, calc.calculatePhotoField(contact("Ann", "555", new byte[] { 1, 3 })));
        assertEquals(0, calc.calculatePhotoField(contact("Ann", "555", null)));
    }
}
