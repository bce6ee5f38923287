package com.torsavio.android.handler;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.torsavio.android.DataMapping.CloudContactsBuilder;
import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.share.CsContact;
import com.torsavio.android.sync.glue.database.AndroidDatabase;
import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.android.wsgModel.SharedData;
import com.torsavio.android.wsgModel.contactsCommonObjects.Contact;
import com.torsavio.android.wsgModel.groups.Groups;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.syncml.sdk.database.DatabaseException;
import com.torsavio.syncml.sdk.database.DatabaseFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts shared with the user. getSharedContact fetches the contact or group whose guid is
 * "param_shared_guid" (WSG operation 27) into the ContactsCloud provider under its guid, a group
 * with its memberships by group_guid and contact_guid. contactsDowload adds shared contacts from
 * the provider to the phone's address book: those of "param_contact_guids", the members of the
 * group "param_group_guid" (tagged with "param_group_name"), and the sharer "param_sharer".
 */
public class ShareHandler extends AbstractWsgHandler {
    private static final String TAG = ShareHandler.class.getSimpleName();

    public ShareHandler() {
        super(null);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void handleEventInternal(Event event, ServiceReference serviceReference)
            throws SyncplatformServiceException, DatabaseException {
        String topic = event.getTopic();
        log.logDebug(TAG, "handleEventInternal event topic is %s", topic);
        if (topic.equals("sp/action/getSharedContact")) {
            SharedData shared = (SharedData) runWsgOperationForResult(event, 27);
            if (event.getResult().getOperationResult() == 0 && shared != null) {
                store((Context) fContext.getService(Context.class.getName()), shared);
            }
        } else if (topic.equals("sp/action/contactsDowload")) {
            // phones keep the cloud's contacts in the shared Backup Assistant database
            String account = fPreferences.getBoolean("device_tablet_type", false)
                    ? (String) event.getProperty("accountName") : "Backup Assistant";
            DatabaseFactory factory = (DatabaseFactory) fContext.getService(DatabaseFactory.class.getName());
            AndroidDatabase database = (AndroidDatabase) factory.getDatabase("contacts", account);
            try {
                List<String> guids = (List<String>) event.getProperty("param_contact_guids");
                if (guids != null) {
                    database.downloadSharedContacts(guids.toArray(new String[guids.size()]), null);
                }
                String groupGuid = (String) event.getProperty("param_group_guid");
                if (groupGuid != null) {
                    database.downloadSharedGroup(groupGuid, (String) event.getProperty("param_group_name"));
                }
                CsContact sharer = (CsContact) event.getProperty("param_sharer");
                if (sharer != null) {
                    database.downloadSharer(sharer);
                }
            } finally {
                database.close();
            }
        }
    }

    /** Replaces the stored copies of the shared contacts and group in one batch. */
    private void store(Context context, SharedData shared) throws SyncplatformServiceException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (Contact contact : shared.getContacts()) {
            String[] guid = { contact.getGuid() };
            operations.add(ContentProviderOperation.newDelete(ContactsCloud.Data.CONTENT_URI)
                    .withSelection("contact_id IN (SELECT _id FROM cloudcontacts WHERE guid=?)", guid).build());
            operations.add(ContentProviderOperation.newDelete(ContactsCloud.Contacts.CONTENT_URI)
                    .withSelection("guid=?", guid).build());
            int contactIndex = operations.size();
            operations.add(ContentProviderOperation.newInsert(ContactsCloud.Contacts.CONTENT_URI)
                    .withValues(contact.toContentValues()).build());
            operations.addAll(CloudContactsBuilder.buildOperations(contactIndex, contact));
        }
        Groups group = shared.getGroup();
        if (group != null) {
            String[] guid = { group.getGuid() };
            operations.add(ContentProviderOperation.newDelete(ContactsCloud.GroupsMembership.CONTENT_URI)
                    .withSelection("group_guid=?", guid).build());
            operations.add(ContentProviderOperation.newDelete(ContactsCloud.Groups.CONTENT_URI)
                    .withSelection("guid=?", guid).build());
            operations.add(ContentProviderOperation.newInsert(ContactsCloud.Groups.CONTENT_URI)
                    .withValue("guid", group.getGuid()).withValue("title", group.getName()).build());
            for (String contactGuid : group.getContactIds()) {
                operations.add(ContentProviderOperation.newInsert(ContactsCloud.GroupsMembership.CONTENT_URI)
                        .withValue("group_guid", group.getGuid()).withValue("contact_guid", contactGuid).build());
            }
        }
        try {
            context.getContentResolver().applyBatch(ContactsCloud.CONTENT_AUTHORITY, operations);
        } catch (RemoteException e) {
            throw new SyncplatformServiceException(ErrorCodes.DATABASE_ERROR, e.getMessage());
        } catch (OperationApplicationException e) {
            throw new SyncplatformServiceException(ErrorCodes.DATABASE_ERROR, e.getMessage());
        }
    }
}
