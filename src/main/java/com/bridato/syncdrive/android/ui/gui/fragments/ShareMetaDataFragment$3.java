package com.bridato.syncdrive.android.ui.gui.fragments;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.bridato.syncdrive.android.model.gui.sendview.NativeContactData;

class ShareMetaDataFragment$3 implements AdapterView.OnItemClickListener {
    final /* synthetic */ ShareMetaDataFragment fragment;

    ShareMetaDataFragment$3(ShareMetaDataFragment shareMetaDataFragment) {
        this.fragment = shareMetaDataFragment;
    }

    /**
     * Clears the query once the choice is read, so the typed text doesn't stay in the field
     * (clearing filters the suggestions again, which replaces their cursor and guids). Any exception
     * from a bad row is printed rather than thrown out of the listener.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            if (this.fragment.mNativeContactsMode) {
                try {
                    Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
                    String contactId = cursor.getString(cursor.getColumnIndexOrThrow(this.fragment.mContactsWrapper.getIdColumn()));
                    String contactName = cursor.getString(cursor.getColumnIndexOrThrow(this.fragment.mContactsWrapper.getDisplayNameColumn()));
                    String data = cursor.getString(cursor.getColumnIndex("data"));
                    String lookupKey = this.fragment.mNativeContactsHelper.getLookupKey(cursor);
                    this.fragment.mLog.debug("ShareMetaDataFragment", "onItemClick(), position: %d, contactId: %s, contactName: %s, data: %s", Integer.valueOf(position), contactId, contactName, data);
                    NativeContactData contactData = this.fragment.createNativeContactData(contactName, contactId, lookupKey, this.fragment.mNativeContactsHelper.getPhoneNumbers(this.fragment.getActivity().getBaseContext(), contactId), this.fragment.mNativeContactsHelper.getEmails(this.fragment.getActivity().getBaseContext(), contactId));
                    // Takes the phone or email entry equal to the row's data, else the first one that
                    // ends with it. endsWith lets an entry with extra leading text still match.
                    int matchIndex = -1;
                    for (int index = 0; index < this.fragment.mPhoneEmailList.size(); index++) {
                        String entry = this.fragment.mPhoneEmailList.get(index);
                        if (entry.equals(data)) {
                            matchIndex = index;
                            break;
                        }
                        if (matchIndex == -1 && entry.endsWith(data)) {
                            matchIndex = index;
                        }
                    }
                    // A match is added directly at its index. With no match, the user chooses from
                    // a dialog, and no queue of further contacts is passed.
                    if (matchIndex != -1) {
                        this.fragment.addRecipient(matchIndex, contactData);
                        return;
                    }
                    this.fragment.mLog.debug("ShareMetaDataFragment", "onItemClick(), can't find %s data in mPhoneEmailList: %s", data, this.fragment.mPhoneEmailList);
                    this.fragment.showContactSelectionDialog(contactData, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (this.fragment.mRecipientGuids != null && this.fragment.mRecipientGuids.size() > 0) {
                new ShareMetaDataFragment$AddMultipleRecipientsTask(this.fragment, this.fragment.mLog, new String[]{this.fragment.mRecipientGuids.get(position)}, true).execute(new Void[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.fragment.mRecipientInput.setText("");
            this.fragment.resetRecipientInput();
        }
    }
}
