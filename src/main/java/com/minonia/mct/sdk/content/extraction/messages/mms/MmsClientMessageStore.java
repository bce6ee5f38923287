package com.minonia.mct.sdk.content.extraction.messages.mms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bridato.lcc.mm.model.Attachment;
import com.bridato.lcc.mm.model.Message;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.messages.ClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.ClientMessageStore$MessageIdIterator;
import com.minonia.util.Log;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The phone's multimedia messages (the content://mms provider): each message row, its addresses
 * and its parts. The text parts make the body; the other parts are copied as files into the
 * attachment folder when read, and written back from those files when added.
 */
public class MmsClientMessageStore implements ClientMessageStore {
    private static final String TAG = "MmsClientMessageStore";
    private static final Uri MMS_URI = Uri.parse("content://mms");
    private static final Uri PART_URI = Uri.parse("content://mms/part");
    private static final String[] COLUMNS = { "_id", "date", "msg_box", "read", "sub" };
    /** Address types of the sender and of a recipient. */
    private static final int FROM = 137;
    private static final int TO = 151;
    private static final int INBOX = 1;

    private final ContentResolver resolver;
    private final Log log;
    private final List<Message> pending = new ArrayList<Message>();
    private String cacheDir;

    public MmsClientMessageStore(Context context, Log log) {
        this.resolver = context.getContentResolver();
        this.log = log;
        this.cacheDir = context.getCacheDir().getAbsolutePath();
    }

    public final void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    /** The folder that attachments are copied into; it is made when missing. */
    public final String getAttachmentPath() {
        File dir = new File(cacheDir, "mms_attachments");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) throws MessageException {
        Cursor cursor = resolver.query(uri, columns, selection, args, order);
        if (cursor == null) {
            throw new MessageException();
        }
        return cursor;
    }

    @Override
    public int count(boolean unreadOnly) throws MessageException {
        Cursor cursor = query(MMS_URI, new String[] { "_id" }, unreadOnly ? "read=0" : null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Override
    public ClientMessageStore$MessageIdIterator getMessageIds(boolean unreadOnly) throws MessageException {
        Cursor cursor = query(MMS_URI, new String[] { "_id" }, unreadOnly ? "read=0" : null, null, "date ASC");
        List<String> ids = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return new ClientMessageStore$MessageIdIterator(ids);
    }

    /** The message row alone: the date is stored in seconds. */
    private static Message fromCursor(Cursor cursor) {
        Message message = new Message();
        message.setId(cursor.getString(0));
        message.setDate(cursor.getLong(1) * 1000L);
        message.setBox(cursor.getInt(2));
        message.setRead(cursor.getInt(3) != 0);
        message.setSubject(cursor.getString(4));
        return message;
    }

    @Override
    public Message getMessage(String id) throws MessageException {
        Message message;
        Cursor cursor = query(MMS_URI, COLUMNS, "_id=?", new String[] { id }, null);
        try {
            if (!cursor.moveToFirst()) {
                throw new MessageException();
            }
            message = fromCursor(cursor);
        } finally {
            cursor.close();
        }

        Set<String> addresses = new LinkedHashSet<String>();
        cursor = query(Uri.parse("content://mms/" + id + "/addr"), new String[] { "address", "type" }, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String address = cursor.getString(0);
                int type = cursor.getInt(1);
                // The sender of a received message, the recipients of a sent one.
                if (address != null && !"insert-address-token".equals(address)
                        && type == (message.getBox() == INBOX ? FROM : TO)) {
                    addresses.add(address);
                }
            }
        } finally {
            cursor.close();
        }
        message.setAddress(join(addresses));

        StringBuilder body = new StringBuilder();
        cursor = query(PART_URI, new String[] { "_id", "ct", "name", "cl", "text" }, "mid=?", new String[] { id }, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                String partId = cursor.getString(0);
                String contentType = cursor.getString(1);
                if ("text/plain".equals(contentType)) {
                    if (cursor.getString(4) != null) {
                        body.append(cursor.getString(4));
                    }
                } else if (!"application/smil".equals(contentType)) {
                    String name = cursor.getString(2) != null ? cursor.getString(2) : cursor.getString(3);
                    File file = new File(getAttachmentPath(), partId + "_" + (name != null ? new File(name).getName() : "part"));
                    copyPart(Uri.withAppendedPath(PART_URI, partId), file);
                    message.getAttachments().add(new Attachment(file.getAbsolutePath(), contentType, name));
                }
            }
        } finally {
            cursor.close();
        }
        message.setBody(body.length() > 0 ? body.toString() : null);
        return message;
    }

