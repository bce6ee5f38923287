/*
 * Contact connector built on BPimConnector. The constructor sets the database name for type 2, the
 * item type "text/x-vcard" and the data version "2.1". init2 must run first, because it creates
 * the BContactList that the other methods rely on and fills in the capabilities. getSyncKey uses
 * the field-support flags that init2 records to pick a name for each contact. openDatabase creates
 * the encoder, and getHashCode gives deleted items a fixed hash.
 */
package com.minonia.vox.android.coreservicestransfer.transfer.server.contact;

import android.content.Context;
import android.util.Log;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.sync.client.connector.BConnectorFactory;
import com.minonia.vox.android.coreservicestransfer.sync.client.connector.contact.BContactObjectEncoder;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.BPimConnector;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMItem;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.UnsupportedFieldException;
import com.minonia.vox.android.coreservicestransfer.tools.account.AccountController.IAccountController;
import com.minonia.vox.android.coreservicestransfer.transfer.client.Contact;

import java.io.IOException;
import java.util.Map;

public class BContactConnector extends BPimConnector {

    protected boolean hasFormattedName;
    protected boolean hasStructuredName;
    private IAccountController accountController;


    public BContactConnector() {
        dbName = BConnectorFactory.getDbNameForType(2);
        itemName = "text/x-vcard";
        dataName = "2.1";
    }

    @Override
    public final void init2(Context context, int connectorType, Map<String, String> config, Map<String, Object> additionalData)
            throws IOException
    {
        super.init2(context, connectorType, config, additionalData);

        // The controller is read from additionalData under the key "AC". If that entry is absent,
        // null is passed to BContactList.
        accountController = (IAccountController) additionalData.get("AC");

        pimList = new BContactList(accountController, connectorType, context, config, additionalPimList);
        // The support for fields 105 and 106 is checked once here so that getSyncKey does not have
        // to ask the list for every item.
        hasFormattedName = pimList.isFieldSupported(105);
        hasStructuredName = pimList.isFieldSupported(106);

        if (additionalPimList != null) {
            // Both capability flags come from the same check of field 1411.
            getCapabilities().videoCallSupported = additionalPimList
                    .isSupported(1411, 0x00);
            getCapabilities().videoCallAvailable = additionalPimList
                    .isSupported(1411, 0x00);
        }

        getCapabilities().listEmpty = pimList.isEmpty();
    }

    @Override
    protected final PIMItem createPimItem() {
        return ((BContactList) pimList).createContact();
    }

    /**
     * Returns field 105 when the list supports it. If reading it throws IndexOutOfBoundsException,
     * it builds the key from the array in field 106 instead, joining parts 0 and 1 with a space.
     * For example, {"Ann","Lee"} gives "Ann Lee", {null,"Lee"} gives "Lee", and an empty array
     * gives null. Exceptions on that path are logged and do not propagate, so whatever was built
     * before the failure is returned.
     */
    @Override
    protected final String getSyncKey(PIMItem item) {
        String displayName = null;
        Contact contact = (Contact) item;
        try {

            if (hasFormattedName) {
                try {
                    return contact.getStringField(105, 0x00);
                } catch (IndexOutOfBoundsException e) {
                    Log.e(CoreConfig.logTag,
                            "SYNC - getDisplayName() - No Formatted name, we build it", e);
                }
            }

            if (hasStructuredName) {
                String[] names = contact.getStringArrayField(106, 0x00);
                if (names != null) {// check if this contact has names
                    // build the display name from the structured name
                    if (names.length > 0 && names[0] != null) {
                        displayName = names[0];
                    }
                    if (names.length > 1 && names[1] != null) {
                        if (displayName != null) {
                            displayName = displayName + ' ' + names[1];
                        } else {
                            displayName = names[1];
                        }
                    }
                    if (CoreConfig.debugMode)
                        Log.d(CoreConfig.logTag, "SYNC - getDisplayName() - " + displayName);
                }// if names != null
            }// if hasStructuredName
        } catch (IllegalArgumentException e) {
            Log.e(CoreConfig.logTag, "getDisplayName ", e);
        } catch (IndexOutOfBoundsException e) {
            Log.e(CoreConfig.logTag, "getDisplayName ", e);
        } catch (UnsupportedFieldException e) {
            Log.e(CoreConfig.logTag, "getDisplayName ", e);
        }

        return displayName;
    }

    @Override
    protected final void openDatabase()
    {
        // The encoder is created only on the first call, and later calls keep the existing one.
        if (encoder == null) {
            encoder = new BContactObjectEncoder(dataName, pimList, connectorConfig,
                    additionalPimList, false);
        }
    }

    @Override
    protected final long getHashCode(PIMItem item, boolean isDeleted)
    {
        // Every deleted item gets -1, and a live item gets its own hashCode.
        return isDeleted ? -1 : item.hashCode();
    }
}
