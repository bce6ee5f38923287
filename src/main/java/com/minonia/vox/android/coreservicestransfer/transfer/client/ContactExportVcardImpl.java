/*
 * Wraps a contact data connector and exposes it as a forward-only cursor. The connector is built
 * by the connector factory for BContactConnector with type 2. start reads the connector's state
 * and marks it syncing. moveNext stores the next id in syncId, which getSyncId and getData both
 * read, so they give the current item only after a moveNext. finish writes the state back, and
 * sync failures are logged and turned into -1, false or null rather than thrown.
 */
package com.minonia.vox.android.coreservicestransfer.transfer.client;

import android.content.Context;
import android.util.Log;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.sync.client.connector.BConnectorFactory;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.IDataConnector;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.SyncException;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.TSyncId;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.TSyncItem;
import com.minonia.vox.android.coreservicestransfer.transfer.client.contact.BContactConnector;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ContactExportVcardImpl implements ContactExportVcard {

    private static final String TAG = ContactExportVcardImpl.class.getSimpleName()+" - ";
    /**
     * Created once per instance and shared by every cursor call, so its position carries across
     * calls.
     */
    private IDataConnector connector;
    /**
     * Current item id; stays null until the first moveNext and keeps its old value if a later
     * nextId call throws.
     */
    private TSyncId syncId;
    public ContactExportVcardImpl(Context context) throws IOException {
        Map<String, String> cInfo = new HashMap<String, String>();
        this.connector =
                BConnectorFactory.createConnector(context, BContactConnector.class.getName(), 2,
                        cInfo, null, null);
    }

    @Override
	public final void start() {
        Map<String, Object> config = new HashMap<String, Object>();
        try
        {
            connector.readState(config, null);
            connector.isSyncing();
            connector.setSyncing(true);
        }catch (SyncException se){
            Log.e(CoreConfig.logTag, TAG, se);
        }
    }

    @Override
	public final int getCount() {
        // Stays -1 when the connector's count throws, so callers can tell a failure from an empty
        // list.
        int count = -1;
        try
        {
            count = connector.count();
        }catch (SyncException e){
            Log.e(CoreConfig.logTag,TAG, e);
        }
        return count;
    }

    @Override
	public final boolean hasNext() {
        return connector.hasMore();
    }

    @Override
	public final long getSyncId() {
        // The id string is parsed to a long, so this needs a moveNext first; with syncId still
        // null it fails.
        return Long.valueOf(syncId.getId());
    }

    @Override
	public final void finish() {
        try
        {
            connector.writeState((DataOutputStream) null);
        }catch (SyncException e){
            Log.e(CoreConfig.logTag, TAG, e);
        }
    }

    @Override
	public final boolean moveNext() {
        boolean result = false;
        try
        {
            this.syncId = connector.nextId(true);
            // The result says whether more ids remain after the one just taken, not whether this
            // step succeeded; false on the last item even though syncId was set.
            result = connector.hasMore();
        }catch (SyncException se){
            Log.e(CoreConfig.logTag, TAG, se);
        }
        return result;
    }

    @Override
	public final byte[] getData(){
        byte[] result = null;
        try
        {
            // Reads the item for the id the last moveNext stored; a missing item or a failed read
            // gives null.
            TSyncItem item = connector.getItem(syncId);
            if (item != null)
            {
                result = item.data;
            }
        }catch (SyncException e){
            Log.e(CoreConfig.logTag,TAG, e);
        }
        return result;
    }
}
