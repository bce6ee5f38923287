/*
 * Handles the action dialog for one share member at a given list position. The chosen row's text
 * is compared with three localized strings: resend, unshare and view contact. Resend starts a new
 * share task with resend parameters. Unshare defers to the fragment's confirmation dialog. View
 * contact opens the contact card activity for the contact's guid.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.Intent;

import com.bridato.syncdrive.android.model.gui.sendview.ContactData;
import com.bridato.syncdrive.android.model.share.ShareRequestParams;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog$OnItemSelectionListener;
import com.bridato.syncdrive.android.ui.nab.ContactCardActivity;

class ShareMetaDataFragment$9 implements SelectionDialog$OnItemSelectionListener {
    final /* synthetic */ SelectionDialog dialog;
    final /* synthetic */ ContactData contact;
    final /* synthetic */ int position;
    final /* synthetic */ ShareMetaDataFragment fragment;

    ShareMetaDataFragment$9(ShareMetaDataFragment shareMetaDataFragment, SelectionDialog selectionDialog, ContactData contactData, int position) {
        this.fragment = shareMetaDataFragment;
        this.dialog = selectionDialog;
        this.contact = contactData;
        this.position = position;
    }

    public final void onItemSelected(int value) {
        // Rows are matched by their displayed text, so the dialog's items must come from these
        // same string resources. A row that matches none of them does nothing.
        if (this.dialog.getItem(value).equals(this.fragment.getString(R.string.share_resend))) {
            this.fragment.mLog.debug("ShareMetaDataFragment", ">>>>>>>>>>>>>MemberUid-Resend::%s", this.contact.getMemberUid());
            String[] memberUids = new String[]{this.contact.getMemberUid()};
            this.fragment.mShareTask = this.fragment.createShareTask();
            // The message field is read at selection time, so whatever text is in it now is sent
            // with the resend.
            this.fragment.mShareTask.execute(new ShareRequestParams[]{ShareRequestParams.forResend(this.fragment.mShareId, memberUids, this.fragment.mMessageInput.getText().toString())});
        } else if (this.dialog.getItem(value).equals(this.fragment.getString(R.string.share_unshare))) {
            // The position is passed on unchanged; only the confirmation step uses it.
            this.fragment.showUnshareConfirmation(this.contact, this.position);
        } else if (this.dialog.getItem(value).equals(this.fragment.getString(R.string.share_view_contact))) {
            Intent intent = new Intent(this.fragment.getSherlockActivity(), ContactCardActivity.class);
            // The card activity receives only the contact's guid, under the "shared_contact_guid"
            // extra key.
            intent.putExtra("shared_contact_guid", this.contact.getGuid());
            this.fragment.startActivity(intent);
        }
    }

    /**
     * Closing the dialog without a choice takes no action.
     */
    public final void onNothingSelected() {
    }
}
