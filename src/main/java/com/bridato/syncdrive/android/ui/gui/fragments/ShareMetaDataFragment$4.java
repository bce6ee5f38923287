/*
 * Handles a dialog listing one contact's addresses, within a queue of contacts offered one at a
 * time. Picking an entry adds the contact with that entry's index. Dismissing without a choice
 * moves on to the next contact in the same list.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import com.bridato.syncdrive.android.model.gui.sendview.ContactData;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog$OnItemSelectionListener;

import java.util.List;

class ShareMetaDataFragment$4 implements SelectionDialog$OnItemSelectionListener {
    final /* synthetic */ ContactData contact;
    final /* synthetic */ List contacts;
    final /* synthetic */ ShareMetaDataFragment fragment;

    ShareMetaDataFragment$4(ShareMetaDataFragment shareMetaDataFragment, ContactData contactData, List contacts) {
        this.fragment = shareMetaDataFragment;
        this.contact = contactData;
        this.contacts = contacts;
    }

    public final void onItemSelected(int value) {
        this.fragment.addRecipient(value, this.contact);
    }

    public final void onNothingSelected() {
        // Assumes the list's head is the contact just shown; the list is changed in place and
        // handed on to the next dialog. Example: [A, B] → dismiss → [B] and B's dialog opens →
        // dismiss → [] and nothing more opens.
        if (this.contacts != null && this.contacts.size() > 0) {
            this.contacts.remove(0);
            if (this.contacts.size() > 0) {
                this.fragment.showContactSelectionDialog((ContactData) this.contacts.get(0), this.contacts);
            }
        }
    }
}
