package com.minonia.mct.sdk.content.extraction.messages.call;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bridato.lcc.mm.model.Message;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.messages.ClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.ClientMessageStore$MessageIdIterator;
import com.minonia.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's call log (the content://call_log/calls provider).
 */
public class CallClientMessageStore implements ClientMessageStore {
    private static final String TAG = "CallClientMessageStore";
    private static final Uri CALLS_URI = Uri.parse("content://call_log/calls");
    private static final String[] COLUMNS = { "_id", "number", "duration", "date", "type", "new" };

    private final ContentResolver resolver;
    private final Log log;
    private final List<ContentValues> pending = new ArrayList<ContentValues>();

    public CallClientMessageStore(Context context, Log log) {
        this.resolver = context.getContentResolver();
        this.log = log;
    }

    private Cursor query(String[] columns, String selection, String[] args) throws MessageException {
        Cursor cursor = resolver.query(CALLS_URI, columns, selection, args, "date ASC");
        if (cursor == null) {
            throw new MessageException();
        }
        return cursor;
    }

    @Override
    public int count(boolean unreadOnly) throws MessageException {
        Cursor cursor = query(new String[] { "_id" }, unreadOnly ? "new=1" : null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Override
    public ClientMessageStore$MessageIdIterator getMessageIds(boolean unreadOnly) throws MessageException {
        Cursor cursor = query(new String[] { "_id" }, unreadOnly ? "new=1" : null, null);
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

    private static Message fromCursor(Cursor cursor) {
        Message message = new Message();
        message.setId(cursor.getString(0));
        message.setAddress(cursor.getString(1));
        message.setDuration(cursor.getLong(2));
        message.setDate(cursor.getLong(3));
        message.setBox(cursor.getInt(4));
        message.setRead(cursor.getInt(5) == 0);
        return message;
    }

    @Override
    public Message getMessage(String id) throws MessageException {
        Cursor cursor = query(COLUMNS, "_id=?", new String[] { id });
        try {
            if (!cursor.moveToFirst()) {
                throw new MessageException();
            }
            return fromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    @Override
    public JSONObject toJson(Message message) throws MessageException {
        try {
            return new JSONObject().put("address", message.getAddress()).put("duration", message.getDuration())
                    .put("date", message.getDate()).put("box", message.getBox()).put("read", message.isRead());
        } catch (JSONException e) {
            throw new MessageException(e);
        }
    }

    @Override
    public Message fromJson(JSONObject json) throws JSONException {
        Message message = new Message();
        message.setAddress(json.optString("address", null));
        message.setDuration(json.optLong("duration"));
        message.setDate(json.getLong("date"));
        message.setBox(json.getInt("box"));
        message.setRead(json.optBoolean("read"));
        return message;
    }

    @Override
    public List<Message> findMatches(Message message, long toleranceMillis) throws MessageException {
        Cursor cursor = query(COLUMNS, "ifnull(number,'')=? AND duration=? AND type=? AND date BETWEEN ? AND ?",
                new String[] { orEmpty(message.getAddress()), String.valueOf(message.getDuration()), String.valueOf(message.getBox()),
                        String.valueOf(message.getDate() - toleranceMillis), String.valueOf(message.getDate() + toleranceMillis) });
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

    static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    @Override
    public void addMessage(Message message) {
        ContentValues values = new ContentValues();
        values.put("number", message.getAddress());
        values.put("duration", message.getDuration());
        values.put("date", message.getDate());
        values.put("type", message.getBox());
        values.put("new", message.isRead() ? 0 : 1);
        pending.add(values);
    }

    @Override
    public void commit() throws MessageException {
        try {
            int added = resolver.bulkInsert(CALLS_URI, pending.toArray(new ContentValues[pending.size()]));
            log.debug(TAG, "commit(): %d calls added", added);
        } catch (RuntimeException e) {
            throw new MessageException(e);
        } finally {
            pending.clear();
        }
    }
}