    private void copyPart(Uri part, File file) throws MessageException {
        try {
            InputStream in = resolver.openInputStream(part);
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    IOUtils.copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new MessageException(e);
        }
    }

    private static String join(Set<String> values) {
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(value);
        }
        return joined.length() > 0 ? joined.toString() : null;
    }

    @Override
    public JSONObject toJson(Message message) throws MessageException {
        try {
            JSONArray attachments = new JSONArray();
            for (Attachment attachment : message.getAttachments()) {
                attachments.put(new JSONObject().put("url", attachment.getUrl()).put("type", attachment.getContentType())
                        .put("name", attachment.getName()));
            }
            return new JSONObject().put("address", message.getAddress()).put("subject", message.getSubject())
                    .put("body", message.getBody()).put("date", message.getDate()).put("box", message.getBox())
                    .put("read", message.isRead()).put("attachments", attachments);
        } catch (JSONException e) {
            throw new MessageException(e);
        }
    }

    @Override
    public Message fromJson(JSONObject json) throws JSONException {
        Message message = new Message();
        message.setAddress(json.optString("address", null));
        message.setSubject(json.optString("subject", null));
        message.setBody(json.optString("body", null));
        message.setDate(json.getLong("date"));
        message.setBox(json.getInt("box"));
        message.setRead(json.optBoolean("read"));
        JSONArray attachments = json.optJSONArray("attachments");
        for (int i = 0; attachments != null && i < attachments.length(); i++) {
            JSONObject attachment = attachments.getJSONObject(i);
            message.getAttachments().add(new Attachment(attachment.optString("url", null),
                    attachment.optString("type", null), attachment.optString("name", null)));
        }
        return message;
    }

    @Override
    public List<Message> findMatches(Message message, long toleranceMillis) throws MessageException {
        Cursor cursor = query(MMS_URI, COLUMNS, "msg_box=? AND ifnull(sub,'')=? AND date BETWEEN ? AND ?",
                new String[] { String.valueOf(message.getBox()), message.getSubject() == null ? "" : message.getSubject(),
                        String.valueOf((message.getDate() - toleranceMillis) / 1000L),
                        String.valueOf((message.getDate() + toleranceMillis) / 1000L) }, null);
        List<Message> matches = new ArrayList<Message>();
        try {
            while (cursor.moveToNext()) {
                matches.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return matches;
    }

    @Override
    public void addMessage(Message message) {
        pending.add(message);
    }

    @Override
    public void commit() throws MessageException {
        try {
            for (Message message : pending) {
                insert(message);
            }
            log.debug(TAG, "commit(): %d messages added", pending.size());
        } catch (RuntimeException e) {
            throw new MessageException(e);
        } catch (IOException e) {
            throw new MessageException(e);
        } finally {
            pending.clear();
        }
    }

    private void insert(Message message) throws IOException {
        boolean received = message.getBox() == INBOX;
        ContentValues values = new ContentValues();
        values.put("date", message.getDate() / 1000L);
        values.put("msg_box", message.getBox());
        values.put("read", message.isRead() ? 1 : 0);
        values.put("sub", message.getSubject());
        values.put("m_type", received ? 132 : 128);
        values.put("ct_t", "application/vnd.wap.multipart.related");
        String id = resolver.insert(MMS_URI, values).getLastPathSegment();

        if (message.getAddress() != null) {
            for (String address : message.getAddress().split(",")) {
                values = new ContentValues();
                values.put("msg_id", id);
                values.put("address", address);
                values.put("type", received ? FROM : TO);
                values.put("charset", 106);
                resolver.insert(Uri.parse("content://mms/" + id + "/addr"), values);
            }
        }

        Uri parts = Uri.parse("content://mms/" + id + "/part");
        if (message.getBody() != null) {
            values = new ContentValues();
            values.put("mid", id);
            values.put("ct", "text/plain");
            values.put("text", message.getBody());
            resolver.insert(parts, values);
        }
        for (Attachment attachment : message.getAttachments()) {
            values = new ContentValues();
            values.put("mid", id);
            values.put("ct", attachment.getContentType());
            values.put("name", attachment.getName());
            values.put("cl", attachment.getName());
            Uri part = resolver.insert(parts, values);
            File file = attachment.getUrl() == null ? null : new File(attachment.getUrl());
            if (file == null || !file.isFile()) {
                log.warn(TAG, "insert(): attachment missing: %s", attachment.getUrl());
                continue;
            }
            InputStream in = new FileInputStream(file);
            try {
                OutputStream out = resolver.openOutputStream(part);
                try {
                    IOUtils.copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }
}
