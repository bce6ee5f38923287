/*
 * Handles buddy and profile events by running a remote operation for each event topic and then
 * mirroring the returned data into the local contacts provider. handleEventInternal dispatches on
 * the topic string. Each branch calls runWsgOperationForResult and writes only when the event's
 * result then reports operation result 0. Profile contacts are stored through
 * applyContactsOperation, which builds one ContentProviderOperation batch per call, while buddy
 * statuses are written with direct resolver updates keyed by wsgid or buddy_user_id. Profile rows
 * are those whose profile column equals profileFlag; the default profile has a null profile_view,
 * and each view has its own profile_view value. The shared context field is set at the start of
 * every event, and every resolver helper reads it, so the helpers only work when called from
 * handleEventInternal.
 */
package com.torsavio.android.handler;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.android.wsgModel.Status;
import com.torsavio.android.wsgModel.addressBook.Operations;
import com.torsavio.android.wsgModel.buddyProfile.BuddyPreference;
import com.torsavio.android.wsgModel.buddyProfile.BuddyUser;
import com.torsavio.android.wsgModel.buddyProfile.BuddyUsers;
import com.torsavio.android.wsgModel.contactsCommonObjects.Address;
import com.torsavio.android.wsgModel.contactsCommonObjects.Contact;
import com.torsavio.android.wsgModel.contactsCommonObjects.Email;
import com.torsavio.android.wsgModel.contactsCommonObjects.Im;
import com.torsavio.android.wsgModel.contactsCommonObjects.Telephone;
import com.torsavio.android.wsgModel.contactsCommonObjects.WebPage;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Handler for the BuddyProfileAPI WSG Features
 *
 */

public class BuddyProfileHandler extends AbstractWsgHandler {
    private static final String logTag = BuddyProfileHandler.class.getSimpleName();
    /**
     * Fetched from fContext at the start of each event and read by every resolver call in the
     * helpers below; it stays null until the first event has been handled.
     */
    Context context;
    private final String className;
    /**
     * Value matched against the profile column in every profile query and update here; rows whose
     * profile equals this string are the user's own profile contacts, default or view.
     */
    private final String profileFlag = "1";
    /**
     * Marker a profile view puts in a name or organization field to mean that the main profile's
     * value applies. It is compared with equals, so case and spacing must match exactly.
     */
    private static String defaultValue = "default";

    public BuddyProfileHandler() {
        super(null);
        className = BuddyProfileHandler.class.getSimpleName();

    }

