/*
 * Resolves guids into recipients off the main thread, then adds them to the fragment. The
 * fragment's resolveRecipients, called with the byGuid flag, does the lookup in doInBackground.
 * onPostExecute, on the main thread, adds the results only if the fragment is still attached.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import com.bridato.syncdrive.android.model.gui.sendview.ContactData;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.util.Log;

import java.util.ArrayList;

class ShareMetaDataFragment$AddMultipleRecipientsTask extends AsyncTask {
    final /* synthetic */ ShareMetaDataFragment fragment;
    /**
     * Held unchanged for the single background call; a guid array of one is passed per suggestion
     * click.
     */
    private String[] guids;
    private boolean byGuid;

    public ShareMetaDataFragment$AddMultipleRecipientsTask(ShareMetaDataFragment shareMetaDataFragment, Log log, String[] guids, boolean byGuid) {
        super(log);
        this.fragment = shareMetaDataFragment;
        this.guids = guids;
        this.byGuid = byGuid;
    }

    protected Object doInBackground(Object[] params) {
        return this.fragment.resolveRecipients(this.guids, this.byGuid);
    }

    protected void onPostExecute(Object result) {
        ArrayList results = (ArrayList) result;
        // When the fragment is gone, even the base class's post-execute step is skipped.
        if (!this.fragment.isDetached() && this.fragment.getActivity() != null) {
            super.onPostExecute(results);
            if (results != null) {
                // Plain strings become new contact entries; stops at the first resolved contact
                ArrayList contacts = new ArrayList();
                // Example: ["a@x", "b@y", C] yields entries for a and b, and C is left out. [C,
                // "a@x"] yields no entries, so the whole list, string included, is passed as it
                // is.
                for (Object next : results) {
                    if (!(next instanceof String)) {
                        break;
                    }
                    ContactData contactData = new ContactData();
                    contactData.setAddress((String) next);
                    contacts.add(contactData);
                }
                if (contacts.size() > 0) {
                    this.fragment.addContacts(contacts);
                } else if (results != null && results.size() > 0) {
                    this.fragment.addContacts(results);
                }
            }
        }
    }
}
