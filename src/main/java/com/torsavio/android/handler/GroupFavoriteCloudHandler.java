package com.torsavio.android.handler;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.wsgModel.addressBook.AddressBook;
import com.torsavio.android.wsgModel.groups.Groups;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Groups of the cloud address book (WSG operations 22 to 25): adds a group with its contacts,
 * deletes groups, adds contacts to a group and removes them, modifies contacts, and lists the
 * groups into the ContactsCloud groups and group_membership tables. A membership row keeps the
 * group's WSG id in group_id and the contact's wsgid in person.
 * <p>
 * "param_group_contact_association" maps a group name (groupsAdd) or a group id (the others) to
 * the wsgids of its contacts.
 */
public class GroupFavoriteCloudHandler extends AbstractWsgHandler {
    private static final String TAG = GroupFavoriteCloudHandler.class.getSimpleName();
    private Context context;

    public GroupFavoriteCloudHandler() {
        super(null);
    }

    @Override
    protected void handleEventInternal(Event event, ServiceReference serviceReference) {
        context = (Context) fContext.getService(Context.class.getName());
        String topic = event.getTopic();
        log.logDebug(TAG, "handleEventInternal event topic is %s", topic);
        if (topic.equals("sp/action/groupsAdd")) {
            runWsgOperationForResult(event, 22);
            // the new groups get their ids from the server: the list is read again
            if (event.getResult().getOperationResult() == 0) {
                getGroups(event);
            }
        } else if (topic.equals("sp/action/groupsDelete")) {
            Map<String, List<String>> groups = association(event);
            StringBuilder operations = new StringBuilder("<f1:DELETE>");
            for (String groupId : groups.keySet()) {
                operations.append("<f1:group id=\"").append(TextUtils.htmlEncode(groupId)).append("\"/>");
            }
            event.setProperty("param_oper_map", operations.append("</f1:DELETE>").toString());
            runWsgOperationForResult(event, 25);
            if (event.getResult().getOperationResult() == 0) {
                for (String groupId : groups.keySet()) {
                    String[] args = { groupId };
                    context.getContentResolver().delete(ContactsCloud.GroupsMembership.CONTENT_URI, "group_id=?", args);
                    context.getContentResolver().delete(ContactsCloud.Groups.CONTENT_URI, "wsgid=?", args);
                }
            }
        } else if (topic.equals("sp/action/groupsAddContact") || topic.equals("sp/action/groupsDeleteContact")) {
            boolean add = topic.equals("sp/action/groupsAddContact");
            Map<String, List<String>> groups = association(event);
            StringBuilder operations = new StringBuilder("<f1:MODIFY>");
            for (Map.Entry<String, List<String>> group : groups.entrySet()) {
                operations.append("<f1:group id=\"").append(TextUtils.htmlEncode(group.getKey())).append("\">")
                        .append(add ? "<f1:ADD>" : "<f1:DELETE>");
                for (String contactId : group.getValue()) {
                    operations.append("<f1:contact id=\"").append(TextUtils.htmlEncode(contactId)).append("\"/>");
                }
                operations.append(add ? "</f1:ADD>" : "</f1:DELETE>").append("</f1:group>");
            }
            event.setProperty("param_oper_map", operations.append("</f1:MODIFY>").toString());
            runWsgOperationForResult(event, 25);
            if (event.getResult().getOperationResult() == 0) {
                for (Map.Entry<String, List<String>> group : groups.entrySet()) {
                    for (String contactId : group.getValue()) {
                        String[] args = { group.getKey(), contactId };
                        context.getContentResolver().delete(ContactsCloud.GroupsMembership.CONTENT_URI,
                                "group_id=? AND person=?", args);
                        if (add) {
                            insertMembership(group.getKey(), contactId);
                        }
                    }
                }
            }
        } else if (topic.equals("sp/action/modifyContact")) {
            runWsgOperationForResult(event, 23);
        } else if (topic.equals("sp/action/getGroups")) {
            getGroups(event);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<String>> association(Event event) {
        Map<String, List<String>> groups = (Map<String, List<String>>) event.getProperty("param_group_contact_association");
        return groups != null ? groups : new HashMap<String, List<String>>();
    }

    /**
     * Lists the groups (operation 24, type=all, so every group of every address book), drops the
     * stored groups that the list no longer names and replaces the stored groups and memberships
     * of each address book the reply names. The group modified date of each address book in
     * "param_addressbook" is kept in group_pending_pref, so the address book fetch asks for the
     * groups again only when it changes.
     */
    @SuppressWarnings("unchecked")
    private void getGroups(Event event) {
        List<Groups> groups = (List<Groups>) runWsgOperationForResult(event, 24);
        if (event.getResult().getOperationResult() != 0 || groups == null) {
            return;
        }
        Set<String> groupIds = new HashSet<String>();
        for (Groups group : groups) {
            groupIds.add(group.getGroupId());
        }
        Cursor cursor = context.getContentResolver().query(ContactsCloud.Groups.CONTENT_URI,
                new String[] { "wsgid" }, "wsgid IS NOT NULL", null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String storedId = cursor.getString(0);
                    if (!groupIds.contains(storedId)) {
                        String[] stale = { storedId };
                        context.getContentResolver().delete(ContactsCloud.GroupsMembership.CONTENT_URI, "group_id=?", stale);
                        context.getContentResolver().delete(ContactsCloud.Groups.CONTENT_URI, "wsgid=?", stale);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        for (Groups group : groups) {
            String[] args = { group.getGroupId() };
            context.getContentResolver().delete(ContactsCloud.GroupsMembership.CONTENT_URI, "group_id=?", args);
            ContentValues values = new ContentValues();
            values.put("wsgid", group.getGroupId());
            values.put("title", group.getName());
            values.put("account_name", group.getAccountName());
            values.put("__sql_insert_or_replace__", true);
            context.getContentResolver().insert(ContactsCloud.Groups.CONTENT_URI, values);
            for (String contactId : group.getContactIds()) {
                insertMembership(group.getGroupId(), contactId);
            }
        }
        List<AddressBook> addressBooks = (List<AddressBook>) event.getProperty("param_addressbook");
        if (addressBooks != null) {
            SharedPreferences.Editor pending = context.getSharedPreferences("group_pending_pref", Context.MODE_PRIVATE).edit();
            for (AddressBook addressBook : addressBooks) {
                if (addressBook.getAccountName() != null && addressBook.getGroupModifiedDate() != null) {
                    pending.putString(addressBook.getAccountName(), addressBook.getGroupModifiedDate());
                }
            }
            pending.commit();
        }
    }

    private void insertMembership(String groupId, String contactId) {
        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        values.put("person", contactId);
        context.getContentResolver().insert(ContactsCloud.GroupsMembership.CONTENT_URI, values);
    }
}
