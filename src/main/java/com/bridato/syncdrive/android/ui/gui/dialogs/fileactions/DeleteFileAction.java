package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.os.AsyncTask;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.conn.DvClient;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.minonia.util.Log;

import java.util.ArrayList;

/**
 * Deletes the files of the "description_container" argument from the cloud (DELETE content/{token})
 * in the background. The hash codes of the deleted items are kept, so that the music player drops
 * deleted songs; the result holds "updated_item_count". A failed deletion ends the action with an
 * error after the ones before it are done.
 */
public class DeleteFileAction extends FileAction {

    private static final String LOG_TAG = "DeleteFileAction";
    private final DvClient client;
    private final Log log;
    private final ArrayList<Integer> deletedHashCodes = new ArrayList<Integer>();

    DeleteFileAction(DvClient client, Log log) {
        this.client = client;
        this.log = log;
    }

    public ArrayList<Integer> getDeletedHashCodes() {
        return deletedHashCodes;
    }

    @Override
    protected boolean perform(Bundle args) {
        @SuppressWarnings("unchecked")
        final DescriptionContainer<DescriptionItem> container =
                (DescriptionContainer<DescriptionItem>) args.getSerializable("description_container");
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                if (container == null) {
                    return Boolean.TRUE;
                }
                for (DescriptionItem item : container.getResultList()) {
                    try {
                        client.request("DELETE", "content/" + item.getContentToken(), null, null);
                        deletedHashCodes.add(item.hashCode());
                    } catch (ModelException e) {
                        log.w(LOG_TAG, "delete of %s failed: %s", item.getFileName(), e.getCode());
                        return Boolean.FALSE;
                    }
                }
                return Boolean.TRUE;
            }

            @Override
            protected void onPostExecute(Boolean done) {
                final Bundle counts = new Bundle();
                counts.putInt("updated_item_count", deletedHashCodes.size());
                if (done) {
                    succeeded(counts);
                } else {
                    failed();
                }
            }
        }.execute();
        return true;
    }
}
