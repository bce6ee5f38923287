/*
 * Stores MessageState pairs in the message_state table through the helper, opening a database for
 * each call and closing it in finally. Public operations are synchronized on the store, but
 * iterator only builds the iterator; its reads happen later, outside that lock. Writes swallow
 * exceptions: addState reports failure through its return value, while removeState and clear print
 * the stack trace. Lookups return null when no row matches.
 */
package com.minonia.mct.sdk.content.extraction.messages;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.util.Log;

/**
 * MessageStateStoreImpl is an SQLite backed implementation of MessageStateStore.
 */
public class MessageStateStoreImpl implements MessageStateStore {

	private final Log log;
	final MessageStateDatabaseHelper dbHelper;
	/**
	 * Batch size for iterators made by iterator(), which read it directly.
	 */
	int maxRows;

	public MessageStateStoreImpl(Log log,
			MessageStateDatabaseHelper aDbHelper, int maxRows) {
		this.log = log;
		dbHelper = aDbHelper;
		this.maxRows = maxRows;
	}

	static String getStringOrNull(Cursor cursor, int col) {
		return cursor.isNull(col) ? null : cursor.getString(col);
	}

	static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	static void closeDatabase(SQLiteDatabase db) {
		if (db != null) {
			db.close();
		}
	}

	@Override
	public final synchronized boolean addState(MessageState message) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("client_id", message.getClientId());
			contentValues.put("server_id", message.getServerId());
			long res = db.insert("message_state", null, contentValues);
			// insert returns -1 on failure, otherwise the new row id.
			return res != -1;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeDatabase(db);
		}
	}

	@Override
	public final synchronized void removeState(MessageState message) {
		SQLiteDatabase db = null;
		String where;
		String[] whereArgs;

		try {
			String serverId = message.getServerId();
			// SQL = never matches NULL, so a missing server id needs IS NULL: ("c1", null) deletes
			// only rows with client_id c1 and no server id.
			if (serverId == null) {
				where = "client_id=? and " + "server_id IS NULL";
				whereArgs = new String[] { message.getClientId() };
			} else {
				where = "client_id=? and " + "server_id=?";
				whereArgs = new String[] { message.getClientId(), serverId };
			}
			db = dbHelper.getWritableDatabase();
			db.delete("message_state", where, whereArgs);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
	}

	@Override
	public final synchronized MessageState findByServerId(String serverId) {
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = dbHelper.getReadableDatabase();
			// With several rows for one server id, the client id comes from the first row the
			// cursor returns.
			cursor = db.query("message_state", new String[] { "client_id" },
					"server_id=?", new String[] { serverId }, null, null, null);

			MessageState message = null;

			if (cursor.moveToFirst()) {
				String clientId = cursor.getString(0);
				message = new MessageState(clientId, serverId);
			}

			return message;
		} finally {
			closeCursor(cursor);
			closeDatabase(db);
		}
	}

	@Override
	public final synchronized MessageState findByClientId(String clientId) {
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = dbHelper.getReadableDatabase();
			// With several rows for one client id, the server id comes from the first row the
			// cursor returns.
			cursor = db.query("message_state", new String[] { "server_id" },
					"client_id=?", new String[] { clientId }, null, null, null);

			MessageState message = null;

			if (cursor.moveToFirst()) {
				String serverId = getStringOrNull(cursor, 0);
				message = new MessageState(clientId, serverId);
			}

			return message;
		} finally {
			closeCursor(cursor);
			closeDatabase(db);
		}
	}

	@Override
	public final synchronized void clear() {
		log.debug("MessageStateStoreImpl", "clear() : %s", dbHelper.getDbName());
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// A null where clause deletes every row but keeps the table.
			db.delete("message_state", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase(db);
		}
	}

	@Override
	public final synchronized int count() throws MessageException {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			// Counts rows by querying all columns and reading the cursor's count.
			cursor = db.query("message_state", null, null, null, null, null,
					null);

			if (cursor == null) {
				throw new MessageException();
			}

			return cursor.getCount();
		} finally {
			closeCursor(cursor);
			closeDatabase(db);
		}
	}

	@Override
	public final synchronized MessageStateStore$MessageStateIterator iterator() {
		// Each call returns a fresh iterator with its own cursor, opened only when a state is
		// first requested.
		return new MessageStateStoreImpl$1(this);
	}
}
