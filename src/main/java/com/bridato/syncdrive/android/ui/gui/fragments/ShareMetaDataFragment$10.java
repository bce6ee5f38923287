/*
 * Unshares one member when the confirmation dialog is accepted. It records the contact as the
 * fragment's selected contact, creates a new share task and runs it with unshare parameters built
 * from the fragment's share id.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.DialogInterface;

import com.bridato.syncdrive.android.model.gui.sendview.ContactData;
import com.bridato.syncdrive.android.model.share.ShareRequestParams;

class ShareMetaDataFragment$10 implements DialogInterface.OnClickListener {
    final /* synthetic */ ContactData contact;
    final /* synthetic */ ShareMetaDataFragment fragment;

    ShareMetaDataFragment$10(ShareMetaDataFragment shareMetaDataFragment, ContactData contactData) {
        this.fragment = shareMetaDataFragment;
        this.contact = contactData;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        this.fragment.mLog.debug("ShareMetaDataFragment", ">>>>>>>>>>>>>MemberUid-Unshare::%s", this.contact.getMemberUid());
        // The request takes an array of member uids; here it always holds exactly the one uid from
        // the captured contact.
        String[] memberUids = new String[]{this.contact.getMemberUid()};
        this.fragment.mSelectedContact = this.contact;
        // A new task is created on every click and stored in the fragment, replacing any earlier
        // reference in mShareTask.
        this.fragment.mShareTask = this.fragment.createShareTask();
        this.fragment.mShareTask.execute(new ShareRequestParams[]{ShareRequestParams.forUnshare(this.fragment.mShareId, memberUids)});
    }
}
