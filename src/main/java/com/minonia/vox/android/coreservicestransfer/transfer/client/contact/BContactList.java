/*
 * PIM list of device contacts used by BContactConnector. The constructor reads flags and an
 * optional database name from params. It builds the supported-field set from BContact's property
 * ids and creates a single ContactIdEnumeration that getItemIds and getItemCount share. Items are
 * loaded as BContact objects, and per-field answers (field ids, states, limits, writability) come
 * from fixed switch tables. Writes go through a batch collector for the com.android.contacts
 * authority, which is replaced after each commit.
 */
package com.minonia.vox.android.coreservicestransfer.transfer.client.contact;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.sync.client.connector.BConnectorFactory;
import com.minonia.vox.android.coreservicestransfer.sync.client.devices.DeviceFactory;
import com.minonia.vox.android.coreservicestransfer.sync.client.devices.android.AndroidDevice;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.IBatchModeCollector;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.TSyncId;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.ISyncIdEnumeration;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.ListIAdditionalPIM;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.IFields;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMException;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMItem;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMList;
import com.minonia.vox.android.coreservicestransfer.tools.VersionTools;
import com.minonia.vox.android.coreservicestransfer.tools.account.ContactAccount;
import com.minonia.vox.android.coreservicestransfer.tools.database.BatchModeCollector;
import com.minonia.vox.android.coreservicestransfer.transfer.client.Contact;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class BContactList implements PIMList {
    private static final boolean DEBUG = CoreConfig.enabledByDefault && false;
    protected BatchModeCollector batchCollector;
    protected Map<Long, ContactAccount> accounts;
    protected Context context;
    protected Map<String, String> params;
    /**
     * A single instance reused by every getItemIds call and by getItemCount.
     */
    private ISyncIdEnumeration idEnumeration;
    protected ListIAdditionalPIM additionalPIM;
    protected int syncMode;
    protected int[] properties;
    protected int connectorType;
    /**
     * Initialised here and not changed anywhere in this class.
     */
    protected boolean active = false;
    protected boolean manageEmptyPhoneType = true;
    /**
     * Starts false; isEmpty returns it and initProperties reads it during construction.
     */
    protected boolean phoneTypeEnabled = false;
    protected boolean includeEmptyAccount = false;
    /**
     * Set only through setEnabled and returned by isReadable; false until then.
     */
    protected boolean enabled;
    protected boolean usePhoto;
    protected String dbName;
    protected ArrayList<Long> pendingIds;
    /**
     * Maps each property id to true; ids not in it read as false.
     */
    protected SparseBooleanArray supportedProperties;
    protected long lastSyncId = -1;

    public BContactList(int connectorType, Context context, Map<String, String> params, ListIAdditionalPIM additionalPIM)
    {
        this.context = context;
        this.connectorType = connectorType;
        this.params = params;
        this.additionalPIM = additionalPIM;

        this.accounts = new HashMap<Long, ContactAccount>();
        // A missing key gives false, since parseBoolean(null) is false; params must not be null.
        this.includeEmptyAccount = Boolean.parseBoolean(this.params.get("includeEmptyAccount"));

        String strManageType = this.params.get("manageEmptyPhoneType");
        // The default of true is kept unless a non-empty value is given; any text other than
        // "true" (case-insensitive) then gives false.
        if (!(TextUtils.isEmpty(strManageType))) {
            this.manageEmptyPhoneType = Boolean.parseBoolean(strManageType);
        }
        this.usePhoto = true;
        String strPhoto = this.params.get("usePhotoFull");
        if (!(TextUtils.isEmpty(strPhoto))) {
            this.usePhoto = Boolean.parseBoolean(strPhoto);
        }
        // A non-empty DbName overrides the factory's name for this connector type.
        String newDbName = params.get("DbName");
        if (!TextUtils.isEmpty(newDbName))
            this.dbName = newDbName;
        else {
            this.dbName = BConnectorFactory.getDbNameForType(this.connectorType);
        }
        initProperties();

        // The collector gathers batch writes until getBatchModeResult commits them.
        this.batchCollector = new BatchModeCollector(this.context, "com.android.contacts");
        this.idEnumeration = new ContactIdEnumeration(this.context, this);
    }

    @Override
    public final boolean isEmpty()
    {
        // Reports the phoneTypeEnabled flag, not whether the contacts database holds any entries.
        boolean result = this.phoneTypeEnabled;
        return result;
    }

    @Override
    public final int[] getFieldIdsFor(int type) {
        // Types without a case return null; each case builds a new array, so callers may change
        // it.
        int[] results = null;
        switch (type) {
            case 100:
                results = new int[] { 32, 8, 512 };
                break;
            case 103:
                results = new int[] { 8, 512, 32, 16, 131072 };
                break;
            case 107:
                results = new int[] { 1, 2, 4, 8, 16, 131072 };
                break;
            case 110:
                results = new int[] { 1, 2 };
                break;
            case 114:
                results = new int[] { 8, 12, 512, 516, 528, 576, 4608, 32, 36, 131072, 1, 2, 16, 64, 1024, 2048, 4096, 8192, 16384, 32768, 65536 };

                break;
            case 117:
                results = new int[] { 8, 512, 32 };
                break;
            case 125:
                results = new int[] { 1, 2, 4, 8, 16, 64, 128, 512, 1024, 2048, 4096, 8192, 16384, 32768, 131072 };

                break;
            case 126:
                results = new int[] { 32, 131072 };
                break;
            case 1100:
                results = new int[] { 1048584, 8388616, 67108872, 1073741832, 536870920, 268435464, 2097160, 4194312, -2147483640,
                        1049088, 8389120, 67109376, 1073742336, 536871424, 268435968, 2097664, 4194816, -2147483136, 1048608,
                        8388640, 67108896, 1073741856, 536870944, 268435488, 2097184, 4194336, -2147483616 };
        }

        return results;
    }

    private void initProperties()
    {
        // Runs during construction, while phoneTypeEnabled still holds its initial false, so field
        // 1410 is removed from the supported set.
        this.properties = BContact.propertyIds;
        this.supportedProperties = new SparseBooleanArray(this.properties.length);
        for (int property : this.properties) {
            this.supportedProperties.put(property, true);
        }
        if (!(this.phoneTypeEnabled))
            this.supportedProperties.delete(1410);
    }

    @Override
    public final boolean isFieldSupported(int field) {

        // SparseBooleanArray.get returns false for absent keys, so unknown fields count as
        // unsupported.
        return this.supportedProperties.get(field);
    }

    @Override
    public final String getName() {
        return null;
    }

    @Override
    public final Object getNativeList() {
        // The native list is the Android context, not a list object.
        return this.context;
    }

    @Override
    public final boolean isOpen() {
        return false;
    }

    @Override
    public final boolean isReadable()
    {
        return this.enabled;
    }

    @Override
    public final boolean isSearchable() {
        return false;
    }

    @Override
    public final boolean isWritable(int ids) {
        // Only field 1400 is writable; every other id gives false.
        boolean results = false;

        switch (ids) {
            case 1400:
                results = true;
        }

        return results;
    }

    @Override
    public final void setEnabled(boolean state)
    {
        this.enabled = state;
    }

    private static boolean isSupportedDevice(int type) {
        // The instance is fetched and not used; the answer comes from
        // AndroidDevice.isSupportedField.
        DeviceFactory.getInstance();
        return AndroidDevice.isSupportedField(type);
    }

    @Override
    public final int countItems(int type, int field, IFields itemFields)
    {
        // -1 unless the device supports the type and the field is 1400, in which case the type
        // itself is looked up in getFieldState. Example: type 100 with field 1400 gives 7.
        int results = -1;
        if (isSupportedDevice(type)) {
            switch (field) {
                case 1400:
                    results = getFieldState(type);
                    break;

            }

        }

        return results;
    }

    @Override
    public final Enumeration<TSyncId> getItemIds(int type, IFields itemFields) throws PIMException
    {
        // syncMode records the type of the latest enumeration.
        this.syncMode = type;
        this.idEnumeration.prepareItem(type, itemFields, this.additionalPIM);
        // The same enumeration object comes back on every call, prepared for the latest type.
        return this.idEnumeration;
    }

    @Override
    public final int getItemCountFor(int type, IFields itemFields) {
        int results = -1;
        if (isSupportedDevice(type)) {
            // Returns the id 1400 when that field is supported, otherwise -1.
            if (itemFields.isSupported(1400, 0))
                results = 1400;
        }

        return results;
    }

    @Override
    public final void open()
    {
    }

    @Override
    public final void close()
    {
        if (VersionTools.getSdkVersion() < 5) {
        }
    }

    public final Contact createContact()
    {
        Contact result = null;
        try
        {
            // An id of -1 makes a contact that is not tied to a stored one; a PIMException gives
            // null.
            result = newContact(-1L);
        }
        catch (PIMException e)
        {
            Log.e(CoreConfig.logTag, "BContactList -  createContact", e);
        }
        return result;
    }

    private Contact newContact(long contactId) throws PIMException {
        return new BContact(this.context, contactId, this);
    }

    @Override
    public final int getItemCount()
            throws PIMException
    {
        // The count comes from the shared enumeration's current size.
        int count = this.idEnumeration.getSize();

        if (CoreConfig.enabledByDefault) Log.d(CoreConfig.logTag, "BContactList - count() # of contacts: " + count);

        return count;
    }

    @Override
    public final PIMItem getItem(TSyncId id, boolean isPartial, IFields fields) {
        PIMItem result = null;
        try {
            long contactId = -1L;
            if (id != null) {
                // A null id loads with -1; any other id must parse as a long.
                contactId = Long.parseLong(id.getId());
            }
            if (CoreConfig.enabledByDefault) Log.d(CoreConfig.logTag, "BContactList - SYNC - getContact - Id = " + contactId);

            BContact contact = (BContact) newContact(contactId);

            // Both loads read the fields the given table supports; loadOthers is the contact's
            // only loader.
            if (isPartial)
                contact.loadOthers(fields);
            else {
                contact.loadOthers(fields);
            }
            result = contact;
        }
        catch (PIMException e) {
            Log.e(CoreConfig.logTag, "BContactList - getItem ", e);
            result = null;
        }
        return result;
    }

    @Override
    public final int getFieldState(int field)
    {
        // The initial 1 is always replaced, since the default branch sets 0. Mapping: 100 gives 7,
        // 106 gives 5, 103, 109, 114, 125 and 126 give 1, and all other fields give 0; for example
        // 105 gives 0.
        int state = 1;
        switch (field) {
            case 100:
                state = 7;
                break;
            case 106:
                state = 5;
                break;
            case 103:
            case 109:
            case 114:
            case 125:
            case 126:
                state = 1;
                break;
            case 101:
            case 102:
            case 104:
            case 105:
            case 107:
            case 108:
            case 110:
            case 111:
            case 112:
            case 113:
            case 115:
            case 116:
            case 117:
            case 118:
            case 119:
            case 120:
            case 121:
                state = 0;
                break;
            case 122:
            case 123:
            case 124:
            default:
                state = 0;
        }

        return state;
    }

    @Override
    public final IBatchModeCollector.BatchModeResult getBatchModeResult() {
        // Commits what was collected, then starts a fresh collector so the next batch does not
        // replay these operations.
        IBatchModeCollector.BatchModeResult result = this.batchCollector.commit();
        this.batchCollector = new BatchModeCollector(this.context, "com.android.contacts");

        // A null result or null values count as 0, and only then does the additional list get
        // batchModeEnd2.
        int count = (result != null) && (result.values != null) ? result.values.size() : 0;
        if ((this.additionalPIM != null) && (count == 0)) {
            this.additionalPIM.batchModeEnd2();
        }
        return result;
    }

    @Override
    public final int getFieldLimit(int field)
    {
        // Fields not listed keep 4. For example, 100 gives 5, 110 gives 0, 118 gives 2, 1315 gives
        // 1 and 200 gives 4.
        int limit = 4;
        switch (field) {
            case 114:
            case 125:
            case 126:
            case 100:
            case 103:
            case 106:
            case 109:
                limit = 5;
                break;
            case 110:
                limit = 0;
                break;
            case 101:
            case 118:
                limit = 2;
                break;
            case 1315:
                limit = 1;
                break;
        }
        return limit;
    }
}
