/*
 * Lazily iterates every message_state row in batches of at most maxRows, holding one batch of
 * states at a time. hasNext and next share the buffer: a null buffer triggers loadBatch, which
 * opens the database and cursor on first use and reads later batches from the same cursor. Both
 * stay open across calls and are closed once the last row is read or a read fails.
 */
package com.minonia.mct.sdk.content.extraction.messages;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;

import java.util.ArrayList;
import java.util.NoSuchElementException;

class MessageStateStoreImpl$1 implements MessageStateStore$MessageStateIterator {
    private ArrayList<MessageState> buffer;
    final MessageStateStoreImpl store;
    private int position;
    private boolean started;
    private boolean exhausted;
    private boolean failed;
    private SQLiteDatabase database;
    private Cursor cursor;
    MessageStateStoreImpl$1(final MessageStateStoreImpl store) {
        super();
        this.store = store;
        this.cursor = null;
    }
    
    // Reads the next batch of states; the cursor and database are closed once all rows are read or on failure.
    private boolean loadBatch() throws MessageException {
        boolean newBatch = false;
        if (!this.started) {
            this.database = this.store.dbHelper.getReadableDatabase();
            this.cursor = null;
            try {
                this.cursor = this.database.query("message_state", new String[] { "client_id", "server_id" }, null, null, null, null, null);
                if (this.cursor == null) {
                    throw new MessageException();
                }
                this.started = true;

                // An empty table marks the iterator exhausted at once, so the finally block closes
                // both resources.
                if (this.cursor.getCount() > 0) {
                    newBatch = this.readSyncSummaries();
                } else {
                    this.exhausted = true;
                }
            } catch (Exception e) {
                this.failed = true;
                throw new MessageException(e);
            } finally {
                // While rows remain, resources stay open because later batches need this cursor.
                if (this.exhausted || this.failed) {
                    MessageStateStoreImpl.closeCursor(this.cursor);
                    MessageStateStoreImpl.closeDatabase(this.database);
                }
            }
        } else {
            // After exhaustion nothing is read and false is returned, which ends hasNext.
            if (!this.exhausted) {
                try {
                    newBatch = this.readSyncSummaries();
                } catch (Exception e) {
                    this.failed = true;
                    throw new MessageException(e);
                } finally {
                    if (this.exhausted || this.failed) {
                        MessageStateStoreImpl.closeCursor(this.cursor);
                        MessageStateStoreImpl.closeDatabase(this.database);
                    }
                }
            }
        }
        return (newBatch);
    }
    
    // Loads at most maxRows states from the cursor into the buffer.
    private boolean readSyncSummaries() {
        boolean newBatch;
        this.buffer = new ArrayList<MessageState>();
        for (int i = 0; i < this.store.maxRows; ++i) {
            if (this.cursor.moveToNext()) {
                // server_id can be NULL in the table, hence getStringOrNull.
                this.buffer.add(new MessageState(this.cursor.getString(0), MessageStateStoreImpl.getStringOrNull(this.cursor, 1)));
            } else {
                break;
            }
        }
        // isLast catches a batch ending exactly on the final row: with 8 rows and maxRows 4, the
        // second batch ends on row 8 and sets exhausted, so no empty third batch is read.
        if (this.cursor.isLast() || this.cursor.isAfterLast()) {
            this.exhausted = true;
        }
        this.position = 0;
        newBatch = true;
        return (newBatch);
    }
    
    @Override
    public final boolean hasNext() throws MessageException {
        // Relies on next dropping the buffer when its last entry is taken, so a non-null buffer
        // means states remain.
        return ((this.buffer == null) ? this.loadBatch() : true);
    }
    
    @Override
    public final MessageState next() throws MessageException {
        MessageState summary;
        if (this.buffer == null && !this.loadBatch()) {
            throw new NoSuchElementException();
        }
        summary = this.buffer.get(this.position++);
        if (this.position == this.buffer.size()) {
            // Dropping the used-up buffer makes the next hasNext or next call load another batch.
            this.buffer = null;
            this.position = 0;
        }
        return (summary);
    }
    
}
