package com.minonia.mct.sdk.contacts.aggregated;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AggregatedContactsTest {
    private static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F',
            (byte) 0xFF, (byte) 0xD9};

    private Context context;
    private ContentResolver resolver;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    private IProgress progress() {
        return new IProgress() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onProgress(int current, int total) {
                events.add(current + "/" + total);
            }

            @Override
            public void onEnd() {
                events.add("end");
            }
        };
    }

    private void row(long rawId, String mimeType, Object... columns) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, mimeType);
        for (int i = 0; i < columns.length; i += 2) {
            if (columns[i + 1] instanceof byte[]) {
                values.put((String) columns[i], (byte[]) columns[i + 1]);
            } else {
                values.put((String) columns[i], String.valueOf(columns[i + 1]));
            }
        }
        resolver.insert(Data.CONTENT_URI, values);
    }

    private long addContact(String given, String family, String phone) {
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        row(rawId, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, given + " " + family,
                StructuredName.GIVEN_NAME, given, StructuredName.FAMILY_NAME, family);
        row(rawId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, phone, Phone.TYPE, Phone.TYPE_MOBILE);
        return rawId;
    }

    /** John Doe with every kind of field the transfer carries. */
    private long addJohn() {
        long rawId = addContact("John", "Doe", "+15551234");
        row(rawId, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "john@acme.example", Email.TYPE, Email.TYPE_WORK);
        row(rawId, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, "1 Main St", StructuredPostal.CITY,
                "Springfield", StructuredPostal.POSTCODE, "12345", StructuredPostal.COUNTRY, "USA",
                StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
        row(rawId, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, "Acme", Organization.TITLE, "Engineer",
                Organization.TYPE, Organization.TYPE_WORK);
        row(rawId, Note.CONTENT_ITEM_TYPE, Note.NOTE, "Met at the fair;\nlikes café");
        row(rawId, Photo.CONTENT_ITEM_TYPE, Photo.PHOTO, PHOTO);
        return rawId;
    }

    private List<String> displayNames() {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[] {ContactsContract.Contacts.DISPLAY_NAME}, null, null, ContactsContract.Contacts.DISPLAY_NAME)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    /** The data rows of the contact with this display name, as "mimetype|data1|data2|..." lines. */
    private String rowsOf(String displayName) {
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = resolver.query(Data.CONTENT_URI, new String[] {Data.MIMETYPE, Data.DATA1, Data.DATA2,
                        Data.DATA3, Data.DATA4, Data.DATA7, Data.DATA9, Data.DATA10},
                "raw_contact_id = (SELECT raw_contact_id FROM data WHERE data1 = ?) AND mimetype <> ?",
                new String[] {displayName, Photo.CONTENT_ITEM_TYPE}, Data.MIMETYPE)) {
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    rows.append(i == 0 ? "" : "|").append(cursor.getString(i));
                }
                rows.append('\n');
            }
        }
        return rows.toString();
    }

    private byte[] photoOf(String displayName) {
        try (Cursor cursor = resolver.query(Data.CONTENT_URI, new String[] {Photo.PHOTO},
                "raw_contact_id = (SELECT raw_contact_id FROM data WHERE data1 = ?) AND mimetype = ?",
                new String[] {displayName, Photo.CONTENT_ITEM_TYPE}, null)) {
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
    }

    @Test
    public void extractWritesEveryContactAsVcardItems() throws Exception {
        long john = addJohn();
        long ann = addContact("Ann", "Lee", "+15559876");

        AggregatedContacts contacts = new AggregatedContacts(context);
        AggregatedContacts$ExtractionResult result = contacts.extract(progress());

        assertNull(result.error);
        assertEquals(2, contacts.getCount());
        assertEquals(2, result.resultCode);
        assertEquals(Arrays.asList("start", "0/2", "1/2", "end"), events);
        String xml = new String(Files.readAllBytes(new File(result.getPath()).toPath()), StandardCharsets.UTF_8);
        assertEquals(xml, new String(result.getStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><item-list count=\"2\">"
                + "<item id=\"" + john + "\"><![CDATA[BEGIN:VCARD\r\nVERSION:2.1\r\n"
                + "FN:Doe;John\r\n"
                + "N:Doe;John;;;\r\n"
                + "ORG:Acme\r\n"
                + "TITLE:Engineer\r\n"
                + "TEL;X-UNTYPED;CELL:+15551234\r\n"
                + "EMAIL;WORK:john@acme.example\r\n"
                + "NOTE;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:Met at the fair\\;=0Alikes caf=C3=A9\r\n"
                + "ADR;HOME:;;1 Main St;Springfield;;12345;USA\r\n"
                + "PHOTO;JPEG;ENCODING=BASE64:" + Base64.encodeToString(PHOTO, Base64.NO_WRAP) + "\r\n\r\n"
                + "X-FAVORITE:false\r\n"
                + "END:VCARD\r\n]]></item>"
                + "<item id=\"" + ann + "\"><![CDATA[BEGIN:VCARD\r\nVERSION:2.1\r\n"
                + "FN:Lee;Ann\r\n"
                + "N:Lee;Ann;;;\r\n"
                + "TEL;X-UNTYPED;CELL:+15559876\r\n"
                + "X-FAVORITE:false\r\n"
                + "END:VCARD\r\n]]></item></item-list>", xml);
    }

    @Test
    public void extractOfAnEmptyBookClosesTheList() throws Exception {
        String path = new AggregatedContacts(context).extract(null).getPath();

        String xml = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.endsWith("\"></item-list>"));
    }

    @Test
    public void restoreAddsTheMissingContactsOnce() throws Exception {
        long john = addJohn();
        addContact("Ann", "Lee", "+15559876");
        String path = new AggregatedContacts(context).extract(null).getPath();
        String johnRows = rowsOf("John Doe");
        resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, john), null, null);

        AggregatedContacts$InsertionResult result =
                new AggregatedContacts(context).restore(new FileInputStream(path), progress());

        assertNull(result.error);
        assertEquals(Arrays.asList("start", "0/2", "1/2", "end"), events);
        assertEquals(Arrays.asList("Ann Lee", "John Doe"), displayNames());
        assertEquals(johnRows, rowsOf("John Doe"));
        assertArrayEquals(PHOTO, photoOf("John Doe"));
        try (Cursor cursor = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts.ACCOUNT_NAME},
                null, null, null)) {
            while (cursor.moveToNext()) {
                assertNull(cursor.getString(0));
            }
        }
    }

    @Test
    public void restoreKeepsASemicolonInsideAField() throws Exception {
        long ann = addContact("Ann", "Lee", "+15559876");
        row(ann, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, "1 Main St; Apt 2",
                StructuredPostal.CITY, "Springfield", StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
        String path = new AggregatedContacts(context).extract(null).getPath();
        String annRows = rowsOf("Ann Lee");
        resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, ann), null, null);

        AggregatedContacts$InsertionResult result =
                new AggregatedContacts(context).restore(new FileInputStream(path), null);

        assertNull(result.error);
        assertEquals(annRows, rowsOf("Ann Lee"));
    }

    @Test
    public void restoreReadsRawUtf8Text() {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><item-list count=\"1\">"
                + "<item id=\"7\"><![CDATA[BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Müller;Jörg\r\nN:Müller;Jörg;;;\r\n"
                + "END:VCARD\r\n]]></item></item-list>";

        AggregatedContacts$InsertionResult result = new AggregatedContacts(context)
                .restore(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), null);

        assertNull(result.error);
        assertEquals(Arrays.asList("Jörg Müller"), displayNames());
    }

    @Test
    public void restoreSkipsAndReportsABrokenItem() {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><item-list count=\"3\">"
                + "<item id=\"7\"><![CDATA[BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Doe;John\r\nN:Doe;John;;;\r\n"
                + "TEL;X-UNTYPED;CELL:+15551234\r\nEND:VCARD\r\n]]></item>"
                + "<item id=\"8\"><![CDATA[BEGIN:VCARD\r\nVERSION:2.1\r\nFN Broken\r\nEND:VCARD\r\n]]></item>"
                + "<item id=\"9\"><![CDATA[BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Lee;Ann\r\nN:Lee;Ann;;;\r\nEND:VCARD\r\n]]></item>"
                + "</item-list>";

        AggregatedContacts$InsertionResult result = new AggregatedContacts(context)
                .restore(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), progress());

        assertNull(result.error);
        assertEquals(Arrays.asList("Ann Lee", "John Doe"), displayNames());
        assertTrue(rowsOf("John Doe").contains(Phone.CONTENT_ITEM_TYPE + "|+15551234|2|"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(
                log -> log.msg.contains("item 8 not restored") && log.throwable.getMessage().contains("FN Broken")));
    }
}