    /**
     * Chooses a branch by exact topic match, and topics that match none fall through with no
     * action. After each remote call, success is judged by getOperationResult() == 0 on the
     * event's result; on failure the branches write nothing locally and leave that result for the
     * caller.
     */
    @Override
    protected void handleEventInternal(Event event, ServiceReference serviceReference) throws SyncplatformServiceException {
        // Refreshed on every event so that hasDefaultProfile, getContactId and the other helpers
        // use the current service context.
        context = (Context)fContext.getService(Context.class.getName());
        log.logDebug(logTag, "handleEventInternal event topic is %s", event.getTopic());
        if (event.getTopic().equals("sp/action/getBuddyPreference")) {
            // The preference is the call's return value and is only dereferenced after the success
            // check below.
            BuddyPreference buddyPreference = (BuddyPreference)runWsgOperationForResult(event, 15);
            if (event.getResult().getOperationResult() == 0) {
                // On success the caller gets a new result event whose only property is
                // buddystatus, on or off from isBuddySyncEnabled, in place of the previous result.
                Event resultEvent = new Event();
                Hashtable<String, Object> host = new Hashtable<String, Object>();
                if (buddyPreference.isBuddySyncEnabled()) {
                    host.put("buddystatus", "on");
                } else {
                    host.put("buddystatus", "off");
                }

                resultEvent.setProperties(host);
                event.setResult(resultEvent);
            }

        } else if (event.getTopic().equals("sp/action/getProfile")) {
            // The profile contact is the call's return value and is only read after the success
            // check.
            Contact contact = (Contact)runWsgOperationForResult(event, 16);
            if (event.getResult().getOperationResult() == 0) {
                // Only the first telephone typed mobile is considered, and its id picks the flag:
                // id 1 posts profile.validated as 0, id 0 posts 1, and any other id, or no mobile
                // number at all, posts no settings event.
                Telephone telephone = findMobileTelephone(contact.getTelephones());
                if (telephone != null && telephone.getId() == 1) {
                    setProfileValidated(event, "0");
                } else if (telephone != null && telephone.getId() == 0) {
                    setProfileValidated(event, "1");
                }
                List<Contact> contacts = new ArrayList<Contact>();
                Log.d(logTag, " contact.getSource() " + contact.getSource());
                // A profile counts as present only with a non-empty first name, a non-empty last
                // name and at least one telephone. For example, a contact with both names but an
                // empty telephone list takes the delete branch.
                boolean isProfileExist = (!TextUtils.isEmpty(contact.getFirstName())
                        && !TextUtils.isEmpty(contact.getLastName()) && contact.getTelephones().size() > 0) ? true
                        : false;
                if (!isProfileExist) {
                    // getContactId(null) looks up the default profile row (null profile_view) and
                    // gives 0 when none exists. The dirty = 0 clause keeps the row when it holds
                    // local changes.
                    String[] selectionArgs = { String.valueOf(getContactId(null)) };
                    context.getContentResolver().delete(ContactsCloud.Contacts.CONTENT_URI,
                            "_id=? AND dirty =0",
                            selectionArgs);
                } else {
                    // The server contact is flagged as a profile and as clean before it is stored.
                    contact.setProfile(true);
                    contact.setDirty(false);
                    contacts.add(contact);
                    // An existing default profile row is replaced through the insert-or-replace
                    // path; otherwise a fresh contact row is inserted with its data rows linked by
                    // back reference.
                    if (hasDefaultProfile()) {
                        applyContactsOperation(contacts, Operations.MODS, false, false);
                    } else {
                        applyContactsOperation(contacts, Operations.ADDS, true, false);
                    }
                }
            }

        } else if (event.getTopic().equals("sp/action/getBuddies")) {
            updateBuddyStatuses(event);

        } else if (event.getTopic().equals("sp/action/modifyBuddyPreference")) {
            runWsgOperationForResult(event, 18);
            event.setResult(event.getResult());

        } else if (event.getTopic().equals("sp/action/modifyProfile")) {
            // The remote call returns a Status whose code decides the verification state below.
            Status status = (Status)runWsgOperationForResult(event, 19);
            if (event.getResult().getOperationResult() == 0) {
                // Code 4703 posts profile.validated as 1 and sets Verification_Pending to true;
                // any other code posts 0 and false. Both properties are set on the existing result
                // event rather than on a new one.
                if (status.getCode() == Integer.valueOf("4703")
                        .intValue()) {
                    setProfileValidated(event, "1");
                    event.getResult().setProperty("Verification_Pending", Boolean.valueOf(true));
                } else {
                    setProfileValidated(event, "0");
                    event.getResult().setProperty("Verification_Pending", Boolean.valueOf(false));
                }
                List<Contact> contacts = new ArrayList<Contact>();
                // The contact that was sent is read back from the profilecontact event property
                // and stored locally only after the server reports success, with its dirty flag
                // cleared.
                Contact contact = (Contact)event.getProperties().get("profilecontact");
                contact.setDirty(false);
                contacts.add(contact);
                if (hasDefaultProfile()) {
                    applyContactsOperation(contacts, Operations.MODS, false, false);
                } else {
                    applyContactsOperation(contacts, Operations.ADDS, true, false);
                }
            }
            event.setResult(event.getResult());
            return;

        } else if (event.getTopic().equals("sp/action/modifyBuddies")) {
            modifyBuddies(event);
        } else if (event.getTopic().equals("sp/action/getProfileView")) {
            handleGetProfileView(event);
        } else if (event.getTopic().equals("sp/action/modifyProfileView")) {
            Log.d(logTag, " inside setProfileView ");
            Contact contact;
            // The call's return value is not used; the view contact comes from the
            // profilecontactview property once the result reports success.
            runWsgOperationForResult(event, 29);
            if (event.getResult().getOperationResult() == 0) {
                List<Contact> contacts = new ArrayList<Contact>();
                contact = (Contact)event.getProperties().get("profilecontactview");
                contact.setDirty(false);
                contacts.add(contact);
                // These flags make the stored row a profile contact that carries a view.
                contact.setProfile(true);
                contact.setHasProfileView(true);
                String profileView = contact.getProfileView();
                Log.d(logTag, " contact.getSource() " + profileView + "isUserProfileViewExist ::"
                        + hasProfileView(profileView));
                // Existence is checked by the contact's profile_view: a stored view is replaced, a
                // new one is inserted with back-referenced data rows.
                if (hasProfileView(profileView)) {
                    applyContactsOperation(contacts, Operations.MODS, false, false);
                } else {
                    applyContactsOperation(contacts, Operations.ADDS, true, false);
                }
                // Clears is_default_profile on every other profile row. Under SQL comparison rules
                // profile_view != ? is never true for a NULL profile_view, so the default profile
                // row is not changed by this update.
                String[] selectionArgs = { profileFlag, profileView };
                ContentValues values = new ContentValues();
                values.put("is_default_profile", 0);
                context.getContentResolver().update(
                        ContactsCloud.Contacts.CONTENT_URI,
                        values,
                        "profile=? AND profile_view!= ?",
                        selectionArgs);
            }
            event.setResult(event.getResult());
        }
    }

