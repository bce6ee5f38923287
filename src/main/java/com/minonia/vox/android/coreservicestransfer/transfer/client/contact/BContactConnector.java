/*
 * Contact connector for vCard 2.1 items, built on the generic PIM connector. It takes the database
 * name for connector type 2. init2 sets up the base connector first, then a BContactList as
 * pimList, and copies flags from the lists into the capabilities. It also supplies the base
 * class's per-item hooks: new items come from the contact list, sync keys from string field 105, a
 * hash from the item's hashCode, and an encoder built on the first database open.
 */
package com.minonia.vox.android.coreservicestransfer.transfer.client.contact;

import android.content.Context;
import android.util.Log;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.sync.client.connector.BConnectorFactory;
import com.minonia.vox.android.coreservicestransfer.sync.client.connector.contact.BContactObjectEncoder;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.BPimConnector;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMItem;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.UnsupportedFieldException;
import com.minonia.vox.android.coreservicestransfer.transfer.client.Contact;

import java.io.IOException;
import java.util.Map;

public class BContactConnector extends BPimConnector
{
    public BContactConnector()
    {
        super();
        // Type 2 is the same connector type the exporter passes to the factory.
        this.dbName = BConnectorFactory.getDbNameForType(2);
        this.itemName = "text/x-vcard";
        this.dataName = "2.1";
    }

    @Override
    public final void init2(Context ctx, int type, Map<String, String> cInfo, Map<String, Object> connectorConfig)
            throws IOException
    {
        // Base initialisation runs first because the list below is built from the
        // additionalPimList and the settings it leaves in place.
        super.init2(ctx, type, cInfo, connectorConfig);
        this.pimList = new BContactList(type, ctx, cInfo, this.additionalPimList);
        if (this.additionalPimList != null)
        {
            // Both flags come from the same check on field 1411, so they are always equal after
            // init2.
            getCapabilities().additionalFieldSupported = this.additionalPimList.isSupported(1411, 0);
            getCapabilities().additionalFieldEnabled = this.additionalPimList.isSupported(1411, 0);
        }
        // BContactList.isEmpty returns its phoneTypeEnabled flag, so this records that flag rather
        // than whether any contacts exist.
        getCapabilities().emptyList = this.pimList.isEmpty();
    }

    @Override
    protected final PIMItem createPimItem()
    {
        // The cast needs pimList to be the BContactList set in init2, so init2 must run before any
        // item is created.
        return ((BContactList) this.pimList).createContact();
    }

    @Override
    protected final String getSyncKey(PIMItem pimItem)
    {
        Contact contact = (Contact) pimItem;

        // Stays null when the field is missing, out of range or unsupported; each case is logged
        // instead of thrown.
        String key = null;
        try
        {
            key = contact.getStringField(105, 0);
        }
        catch (IndexOutOfBoundsException e)
        {
            Log.e(CoreConfig.logTag, "SYNC - getDisplayName() - No Formatted name, we build it", e);
        }
        catch (IllegalArgumentException e)
        {
            Log.e(CoreConfig.logTag, "", e);
        }
        catch (UnsupportedFieldException e)
        {
            Log.e(CoreConfig.logTag, "", e);
        }
        return key;
    }


    @Override
    protected final void openDatabase()
    {
        // The encoder is built once; later opens reuse it.
        if (this.encoder != null)
            return;
        this.encoder = new BContactObjectEncoder(this.dataName, this.pimList, this.connectorConfig, this.additionalPimList, false);
    }

    @Override
    protected final long getHashCode(PIMItem pimItem, boolean noHash)
    {
        // With noHash the value is -1; otherwise the item's int hashCode is widened to a long, so
        // negative hashes stay negative.
        return noHash ? -1L : pimItem.hashCode();
    }

}
