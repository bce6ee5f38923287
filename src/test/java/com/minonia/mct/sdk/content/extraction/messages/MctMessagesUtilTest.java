package com.minonia.mct.sdk.content.extraction.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.minonia.mct.sdk.content.extraction.TestPhoneProvider;
import com.minonia.mct.sdk.content.extraction.messages.call.CallClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.mms.MmsClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.sms.SmsClientMessageStore;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MctMessagesUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private MctMessagesUtil util;
    private Result result;

    /** Records what an import or export reports. */
    static class Progress implements MctMessagesUtil$IOProgress {
        final List<String> events = new ArrayList<String>();

        @Override
        public void onProgress(int pos, int outOf) {
            events.add(pos + "/" + outOf);
        }

        @Override
        public void onError(Exception e) {
            events.add("error " + e.getClass().getSimpleName());
        }

        @Override
        public void onDone(int totalProcessed) {
            events.add("done " + totalProcessed);
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }
    }

    @Before
    public void exportThenEmptyThePhone() throws Exception {
        Log log = new LogImpl();
        TestPhoneProvider.install();
        TestPhoneProvider.seedMessages(resolver);
        MmsClientMessageStore mms = new MmsClientMessageStore(context, log);
        mms.setCacheDir(context.getCacheDir().getAbsolutePath());
        util = new MctMessagesUtil(log, new CallClientMessageStore(context, log), new SmsClientMessageStore(context, log), mms);
        result = new Result(context);
        util.writeSms(result, "sms", new Progress());
        util.writeMms(result, "mms", new Progress());
        util.writeCalls(result, "call", new Progress());
        for (String uri : new String[] { "content://sms", "content://call_log/calls", "content://mms" }) {
            resolver.delete(Uri.parse(uri), null, null);
        }
    }

    private List<String> rows(String uri, String... columns) {
        List<String> rows = new ArrayList<String>();
        Cursor cursor = resolver.query(Uri.parse(uri), columns, null, null, "_id");
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < columns.length; i++) {
                row.append(i > 0 ? "|" : "").append(cursor.getString(i));
            }
            rows.add(row.toString());
        }
        cursor.close();
        return rows;
    }

    @Test
    public void importsMessagesOnceAndResumes() throws Exception {
        Progress progress = new Progress();
        util.importSms(result, progress);
        util.importMms(result, progress);
        util.importCalls(result, progress);

        List<String> sms = rows("content://sms", "address", "body", "date", "type");
        assertEquals("[+100|hello|1000|1, +200|hi back|2000|2]", sms.toString());
        assertEquals("[+300|3000|0|3|1]", rows("content://call_log/calls", "number", "date", "duration", "type", "new").toString());
        List<String> mms = rows("content://mms", "_id", "date", "msg_box", "sub");
        assertEquals(1, mms.size());
        String id = mms.get(0).split("\\|")[0];
        assertTrue(mms.get(0).endsWith("|4|1|trip"));
        assertEquals("[+400|137]", rows("content://mms/" + id + "/addr", "address", "type").toString());
        List<String> parts = rows("content://mms/" + id + "/part", "_id", "ct", "text");
        assertEquals(2, parts.size());
        assertTrue(parts.get(0).endsWith("|text/plain|look"));
        String picture = parts.get(1).split("\\|")[0];
        assertArrayEquals(TestPhoneProvider.PICTURE,
                IOUtils.toByteArray(resolver.openInputStream(Uri.parse("content://mms/part/" + picture))));
        assertEquals("[1/2, 2/2, 1/1, 1/1]", progress.events.toString());

        // A second import of the same files adds nothing.
        util.importSms(result, new Progress());
        util.importMms(result, new Progress());
        util.importCalls(result, new Progress());
        assertEquals(sms, rows("content://sms", "address", "body", "date", "type"));
        assertEquals(1, rows("content://mms", "_id").size());
        assertEquals(1, rows("content://call_log/calls", "_id").size());

        // Resuming after the first SMS imports only the rest.
        resolver.delete(Uri.parse("content://sms"), null, null);
        progress = new Progress();
        util.resumeSms(result, progress, 1);
        assertEquals("[+200|hi back]", rows("content://sms", "address", "body").toString());
        assertEquals("[2/2]", progress.events.toString());
        assertEquals(2, util.getSmsCount());
    }

    @Test
    public void cancelledOrMissingFileImportsNothing() throws Exception {
        Progress progress = new Progress();
        util.setCancelled(true);
        util.importSms(result, progress);
        assertEquals("[cancel]", progress.events.toString());

        util.setCancelled(false);
        result.getFileForType("call").delete();
        progress = new Progress();
        util.importCalls(result, progress);
        assertEquals("[error " + FileNotFoundException.class.getSimpleName() + "]", progress.events.toString());
        assertTrue(rows("content://sms", "_id").isEmpty() && rows("content://call_log/calls", "_id").isEmpty());
    }
}
