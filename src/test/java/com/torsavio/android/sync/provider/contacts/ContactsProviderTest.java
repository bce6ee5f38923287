package com.torsavio.android.sync.provider.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.torsavio.android.sync.provider.ContactsCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The cloud contacts provider of the app's manifest: its URIs and its batches. */
@RunWith(RobolectricTestRunner.class)
public class ContactsProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static ArrayList<ContentProviderOperation> contact(String wsgId, String name, String email) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        batch.add(ContentProviderOperation.newInsert(ContactsCloud.Contacts.CONTENT_URI).withValue("wsgid", wsgId)
                .withValue("display_name", name).withValue("account_name", "5551230001").build());
        batch.add(ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI).withValueBackReference("contact_id", 0)
                .withValue("mimetype", "vnd.vcast.cursor.item/email_v2").withValue("data1", email).build());
        batch.add(ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI).withValueBackReference("contact_id", 0)
                .withValue("mimetype", "vnd.vcast.cursor.item/phone_v2").withValue("data1", "5550001").build());
        return batch;
    }

    private int count(Uri uri, String selection, String... args) {
        Cursor cursor = resolver.query(uri, null, selection, args, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void aBatchAddsAContactWithItsDataThatTheUrisAnswer() throws Exception {
        resolver.applyBatch(ContactsCloud.CONTENT_AUTHORITY, contact("w1", "Ann Lane", "ann@example.org"));
        resolver.applyBatch(ContactsCloud.CONTENT_AUTHORITY, contact("w2", "Bob Stone", "bob@example.org"));

        Cursor data = resolver.query(ContactsCloud.Data.CONTENT_URI, new String[] {"mimetype", "data1", "data2"},
                "wsgid=?", new String[] {"w1"}, null);
        assertEquals(2, data.getCount());
        data.moveToFirst();
        assertEquals("vnd.vcast.cursor.item/email_v2", data.getString(0));
        assertEquals("ann@example.org", data.getString(1));
        assertEquals("3", data.getString(2));
        data.close();

        Cursor found = resolver.query(Uri.withAppendedPath(ContactsCloud.Contacts.CONTENT_FILTER_URI, "bob@"), null, null, null, null);
        assertEquals(1, found.getCount());
        found.moveToFirst();
        assertEquals("Bob Stone", found.getString(0));
        found.close();

        ContentValues dirty = new ContentValues();
        dirty.put("dirty", 1);
        assertEquals(1, resolver.update(ContactsCloud.Contacts.CONTENT_URI, dirty, "wsgid=?", new String[] {"w2"}));
        assertEquals(1, count(ContactsCloud.Contacts.CONTENT_URI, "dirty=1"));
        assertEquals(1, resolver.delete(ContactsCloud.Contacts.CONTENT_URI, "wsgid=?", new String[] {"w1"}));
        assertEquals(1, count(ContactsCloud.Contacts.CONTENT_URI, null));
    }

    @Test
    public void aBatchThatFailsKeepsNothing() throws Exception {
        ArrayList<ContentProviderOperation> batch = contact("w3", "Cy Moss", "cy@example.org");
        batch.add(ContentProviderOperation.newUpdate(ContactsCloud.Data.CONTENT_URI).withValue("data1", "x").build());
        try {
            resolver.applyBatch(ContactsCloud.CONTENT_AUTHORITY, batch);
            fail("the data table takes no update");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("Unsupported URI"));
        }
        assertEquals(0, count(ContactsCloud.Contacts.CONTENT_URI, null));
        assertEquals(0, count(ContactsCloud.Data.CONTENT_URI, null));
    }

    /** The names that the share screen's recipient search finds for what the user typed. */
    private String[] shareSearch(String typed) throws Exception {
        Uri uri = Uri.withAppendedPath(ContactsCloud.Contacts.CONTENT_FILTER_URI, URLEncoder.encode(typed, "UTF-8"))
                .buildUpon().appendQueryParameter("SEARCH_REQ_FROM_SHARE", "true").build();
        Cursor cursor = resolver.query(uri, new String[] {"display_name"}, null, null, null);
        try {
            String[] names = new String[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                names[i] = cursor.getString(0);
            }
            return names;
        } finally {
            cursor.close();
        }
    }

    private void ownContact(String wsgId, String name, String email, String city, int deleted) throws Exception {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        batch.add(ContentProviderOperation.newInsert(ContactsCloud.Contacts.CONTENT_URI).withValue("wsgid", wsgId)
                .withValue("display_name", name).withValue("account_name", "").withValue("deleted", deleted).build());
        batch.add(ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI).withValueBackReference("contact_id", 0)
                .withValue("mimetype", "vnd.vcast.cursor.item/name").withValue("data1", name).build());
        batch.add(ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI).withValueBackReference("contact_id", 0)
                .withValue("mimetype", "vnd.vcast.cursor.item/email_v2").withValue("data1", email).build());
        batch.add(ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI).withValueBackReference("contact_id", 0)
                .withValue("mimetype", "vnd.vcast.cursor.item/postal-address_v2").withValue("data7", city).build());
        resolver.applyBatch(ContactsCloud.CONTENT_AUTHORITY, batch);
    }

    @Test
    public void theShareSearchSkipsDeletedContactsWhoseAddressMatches() throws Exception {
        ownContact("w5", "Ann Lane", "ann@example.org", "Springfield", 0);
        ownContact("w6", "Old Friend", "old@example.org", "Springfield", 1);

        assertArrayEquals(new String[] {"Ann Lane"}, shareSearch("Springfield"));
    }

    @Test
    public void theShareSearchFindsTheTextAsTyped() throws Exception {
        ownContact("w5", "Ann Lane", "ann+news@example.org", "Springfield", 0);

        assertArrayEquals(new String[] {"Ann Lane"}, shareSearch("Ann Lane"));
        assertArrayEquals(new String[] {"Ann Lane"}, shareSearch("ann+news"));
    }
}
