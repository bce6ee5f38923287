/*
 * Adds a contact to the fragment, choosing the source by the item's runtime type.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import com.bridato.syncdrive.android.model.gui.sendview.ContactData;

class ShareMetaDataFragment$12 implements Runnable {
    final /* synthetic */ Object item;
    final /* synthetic */ ContactData contact;
    final /* synthetic */ ShareMetaDataFragment fragment;

    ShareMetaDataFragment$12(ShareMetaDataFragment shareMetaDataFragment, Object obj, ContactData contactData) {
        this.fragment = shareMetaDataFragment;
        this.item = obj;
        this.contact = contactData;
    }

    public void run() {
        // A String item means the separately captured contact is the one to add. A null item, or
        // one of any other type, matches neither branch and adds nothing.
        if (this.item instanceof String) {
            this.fragment.addContact(this.contact);
        } else if (this.item instanceof ContactData) {
            this.fragment.addContact(this.item);
        }
    }
}
