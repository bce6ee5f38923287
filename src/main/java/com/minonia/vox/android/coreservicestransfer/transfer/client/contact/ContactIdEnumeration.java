/*
 * Lists the ids of contacts in the Android contacts provider as TSyncId values, taking only
 * contacts in visible groups, in ascending id order. prepareItem or getSize opens a single cursor,
 * and later calls reuse it while it stays open. hasMoreElements and nextElement then walk that
 * cursor one row per call. The cursor is closed and cleared as soon as it holds no rows or the
 * last row has been read.
 */
package com.minonia.vox.android.coreservicestransfer.transfer.client.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.TSyncId;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.ISyncIdEnumeration;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.ListIAdditionalPIM;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.IFields;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMException;

/**
 * ISyncIdEnumeration implementation over the contacts of the Android contacts provider
 */
public class ContactIdEnumeration implements ISyncIdEnumeration {

    protected Context context;
    protected BContactList contactList;
    protected ListIAdditionalPIM additionalPim;
    protected IFields fields;
    protected int itemType;

    /**
     * Only the _ID column is queried, so the id is always at column 0, which is the value of
     * idColumnIndex.
     */
    private static String[] projection = new String[] { BaseColumns._ID };
    protected Cursor cursor = null;
    /**
     * Set true only when the cursor sits on a row that nextSyncId has not read yet.
     */
    protected boolean hasMoreItems;
    private static int idColumnIndex = 0;

    public ContactIdEnumeration(Context context, BContactList cl) {
        this.context = context;
        this.contactList = cl;
    }

    /**
     * Runs the query only when no cursor is open, so repeated calls while an enumeration is in
     * progress do nothing.
     */
    private void initEnumeration() throws PIMException {
        if (CoreConfig.debugMode) Log.d(CoreConfig.logTag, "ContactIdEnumeration - initEnumeration, " + (cursor == null ? "not yet initialized" : "already initialized"));
        if (cursor == null) {
            // Only contacts of visible groups, ordered by id
            final String selection = Contacts.IN_VISIBLE_GROUP + ">0";
            final String sort = BaseColumns._ID + " ASC";

            cursor = context.getContentResolver().query(Contacts.CONTENT_URI, projection, selection, null, sort);
            if (cursor == null) {
                Log.e(CoreConfig.logTag, "ContactIdEnumeration - initEnumeration: cursor is null.");
                throw new PIMException("RawContacts query returns a null cursor", 7);
            }
            if (CoreConfig.debugMode) Log.d(CoreConfig.logTag, "ContactIdEnumeration - initEnumeration: # of contacts: " + cursor.getCount());
            // Placing the cursor on the first row here lets nextSyncId read the current row before
            // it moves.
            if (cursor.moveToFirst()) {
                hasMoreItems = true;
            } else {
                hasMoreItems = false;
                // An empty result closes the cursor at once, so getSize then returns -1 rather
                // than 0.
                close();
            }
        }
    }

    private void close() {
        if (CoreConfig.debugMode) Log.d(CoreConfig.logTag, "ContactIdEnumeration - close()");
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public final void prepareItem(int type, IFields field, ListIAdditionalPIM additionalPIM) throws PIMException {
        this.itemType = type;
        this.fields = field;
        this.additionalPim = additionalPIM;
        initEnumeration();
    }

    @Override
    public final int getSize() throws PIMException {
        initEnumeration();
        return (cursor != null ? cursor.getCount() : -1);
    }

    @Override
    public boolean hasMoreElements() {
        return hasMoreItems;
    }

    @Override
    public TSyncId nextElement() {
        return nextSyncId();
    }

    /**
     * Reads the id in the current row as a decimal string, then moves to the next row. The move is
     * in the finally block, so the cursor advances even if the read throws. Returns null once the
     * rows are used up. For example, with ids 3 and 8 the calls return "3" and then "8", and after
     * that hasMoreElements is false and the cursor is closed.
     */
    private TSyncId nextSyncId() {
        TSyncId syncId = null;
        if (hasMoreItems && cursor != null) {
            try {
                syncId = new TSyncId(Long.toString(cursor.getLong(idColumnIndex)), 0L, null);
            } finally {
                hasMoreItems = cursor.moveToNext();
                if (!hasMoreItems) {
                    close();
                }
            }
        }
        return syncId;
    }
}