    /**
     * Reports whether at least one default profile row exists, meaning profile equals profileFlag
     * and profile_view is null. A null cursor counts as no row, and the cursor is closed on both
     * outcomes.
     */
    private boolean hasDefaultProfile() {
        boolean isBlocked = false;
        String[] projection = null;

        String selection = "profile=? AND profile_view is null";
        String[] selectionArgs = { profileFlag };
        Cursor resultCursor = context.getContentResolver().query(ContactsCloud.Contacts.CONTENT_URI, projection,
                selection, selectionArgs, null);

        if (resultCursor != null && resultCursor.getCount() > 0) {
            isBlocked = true;

        }
        if (resultCursor != null) {
            resultCursor.close();
        }

        return isBlocked;
    }

    /**
     * Same test as hasDefaultProfile, but for a profile row whose profile_view equals tag. The
     * profile and view branches use it to choose between replacing and inserting.
     */
    private boolean hasProfileView(String tag) {
        boolean isBlocked = false;
        String[] projection = null;

        String selection = "profile=? AND profile_view=?";
        String[] selectionArgs = { profileFlag, tag };
        Cursor resultCursor = context.getContentResolver().query(ContactsCloud.Contacts.CONTENT_URI, projection,
                selection, selectionArgs, null);

        if (resultCursor != null && resultCursor.getCount() > 0) {
            isBlocked = true;

        }
        if (resultCursor != null) {
            resultCursor.close();
        }

        return isBlocked;
    }

    /**
     * Fetches the buddy users and updates their statuses in the database.
     * 
     * @param event
     */
    private void updateBuddyStatuses(Event event) {
        // The full buddy list is the call's return value; nothing is written unless the result
        // reports 0.
        BuddyUsers buddyUsers=(BuddyUsers)runWsgOperationForResult(event, 17);
        if (event.getResult().getOperationResult() == 0) {
            // Every row whose status is buddy or blocked is first reset to a null status and id,
            // so contacts missing from the new list lose their buddy state. This reset has to run
            // before the per-user updates below, or it would wipe them out.
            String[] whereArgs = { "buddy", "blocked" };
            ContentValues contentValues = new ContentValues();
            contentValues.putNull("buddy_user_status");
            contentValues.putNull("buddy_user_id");
            context.getContentResolver().update(ContactsCloud.Contacts.CONTENT_URI, contentValues,
                    "buddy_user_status=? OR buddy_user_status=?",
                    whereArgs);
            List<BuddyUser> buddyUsersList = buddyUsers.getUsers();
            Iterator<BuddyUser> it = buddyUsersList.iterator();
            String wsgiId;
            String buddyStatus;
            String budduId;

            // Each returned user updates the rows whose wsgid equals its contact id. A user with
            // no matching row changes nothing, and a wsgid shared by several rows updates all of
            // them.
            while (it.hasNext()) {
                BuddyUser buddyUser = it.next();
                wsgiId = buddyUser.getContactId();
                buddyStatus = buddyUser.getStatus();
                budduId = buddyUser.getBuddyUserId();
                String[] args = { wsgiId };
                ContentValues values = new ContentValues();
                values.put("buddy_user_status", buddyStatus);
                values.put("buddy_user_id", budduId);
                context.getContentResolver().update(ContactsCloud.Contacts.CONTENT_URI, values,
                        "wsgid=?", args);
            }
        }
    }

