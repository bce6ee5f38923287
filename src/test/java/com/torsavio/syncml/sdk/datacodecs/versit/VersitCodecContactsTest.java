package com.torsavio.syncml.sdk.datacodecs.versit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torsavio.syncml.sdk.database.DatabaseField;
import com.torsavio.syncml.sdk.database.DatabaseFieldImpl;
import com.torsavio.syncml.sdk.datacodecs.ContentCodecException;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class VersitCodecContactsTest {

    private static Vector<Object> vector(Object... values) {
        return new Vector<Object>(Arrays.asList(values));
    }

    private static Vector<DatabaseField> contact(byte[] photo) {
        Vector<DatabaseField> fields = new Vector<DatabaseField>();
        fields.add(new DatabaseFieldImpl(1, vector(new DatabaseFieldImpl(2, "Müller"), new DatabaseFieldImpl(3, "Jürgen"))));
        fields.add(new DatabaseFieldImpl(35, "+15551234"));
        fields.add(new DatabaseFieldImpl(52, "j@acme.example"));
        fields.add(new DatabaseFieldImpl(17, vector(new DatabaseFieldImpl(42, "1 Main St; Apt 2"), new DatabaseFieldImpl(43, "Springfield"))));
        fields.add(new DatabaseFieldImpl(8, "Met at the fair"));
        fields.add(new DatabaseFieldImpl(86, Boolean.TRUE));
        fields.add(new DatabaseFieldImpl(502, vector("Family", "Work")));
        fields.add(new DatabaseFieldImpl(501, photo));
        return fields;
    }

    @Test
    public void contactEncodesToVCard21AndDecodesToTheSameFields() throws Exception {
        byte[] photo = new byte[300];
        for (int i = 0; i < photo.length; i++) {
            photo[i] = (byte) i;
        }
        VersitCodecContacts codec = new VersitCodecContacts();
        Vector<DatabaseField> fields = contact(photo);
        String card = new String(codec.encode(fields), "US-ASCII");

        assertTrue(card, card.startsWith("BEGIN:VCARD\r\nVERSION:2.1\r\n"));
        assertTrue(card, card.endsWith("END:VCARD\r\n"));
        assertTrue(card, card.contains("N;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:M=C3=BCller;J=C3=BCrgen\r\n"));
        assertTrue(card, card.contains("TEL;CELL:+15551234\r\n"));
        assertTrue(card, card.contains("EMAIL;INTERNET;WORK:j@acme.example\r\n"));
        assertTrue(card, card.contains("ADR;HOME:;;1 Main St\\; Apt 2;Springfield\r\n"));
        assertTrue(card, card.contains("X-F1-FAVORITE:TRUE\r\n"));
        assertTrue(card, card.contains("X-F1-GROUPS:Family;Work\r\n"));
        assertTrue(card, card.contains("PHOTO;ENCODING=BASE64:"));

        Vector<DatabaseField> decoded = codec.decode(card.getBytes("US-ASCII"));
        assertEquals(fields.size(), decoded.size());
        assertEquals("[1=[2=Müller, 3=Jürgen], 35=+15551234, 52=j@acme.example, 17=[42=1 Main St; Apt 2, 43=Springfield], "
                + "8=Met at the fair, 86=true, 502=[Family, Work]]",
                decoded.subList(0, decoded.size() - 1).toString());
        assertEquals(501, decoded.lastElement().getId());
        assertArrayEquals(photo, (byte[]) decoded.lastElement().getValue());
    }

    @Test
    public void vCardOfAnotherWriterDecodesFoldedAnd8BitLines() throws Exception {
        String card = "BEGIN:VCARD\r\nVERSION:2.1\r\nN;CHARSET=UTF-8:Åström;Eva\r\nNOTE;ENCODING=QUOTED-PRINTABLE:a=\r\n=3Db\r\n"
                + "TEL;HOME:555\r\n 0100\r\nX-UNKNOWN:dropped\r\nEND:VCARD\r\n";
        Vector<DatabaseField> decoded = new VersitCodecContacts().decode(card.getBytes("UTF-8"));
        assertEquals("[1=[2=Åström, 3=Eva], 8=a=b, 29=5550100]", decoded.toString());
    }

    @Test
    public void groupEncodesAndDecodes() throws Exception {
        VersitCodecContactGroup codec = new VersitCodecContactGroup();
        Vector<DatabaseField> group = new Vector<DatabaseField>();
        group.add(new DatabaseFieldImpl(503, "Book club; Tuesday"));
        byte[] encoded = codec.encode(group);
        assertEquals("X-F1-GROUP-NAME:Book club\\; Tuesday\r\n", new String(encoded, "US-ASCII"));
        assertEquals("[503=Book club; Tuesday]", codec.decode(encoded).toString());
    }

    @Test
    public void malformedVCardRaisesContentCodecException() throws Exception {
        try {
            new VersitCodecContacts().decode("BEGIN:VCARD\r\nN;ENCODING=QUOTED-PRINTABLE:Do=ZZe\r\nEND:VCARD\r\n".getBytes("US-ASCII"));
            fail("a bad escape must not decode");
        } catch (ContentCodecException expected) {
        }
    }
}
