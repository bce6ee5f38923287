package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.cs.dto.User;
import com.bridato.syncdrive.android.model.datalayer.api.cs.ShareManager;
import com.bridato.syncdrive.android.model.gui.description.dto.ShareDescriptionItem;
import com.bridato.syncdrive.android.model.gui.sendview.ContactData;
import com.bridato.syncdrive.android.model.gui.sendview.GroupData;
import com.bridato.syncdrive.android.model.gui.sendview.NativeContactData;
import com.bridato.syncdrive.android.model.share.ShareRequestParams;
import com.bridato.syncdrive.android.model.share.ShareRequestTask;
import com.bridato.syncdrive.android.model.share.ShareResultHandler;
import com.bridato.syncdrive.android.model.util.ContactsWrapper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.GroupsContactsListActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;
import com.bridato.syncdrive.android.ui.util.ShareOptionsHelper;
import com.squareup.picasso.Picasso;
import com.torsavio.android.sync.provider.ContactsCloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Composes a share, or edits the members of an existing one (argument "share_uid"): the
 * recipients are typed or picked from the cloud contacts (or the phone's, in native mode) and their
 * groups (the recipients picker), the
 * files come from the pickers, and the message goes with them. Send refuses an empty recipient
 * list. A member of an existing share can be sent the share again, be removed, or be viewed.
 */
public class ShareMetaDataFragment extends AbstractBaseFragment {

    /** Columns that the recipient suggestions read from the cloud contacts. */
    static final String[] PROJECTION = new String[]{"_id", "guid", "display_name", "photo_uri", "wsgid"};
    static final String EMAIL_MIME_TYPE = "vnd.vcast.cursor.item/email_v2";

    @Inject
    ContactsWrapper mContactsWrapper;
    @Inject
    NativeContactsHelper mNativeContactsHelper;
    @Inject
    DialogFactory mDialogFactory;
    @Inject
    ShareOptionsHelper mShareOptionsHelper;
    @Inject
    ShareManager mShareManager;
    @Inject
    ShareResultHandler mShareResultHandler;

    AutoCompleteTextView mRecipientInput;
    EditText mMessageInput;
    private LinearLayout mRecipientsView;

    /** Suggestions come from the phone's address book instead of the cloud contacts. */
    boolean mNativeContactsMode = false;
    /** The phone numbers and e-mail addresses of the contact being added. */
    List<String> mPhoneEmailList = new ArrayList<String>();
    /** The guids of the suggestions on screen, in suggestion order. */
    ArrayList<String> mRecipientGuids = new ArrayList<String>();
    String mPhotoBaseUrl = "";
    Picasso mImageLoader;
    Dialog mPrecheckDialog;
    ContactData mSelectedContact;
    ShareRequestTask mShareTask;
    String mShareId;

    /** The recipients: ContactData, and GroupData for the groups picked. */
    private final List<Object> mRecipients = new ArrayList<Object>();
    private final List<String> mSharedPaths = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mShareId = args.getString("share_uid");
            mNativeContactsMode = args.getBoolean("native_contacts_mode", false);
            String base = args.getString("photo_base_url");
            if (base != null) {
                mPhotoBaseUrl = base;
            }
            String[] paths = args.getStringArray("repos_path");
            if (paths != null) {
                Collections.addAll(mSharedPaths, paths);
            }
        }
        mImageLoader = Picasso.with(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_meta_data, container, false);
        mRecipientInput = (AutoCompleteTextView) view.findViewById(R.id.share_recipient_input);
        mMessageInput = (EditText) view.findViewById(R.id.share_message_input);
        mRecipientsView = (LinearLayout) view.findViewById(R.id.share_recipients);
        if (!mNativeContactsMode) {
            mRecipientInput.setAdapter(new ShareMetaDataFragment$ContactListAdapter(this, getActivity(), null));
        }
        mRecipientInput.setOnItemClickListener(new ShareMetaDataFragment$3(this));
        mRecipientInput.addTextChangedListener(new ShareMetaDataFragment$2(this));
        mRecipientInput.setOnEditorActionListener(new ShareMetaDataFragment$1(this));
        view.findViewById(R.id.share_add_files).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileSourceDialog();
            }
        });
        view.findViewById(R.id.share_add_recipients).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GroupsContactsListActivity.class);
                intent.putExtra("select_recipients", true);
                startActivityForResult(intent, 8);
            }
        });
        view.findViewById(R.id.share_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        refreshRecipients();
        if (mShareId != null && savedInstanceState == null) {
            loadMembers();
        }
        return view;
    }

    /** Shows the members of the share being edited; their e-mail addresses, or else phone numbers, are their member uids. */
    private void loadMembers() {
        new android.os.AsyncTask<Void, Void, ShareDescriptionItem>() {
            @Override
            protected ShareDescriptionItem doInBackground(Void... params) {
                try {
                    return mShareManager.getShare2(mShareId);
                } catch (ModelException e) {
                    mLog.w("ShareMetaDataFragment", "loading the share failed: %s", e.getCode());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ShareDescriptionItem share) {
                if (share == null || getActivity() == null) {
                    return;
                }
                for (User member : share.getMembers()) {
                    ContactData contact = new ContactData();
                    contact.setAddress(member.getEmail() != null ? member.getEmail() : member.getPhoneNumber());
                    contact.setDisplayName(member.getName() != null ? member.getName() : contact.getName());
                    contact.setMemberUid(member.getEmail() != null ? member.getEmail() : member.getPhoneNumber());
                    addContact(contact);
                }
            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == android.app.Activity.RESULT_OK && data != null
                && data.hasExtra("share_group_recipient_ids")) {
            addGroups(data.getStringArrayExtra("share_group_recipient_ids"));
        } else if (resultCode == android.app.Activity.RESULT_OK && data != null) {
            String[] paths = data.getStringArrayExtra("repos_path");
            if (paths != null) {
                Collections.addAll(mSharedPaths, paths);
            } else if (data.getData() != null) {
                mSharedPaths.add(data.getData().toString());
            }
        }
    }

    // ---- recipients ----

    /** Adds typed text: an address at once, a name through the cloud contacts. */
    final void addRecipientFromText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String value = text.trim();
        if (Patterns.EMAIL_ADDRESS.matcher(value).matches() || Patterns.PHONE.matcher(value).matches()) {
            ContactData contact = new ContactData();
            contact.setAddress(value);
            addContact(contact);
        } else {
            new ShareMetaDataFragment$AddMultipleRecipientsTask(this, mLog, new String[]{value}, false).execute(new Void[0]);
        }
        resetRecipientInput();
    }

    final void resetRecipientInput() {
        if (mRecipientInput != null && mRecipientInput.getText().length() > 0) {
            mRecipientInput.setText("");
        }
    }

    /**
     * The recipients for the keys: with byGuid the cloud contacts of those guids, else the typed
     * texts themselves.
     */
    final ArrayList<Object> resolveRecipients(String[] keys, boolean byGuid) {
        ArrayList<Object> results = new ArrayList<Object>();
        if (keys == null) {
            return results;
        }
        if (!byGuid) {
            Collections.addAll(results, (Object[]) keys);
            return results;
        }
        for (String guid : keys) {
            ContactData contact = findContact("guid = ?", guid);
            if (contact != null) {
                results.add(contact);
            }
        }
        return results;
    }

    /** The cloud contact that the selection finds, with its first e-mail address; null when none. */
    private ContactData findContact(String selection, String arg) {
        Cursor cursor = getActivity() == null ? null : getActivity().getContentResolver().query(
                ContactsCloud.Contacts.CONTENT_URI, PROJECTION, selection, new String[]{arg}, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                ContactData contact = new ContactData();
                contact.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
                contact.setName(cursor.getString(cursor.getColumnIndex("display_name")));
                contact.setDisplayName(contact.getName());
                contact.setWsgId(cursor.getString(cursor.getColumnIndex("wsgid")));
                contact.setPictureUri(cursor.getString(cursor.getColumnIndex("photo_uri")));
                contact.setContactId(cursor.getString(cursor.getColumnIndex("_id")));
                contact.setAddress(findAddress(contact.getContactId()));
                return contact;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds the groups of these WSG ids, as the group picker hands them back, each with its members
     * from the cloud contacts.
     */
    private void addGroups(final String[] wsgIds) {
        new android.os.AsyncTask<Void, Void, List<GroupData>>() {
            @Override
            protected List<GroupData> doInBackground(Void... params) {
                List<GroupData> groups = new ArrayList<GroupData>();
                for (String wsgId : wsgIds) {
                    GroupData group = findGroup(wsgId);
                    if (group != null) {
                        groups.add(group);
                    }
                }
                return groups;
            }

            @Override
            protected void onPostExecute(List<GroupData> groups) {
                if (getActivity() != null) {
                    addContacts(groups);
                }
            }
        }.execute();
    }

    /** The group of this WSG id: its title, its guid (the WSG id when it has none) and its members. */
    private GroupData findGroup(String wsgId) {
        if (getActivity() == null) {
            return null;
        }
        Cursor cursor = getActivity().getContentResolver().query(ContactsCloud.Groups.CONTENT_URI,
                new String[]{"title", "guid"}, "wsgid = ?", new String[]{wsgId}, null);
        if (cursor == null) {
            return null;
        }
        GroupData group = new GroupData();
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            group.setGroupGuid(cursor.isNull(1) ? wsgId : cursor.getString(1));
            group.setGroupName(cursor.getString(0));
        } finally {
            cursor.close();
        }
        cursor = getActivity().getContentResolver().query(ContactsCloud.GroupsMembership.CONTENT_URI,
                new String[]{"person"}, "group_id = ?", new String[]{wsgId}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ContactData contact = findContact("wsgid = ?", cursor.getString(0));
                    if (contact != null) {
                        group.getContactDataList().add(contact);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return group;
    }

    /** The cloud contact's first e-mail address, or null when it has none. */
    private String findAddress(String contactId) {
        Cursor cursor = getActivity().getContentResolver().query(ContactsCloud.Data.CONTENT_URI,
                new String[]{"data1"}, "contact_id = ? AND mimetype = ?", new String[]{contactId, EMAIL_MIME_TYPE},
                null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    final NativeContactData createNativeContactData(String name, String contactId, String lookupKey,
            List<String> phones, List<String> emails) {
        NativeContactData contact = new NativeContactData();
        contact.setName(name);
        contact.setDisplayName(name);
        contact.setContactId(contactId);
        contact.setLookupKey(lookupKey);
        contact.getPhoneNumbers().addAll(phones);
        contact.getEmails().addAll(emails);
        mPhoneEmailList = new ArrayList<String>(phones);
        mPhoneEmailList.addAll(emails);
        return contact;
    }

    /** Lets the user pick which number or address of a contact to send to. */
    final void showContactSelectionDialog(ContactData contact, List contacts) {
        if (contact instanceof NativeContactData) {
            NativeContactData nativeContact = (NativeContactData) contact;
            mPhoneEmailList = new ArrayList<String>(nativeContact.getPhoneNumbers());
            mPhoneEmailList.addAll(nativeContact.getEmails());
        }
        if (mPhoneEmailList.isEmpty()) {
            return;
        }
        if (mPhoneEmailList.size() == 1) {
            addRecipient(0, contact);
            return;
        }
        SelectionDialog dialog = new SelectionDialog(getActivity(), mLog);
        int[] values = new int[mPhoneEmailList.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = i;
        }
        dialog.setItems(mPhoneEmailList.toArray(new String[0]), values, -1);
        dialog.setOnItemSelectionListener(new ShareMetaDataFragment$4(this, contact, contacts));
        dialog.show();
    }

    /** Adds the contact with number or address index of mPhoneEmailList. */
    final void addRecipient(int index, ContactData contact) {
        if (index >= 0 && index < mPhoneEmailList.size()) {
            contact.setAddress(mPhoneEmailList.get(index));
        }
        addContact(contact);
    }

    final void addContact(Object item) {
        if (item instanceof ContactData) {
            addContact((ContactData) item);
        } else if (item instanceof GroupData) {
            for (Object existing : mRecipients) {
                if (existing instanceof GroupData
                        && ((GroupData) existing).getGroupGuid().equals(((GroupData) item).getGroupGuid())) {
                    return;
                }
            }
            mRecipients.add(item);
            refreshRecipients();
        }
    }

    final void addContact(ContactData contact) {
        for (Object existing : mRecipients) {
            if (existing instanceof ContactData && sameRecipient((ContactData) existing, contact)) {
                return;
            }
        }
        mRecipients.add(contact);
        refreshRecipients();
    }

    final void addContacts(List contacts) {
        for (Object contact : contacts) {
            addContact(contact);
        }
    }

    private static boolean sameRecipient(ContactData a, ContactData b) {
        if (a.getGuid() != null && a.getGuid().equals(b.getGuid())) {
            return true;
        }
        String addressA = a.getEmail() != null ? a.getEmail() : a.getPhoneNumber();
        String addressB = b.getEmail() != null ? b.getEmail() : b.getPhoneNumber();
        return addressA != null && addressA.equals(addressB);
    }

    private void refreshRecipients() {
        if (mRecipientsView == null || getActivity() == null) {
            return;
        }
        mRecipientsView.removeAllViews();
        for (int i = 0; i < mRecipients.size(); i++) {
            final Object recipient = mRecipients.get(i);
            final int position = i;
            TextView chip = new TextView(getActivity());
            if (recipient instanceof GroupData) {
                chip.setText(((GroupData) recipient).getGroupName());
            } else {
                ContactData contact = (ContactData) recipient;
                chip.setText(contact.getDisplayName() != null ? contact.getDisplayName()
                        : contact.getEmail() != null ? contact.getEmail() : contact.getPhoneNumber());
            }
            chip.setPadding(8, 8, 8, 8);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRecipientClicked(recipient, position);
                }
            });
            mRecipientsView.addView(chip);
        }
    }

    /** A member of an existing share gets its options; a new recipient is taken off the list. */
    private void onRecipientClicked(Object recipient, int position) {
        if (mShareId == null || !(recipient instanceof ContactData)
                || ((ContactData) recipient).getMemberUid() == null) {
            mRecipients.remove(recipient);
            refreshRecipients();
            return;
        }
        ContactData contact = (ContactData) recipient;
        SelectionDialog dialog = new SelectionDialog(getActivity(), mLog);
        dialog.setItems(new String[]{getString(R.string.share_resend), getString(R.string.share_unshare),
                getString(R.string.share_view_contact)}, new int[]{0, 1, 2}, -1);
        dialog.setOnItemSelectionListener(new ShareMetaDataFragment$9(this, dialog, contact, position));
        dialog.show();
    }

    final void showUnshareConfirmation(ContactData contact, int position) {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.share_unshare_confirm, contact.getDisplayName()))
                .setPositiveButton(R.string.share_unshare, new ShareMetaDataFragment$10(this, contact))
                .setNegativeButton(R.string.delete_confirm_cancel, null)
                .show();
    }

    // ---- files ----

    private void showFileSourceDialog() {
        SelectionDialog dialog = new SelectionDialog(getActivity(), mLog);
        dialog.setItems(getResources().getStringArray(R.array.share_file_sources), new int[]{1, 2, 3, 4, 5, 6}, -1);
        dialog.setOnItemSelectionListener(new ShareMetaDataFragment$6(this));
        dialog.show();
    }

    final void launchGalleryPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        startActivityForResult(intent, 6);
    }

    final void launchFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, 7);
    }

    // ---- sending ----

    final ShareRequestTask createShareTask() {
        return new ShareMetaDataFragment$5(this, mLog, mShareManager, mShareResultHandler);
    }

    /** Sends the share, or adds the new recipients and files to the share being edited; an empty recipient list is refused. */
    final void send() {
        if (mRecipients.isEmpty()) {
            Toast.makeText(getActivity(), R.string.share_no_recipients, Toast.LENGTH_LONG).show();
            return;
        }
        String message = mMessageInput == null ? "" : mMessageInput.getText().toString();
        Toast.makeText(getActivity(), R.string.share_sending, Toast.LENGTH_SHORT).show();
        mShareTask = createShareTask();
        if (mShareId != null) {
            ArrayList<Object> added = new ArrayList<Object>();
            for (Object recipient : mRecipients) {
                if (!(recipient instanceof ContactData) || ((ContactData) recipient).getMemberUid() == null) {
                    added.add(recipient);
                }
            }
            mShareTask.execute(new ShareRequestParams[]{ShareRequestParams.forEdit(mShareId,
                    mSharedPaths.toArray(new String[0]), added)});
            return;
        }
        mShareTask.execute(new ShareRequestParams[]{ShareRequestParams.forNewShare(
                mSharedPaths.toArray(new String[0]), new ArrayList<Object>(mRecipients), message)});
    }
}