    /**
     * Modify Buddies in the database for given status list.
     * 
     * @param event
     */
    private void modifyBuddies(Event event) {

        String buddyStatus;
        String budduId;
        String[] projection;
        Cursor cursor;
        String fusionOnwId;
        // The caller supplies buddiesstatustype, the status to request, and buddiesguid, the list
        // of wsgids whose buddy state should change.
        String buddyStatusType = ((String)event.getProperties().get("buddiesstatustype"));
        List<String> buddyOnwGuidList = (List<String>)event.getProperties().get("buddiesguid");
        int size = buddyOnwGuidList.size();
        BuddyUsers buddyUsersList = new BuddyUsers();
        // The item count is the number of requested guids, even when a guid matches no local row
        // or several rows. For example, three guids where one has no row still report 3 while only
        // two users are added.
        buddyUsersList.setItemCount(size);
        for (String buddyOnWGuid : buddyOnwGuidList) {
            String[] wsgIdWhereArgs = { buddyOnWGuid };
            projection = new String[] { "buddy_user_id" };
            // Every local row with this wsgid adds one request user carrying the guid, that row's
            // stored buddy_user_id and the requested status; a guid with no row adds nothing.
            cursor = context.getContentResolver().query(ContactsCloud.Contacts.CONTENT_URI, null,
                    "wsgid=?", wsgIdWhereArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BuddyUser buddyUser = new BuddyUser();
                    buddyUser.setContactId(buddyOnWGuid);
                    fusionOnwId = cursor.getString(cursor
                            .getColumnIndex("buddy_user_id"));
                    buddyUser.setBuddyUserId(fusionOnwId);
                    buddyUser.setStatus(buddyStatusType);
                    buddyUsersList.addBuddyUser(buddyUser);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // The request list reaches the remote call through the buddiesmap event property.
        event.setProperty("buddiesmap", buddyUsersList);
        BuddyUsers buddyUsers = (BuddyUsers)runWsgOperationForResult(event, 20);

        if (event.getResult().getOperationResult() == 0) {
            List<BuddyUser> buddyUsersList1 = buddyUsers.getUsers();
            Iterator<BuddyUser> it = buddyUsersList1.iterator();
            BuddyUser buddyUser = null;
            while (it.hasNext()) {
                buddyUser = it.next();
                // Only users returned with code 4000 are written, and others leave their local
                // rows as they were. Rows are matched by buddy_user_id here, not by wsgid, so the
                // response has to carry the same ids that were read from the table above.
                if (buddyUser.getCode() == 4000) {
                    buddyUser.getContactId();
                    buddyStatus = buddyUser.getStatus();
                    budduId = buddyUser.getBuddyUserId();
                    String[] b_args = { budduId };
                    ContentValues values = new ContentValues();
                    values.put("buddy_user_status", buddyStatus);
                    values.put("buddy_user_id", budduId);
                    context.getContentResolver().update(ContactsCloud.Contacts.CONTENT_URI, values,
                            "buddy_user_id=?", b_args);
                }
            }
        }
    }

    /**
     * Loads the main profile and then the list of profile views on the same event, fills each view
     * from the profile and stores every view as its own profile row. Only the result left after
     * the second call is checked before writing.
     */
    private void handleGetProfileView(Event event) throws SyncplatformServiceException {
        Contact contact = (Contact)runWsgOperationForResult(event, 16);
        contact.setDirty(false);
        List<Contact> wsgContactlist = (List<Contact>)runWsgOperationForResult(event, 30);
        Log.d(logTag, " contact.getSource() wsgContactlist  " + wsgContactlist.size()
                + "event.getResult().getOperationResult()" + event.getResult().getOperationResult());

        if (event.getResult().getOperationResult() == 0) {
            Iterator<Contact> it = wsgContactlist.iterator();
            while (it.hasNext()) {
                Contact wsgContact = it.next();
                List<Contact> contacts = new ArrayList<Contact>();
                Log.d(logTag,
                        " contact.getSource()   " + wsgContact.getSource() + "isUserProfileViewExist"
                                + hasProfileView(wsgContact.getProfileView()));

                // Each view entry whose type, and index or sort order, match a profile entry takes
                // the profile's value; view entries with no match keep what the server sent.
                copyTelephones(contact, wsgContact);
                copyEmails(contact, wsgContact);
                copyAddresses(contact, wsgContact);
                copyIms(contact, wsgContact);
                copyWebPages(contact, wsgContact);
                // fields marked "default" in the view take the profile's own value
                if (defaultValue.equals(wsgContact.getFirstName())) {
                    wsgContact.setFirstName(contact.getFirstName());
                }
                if (defaultValue.equals(wsgContact.getLastName())) {
                    wsgContact.setLastName(contact.getLastName());
                }
                if (defaultValue.equals(wsgContact.getMiddleName())) {
                    wsgContact.setMiddleName(contact.getMiddleName());
                }
                if (defaultValue.equals(wsgContact.getNamePrefix())) {
                    wsgContact.setNamePrefix(contact.getNamePrefix());
                }
                if (defaultValue.equals(wsgContact.getNameSuffix())) {
                    wsgContact.setNameSuffix(contact.getNameSuffix());
                }
                if (defaultValue.equals(wsgContact.getNickname())) {
                    wsgContact.setNickName(contact.getNickname());
                }
                if (defaultValue.equals(wsgContact.getOrgName())) {
                    wsgContact.setOrgName(contact.getOrgName());
                }
                if (defaultValue.equals(wsgContact.getJobTitle())) {
                    wsgContact.setJobTitle(contact.getJobTitle());
                }
                if (defaultValue.equals(wsgContact.getDepartment())) {
                    wsgContact.setDepartment(contact.getDepartment());
                }

                // The merged view is flagged as a profile and as clean, then replaced when a row
                // with its profile_view exists, or else inserted with back-referenced data rows.
                wsgContact.setProfile(true);
                wsgContact.setDirty(false);
                contacts.add(wsgContact);
                if (hasProfileView(wsgContact.getProfileView())) {
                    applyContactsOperation(contacts, Operations.MODS, false, false);
                } else {
                    applyContactsOperation(contacts, Operations.ADDS, true, false);

                }
            }
        }
    }

    /**
     * This function will create a synchronous access to update the locally contacts.
     * 
     * @param contactsToBeAdded
     * @param operation
     * @param useContactIdBackReference
     * @param allowPhoneIdPatching
     */
    private void applyContactsOperation(List<Contact> contactsToBeAdded, Operations operation,
            boolean useContactIdBackReference, boolean allowPhoneIdPatching) throws SyncplatformServiceException {

        log.logDebug(logTag, "In applyContactsOperation for " + contactsToBeAdded.size() + " contacts");

        // All rows for all contacts in the list go into this one batch, which is applied once at
        // the end.
        ArrayList<ContentProviderOperation> insertOperations = new ArrayList<ContentProviderOperation>();

        // ADDS and MODS share one path, and the useContactIdBackReference flag, not the operation,
        // picks plain insert or insert-or-replace. Any other operation adds nothing, so no batch
        // is applied.
        switch (operation) {
        case ADDS:
        case MODS:

            for (Contact contact : contactsToBeAdded) {

                // The contact's own insert will sit at this index, so every data row of this
                // contact refers back to it. For example, a first contact with a contact row and
                // three data rows fills indices 0 to 3, and the second contact's backRefId is 4.
                int backRefId = insertOperations.size();
                ContentValues contactValues = contact.toContentValues();

                ContentValues nameValues = contact.getNameValues();
                ContentValues noteValues = contact.getNoteValues();
                ContentValues orgValues = contact.getOrganizationValues();
                List<ContentValues> nicknameValues = contact.getNicknameValues();
                ContentValues photoValues = contact.getPhotoValues();
                ContentValues syncValues = contact.getSyncValues();

                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newInsert(ContactsCloud.Contacts.CONTENT_URI);
                // Plain insert: the contact row first, then one Data insert for each present value
                // in this order: name, note, organization, each nickname, photo, each address,
                // telephone, email, IM and web page, and finally sync values.
                if (useContactIdBackReference) {
                    builder.withValues(contactValues);
                    insertOperations.add(builder.build());
                    if (nameValues != null) {
                        builder = ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI);
                        // withValueBackReference fills contact_id from the result of the operation
                        // at backRefId, an id that only exists once the batch runs, so the contact
                        // insert must precede its data rows.
                        builder.withValueBackReference("contact_id", backRefId);
                        builder.withValues(nameValues);
                        insertOperations.add(builder.build());
                    }
                    if (noteValues != null) {
                        builder = ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI);
                        builder.withValueBackReference("contact_id", backRefId);
                        builder.withValues(noteValues);
                        insertOperations.add(builder.build());
                    }
                    if (orgValues != null) {
                        builder = ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI);
                        builder.withValueBackReference("contact_id", backRefId);
                        builder.withValues(orgValues);
                        insertOperations.add(builder.build());
                    }
                    for (ContentValues nnValue : nicknameValues) {
                        builder = ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI);
                        builder.withValueBackReference("contact_id", backRefId);
                        builder.withValues(nnValue);
                        insertOperations.add(builder.build());
                    }
                    if (photoValues != null) {
                        builder = ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI);
                        builder.withValueBackReference("contact_id", backRefId);
                        builder.withValues(photoValues);
                        insertOperations.add(builder.build());
                    }

                    for (Address address : contact.getAddresses()) {
                        builder = ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI);
                        builder.withValueBackReference("contact_id", backRefId);
                        builder.withValues(address.toContentValues());
                        insertOperations.add(builder.build());
                    }

                    for (Telephone telephone : contact.getTelephones()) {
                        builder = ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI);
                        builder.withValueBackReference("contact_id", backRefId);
                        builder.withValues(telephone.toContentValues());
                        insertOperations.add(builder.build());
                    }

                    for (Email email : contact.getEmails()) {
                        builder = ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI);
                        builder.withValueBackReference("contact_id", backRefId);
                        builder.withValues(email.toContentValues());
                        insertOperations.add(builder.build());
                    }

                    for (Im im : contact.getIms()) {
                        builder = ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI);
                        builder.withValueBackReference("contact_id", backRefId);
                        builder.withValues(im.toContentValues());
                        insertOperations.add(builder.build());
                    }

                    List<WebPage> webPage = contact.getWebPages();
                    for (WebPage webpage : webPage) {
                        builder = ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI);
                        builder.withValueBackReference("contact_id", backRefId);
                        builder.withValues(webpage.toContentValues());
                        insertOperations.add(builder.build());
                    }
                    if (syncValues != null) {
                        builder = ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI);
                        builder.withValueBackReference("contact_id", backRefId);
                        builder.withValues(syncValues);
                        insertOperations.add(builder.build());
                    }

                } else {
                    // Replace path: the contact insert is tagged with __sql_insert_or_replace__
                    // and sets deleted to 0.
                    contactValues.put("__sql_insert_or_replace__", true);
                    contactValues.put("deleted", 0);
                    builder.withValues(contactValues);
                    insertOperations.add(builder.build());
                    // The existing row is found by profile_view, where a null view picks the
                    // default profile row and no match gives 0. It is deleted straight away
                    // through the resolver, not inside the batch, so it is already gone when
                    // applyBatch runs.
                    String[] select = { String.valueOf(getContactId(contact.getProfileView())) };
                    this.context.getContentResolver().delete(ContactsCloud.Contacts.CONTENT_URI,
                            "_id=?", select);
                    // The data rows then follow in the same order as on the plain insert path,
                    // each back-referenced to the new contact insert.
                    if (nameValues != null) {
                        builder = ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI);
                        builder.withValueBackReference("contact_id", backRefId);
                        builder.withValues(nameValues);
                        insertOperations.add(builder.build());
                    }
                    if (noteValues != null) {
                        builder = ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI);
                        builder.withValueBackReference("contact_id", backRefId);
                        builder.withValues(noteValues);
                        insertOperations.add(builder.build());
                    }
                    if (orgValues != null) {
                        builder = ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI);
                        builder.withValueBackReference("contact_id", backRefId);
                        builder.withValues(orgValues);
                        insertOperations.add(builder.build());
                    }
                    for (ContentValues nnValue : nicknameValues) {
                        builder = ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI);
                        builder.withValueBackReference("contact_id", backRefId);
                        builder.withValues(nnValue);
                        insertOperations.add(builder.build());
                    }
                    if (photoValues != null) {
                        builder = ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI);
                        builder.withValueBackReference("contact_id", backRefId);
                        builder.withValues(photoValues);
                        insertOperations.add(builder.build());
                    }

                    for (Address address : contact.getAddresses()) {

                        ContentValues addressValues = address.toContentValues();
                        builder = ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI);
                        builder.withValueBackReference("contact_id", backRefId);
                        builder.withValues(addressValues);
                        insertOperations.add(builder.build());
                    }

                    for (Telephone telephone : contact.getTelephones()) {
                        ContentValues phoneValues = telephone.toContentValues();
                        builder = ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI);
                        builder.withValueBackReference("contact_id", backRefId);
                        builder.withValues(phoneValues);
                        insertOperations.add(builder.build());
                    }

                    for (Email email : contact.getEmails()) {
                        ContentValues emailValues = email.toContentValues();
                        builder = ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI);
                        builder.withValueBackReference("contact_id", backRefId);
                        builder.withValues(emailValues);
                        insertOperations.add(builder.build());
                    }
                    for (Im im : contact.getIms()) {
                        ContentValues imValues = im.toContentValues();
                        builder = ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI);
                        builder.withValueBackReference("contact_id", backRefId);
                        builder.withValues(imValues);
                        insertOperations.add(builder.build());
                    }

                    List<WebPage> webPage = contact.getWebPages();
                    for (WebPage webpage : webPage) {
                        ContentValues webPageValues = webpage.toContentValues();
                        builder = ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI);
                        builder.withValueBackReference("contact_id", backRefId);
                        builder.withValues(webPageValues);
                        insertOperations.add(builder.build());
                    }
                    if (syncValues != null) {
                        builder = ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI);
                        builder.withValueBackReference("contact_id", backRefId);
                        builder.withValues(syncValues);
                        insertOperations.add(builder.build());
                    }
                }
            }
            break;
        default:
            break;
        }
        // The batch is empty when the list is empty or the operation is neither ADDS nor MODS, and
        // then the provider is not called.
        int size = insertOperations.size();
        if (size > 0) {
            try {
                log.logDebug(logTag, "Before applying remaining " + size + " operations in DB");
                // The whole batch goes to the contacts provider in one applyBatch call. Either
                // failure kind is rethrown as SyncplatformServiceException with DATABASE_ERROR and
                // the original message.
                this.context.getContentResolver().applyBatch("com.minonia.contactsprovider",
                        insertOperations);
                insertOperations.clear();
                log.logDebug(logTag, "After applying remaining operations");
            } catch (RemoteException re) {
                throw new SyncplatformServiceException(ErrorCodes.DATABASE_ERROR, re.getMessage());
            } catch (OperationApplicationException oae) {
                throw new SyncplatformServiceException(ErrorCodes.DATABASE_ERROR, oae.getMessage());
            }
        }

    }

    /**
     * Returns the _id of a profile row: the default profile row when profileView is null,
     * otherwise the row with that profile_view. When several rows match, the loop keeps the id of
     * the last one in cursor order; with no match or a null cursor the result is 0.
     */
    private int getContactId(String profileView) {
        Cursor cursorId = null;
        int id = 0;
        String selection;
        String[] selectionArgs;
        if (profileView == null) {
            selection = "profile=? AND profile_view is null ";
            selectionArgs = new String[] { profileFlag };
        } else {
            selection = "profile=? AND profile_view=?";
            selectionArgs = new String[] { profileFlag, profileView };
        }

        String[] projection = { "_id" };
        cursorId = context.getContentResolver().query(ContactsCloud.Contacts.CONTENT_URI, projection, selection,
                selectionArgs, null);
        if (cursorId != null) {
            Log.d(logTag, "cursorId.getCount() :" + cursorId.getCount());
        }
        if (cursorId != null && cursorId.getCount() > 0) {
            while (cursorId != null && cursorId.moveToNext()) {
                id = cursorId.getInt(cursorId.getColumnIndex("_id"));
            }
        }
        if (cursorId != null) {
            cursorId.close();
        }

        return id;
    }

    /**
     * For each view telephone, copies the number of every profile telephone with the same type and
     * sort order, so when several match, the last one read wins. The sort order of each visited
     * view telephone is printed to standard output.
     */
    private static void copyTelephones(Contact contact, Contact wsgContact) {

        List<Telephone> telephoneListFromHashtable = wsgContact.getTelephones();
        Iterator<Telephone> it = telephoneListFromHashtable.iterator();
        while (it.hasNext()) {
            Telephone telephonefromHashtable = it.next();

            System.out.println("telephone ::" + telephonefromHashtable.getSortOrder());
            List<Telephone> telephoneListFromDsc = contact.getTelephones();
            Iterator<Telephone> it1 = telephoneListFromDsc.iterator();
            while (it1.hasNext()) {
                Telephone telephonefromDsc = it1.next();
                if (telephonefromHashtable.getType().equals(telephonefromDsc.getType())
                        && telephonefromHashtable.getSortOrder() == telephonefromDsc.getSortOrder()) {
                    telephonefromHashtable.setNumber(telephonefromDsc.getNumber());
                    telephonefromHashtable.setType(telephonefromDsc.getType());
                }
            }
        }

    }

    /**
     * Matches view emails to profile emails on type and index and copies the address; the last
     * match wins, and unmatched view emails keep their own address.
     */
    private static void copyEmails(Contact contact, Contact wsgContact) {

        List<Email> contactEmailListFromHashtable = wsgContact.getEmails();
        Iterator<Email> it = contactEmailListFromHashtable.iterator();

        while (it.hasNext()) {

            Email contactEmailFromHashtable = it.next();
            System.out.println("email ::" + contactEmailFromHashtable.getIndex());

            List<Email> contactEmailListFromDsc = contact.getEmails();
            Iterator<Email> it1 = contactEmailListFromDsc.iterator();
            while (it1.hasNext()) {
                Email contactEmailFromDsc = it1.next();
                if (contactEmailFromHashtable.getType().equals(contactEmailFromDsc.getType())
                        && contactEmailFromHashtable.getIndex() == contactEmailFromDsc.getIndex()) {
                    contactEmailFromHashtable.setAddress(contactEmailFromDsc.getAddress());

                }
            }
        }

    }

    /**
     * Matches on type and index, then copies only region, PO box, city, country, postal code,
     * street and neighborhood from the profile address into the view address.
     */
    private static void copyAddresses(Contact contact, Contact wsgContact) {

        List<Address> addressListFromHashtable = wsgContact.getAddresses();
        Iterator<Address> it = addressListFromHashtable.iterator();
        while (it.hasNext()) {
            Address addressFromHashtable = it.next();
            System.out.println("Address ::" + addressFromHashtable.getIndex());
            List<Address> addressListFromDsc = contact.getAddresses();
            Iterator<Address> it1 = addressListFromDsc.iterator();
            while (it1.hasNext()) {
                Address addressFromdsc = it1.next();
                if (addressFromHashtable.getType().equals(addressFromdsc.getType())
                        && addressFromHashtable.getIndex() == addressFromdsc.getIndex()) {
                    addressFromHashtable.setRegion(addressFromdsc.getRegion());
                    addressFromHashtable.setPoBox(addressFromdsc.getPoBox());
                    addressFromHashtable.setCity(addressFromdsc.getCity());
                    addressFromHashtable.setCountry(addressFromdsc.getCountry());
                    addressFromHashtable.setPostalCode(addressFromdsc.getPostalCode());
                    addressFromHashtable.setStreet(addressFromdsc.getStreet());
                    addressFromHashtable.setNeighborhood(addressFromdsc.getNeighborhood());

                }
            }

        }

    }

    /**
     * Unlike the other copy helpers, IMs match on type alone. For example, with two profile IMs of
     * the same type, every view IM of that type ends up with the address of the second one read.
     */
    private static void copyIms(Contact contact, Contact wsgContact) {

        List<Im> imFromHashtableList = wsgContact.getIms();
        Iterator<Im> it = imFromHashtableList.iterator();

        while (it.hasNext()) {
            Im imFromHashtable = it.next();
            System.out.println("im ::" + imFromHashtable.getAddress());

            List<Im> imListFromDsc = contact.getIms();
            Iterator<Im> it1 = imListFromDsc.iterator();

            while (it1.hasNext()) {
                Im imFromDsc = it1.next();
                if (imFromHashtable.getType().equals(imFromDsc.getType())) {
                    imFromHashtable.setAddress(imFromDsc.getAddress());

                }
            }

        }

    }

    /**
     * Matches view web pages to profile web pages on type and index and copies the URL; the last
     * match wins.
     */
    private static void copyWebPages(Contact contact, Contact wsgContact) {

        List<WebPage> webPageHashtableList = wsgContact.getWebPages();
        Iterator<WebPage> it = webPageHashtableList.iterator();
        while (it.hasNext()) {
            WebPage webPageHashtable = it.next();

            System.out.println("webPage ::" + webPageHashtable.getIndex());

            List<WebPage> webPageDscList = contact.getWebPages();
            Iterator<WebPage> it1 = webPageDscList.iterator();
            while (it1.hasNext()) {
                WebPage webPageDsc = it1.next();
                if (webPageHashtable.getType().equals(webPageDsc.getType())
                        && webPageHashtable.getIndex() == webPageDsc.getIndex()) {
                    webPageHashtable.setUrl(webPageDsc.getUrl());
                }
            }

        }

    }

    /**
     * Puts a table holding profile.validated under updateSettingsProps on the incoming event, then
     * posts an updateSettingsProfileTable event built from that event's properties and callback.
     * The property is set on the incoming event itself before its properties are passed on.
     */
    private void setProfileValidated(Event event, String value) {
        Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
        hashtable.put("profile.validated", value);
        event.setProperty("updateSettingsProps", hashtable);
        Event resultEvent = new Event("sp/action/updateSettingsProfileTable", null,
                event.getProperties(), event.getCallback());
        fContext.postEvent(resultEvent);

    }

    /**
     * Returns the first telephone whose type equals mobile exactly, case included, or null when no
     * entry matches or the list is empty.
     */
    private static Telephone findMobileTelephone(List<Telephone> telephones) {

        Iterator<Telephone> telephonesIterator = telephones.iterator();
        while (telephonesIterator.hasNext()) {
            Telephone telephone = telephonesIterator.next();
            if (telephone.getType().equals("mobile")) {
                return telephone;
            }
        }
        return null;

    }
}
