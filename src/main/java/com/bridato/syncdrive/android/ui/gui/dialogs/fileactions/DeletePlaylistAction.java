package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.conn.DvClient;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;

import java.util.ArrayList;

/**
 * Deletes albums or playlists (their names in "collection_names") from the cloud, after the user
 * confirms the "message" argument; the files in them stay. Runs in the background; the result
 * holds "updated_item_count".
 */
public class DeletePlaylistAction extends FileAction {

    private static final String LOG_TAG = "DeletePlaylistAction";
    private final Activity activity;
    private final DvClient client;
    private final Log log;

    DeletePlaylistAction(Activity activity, DvClient client, Log log) {
        this.activity = activity;
        this.client = client;
        this.log = log;
    }

    @Override
    protected boolean perform(Bundle args) {
        final ArrayList<String> names = args.getStringArrayList("collection_names");
        if (names == null || names.isEmpty()) {
            return false;
        }
        new AlertDialog.Builder(activity).setMessage(args.getString("message"))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete(names);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
        return true;
    }

    private void delete(final ArrayList<String> names) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                for (String name : names) {
                    try {
                        client.request("DELETE", "albums/" + Uri.encode(name), null, null);
                    } catch (ModelException e) {
                        log.w(LOG_TAG, "delete of %s failed: %s", name, e.getCode());
                        return Boolean.FALSE;
                    }
                }
                return Boolean.TRUE;
            }

            @Override
            protected void onPostExecute(Boolean done) {
                final Bundle counts = new Bundle();
                counts.putInt("updated_item_count", done ? names.size() : 0);
                if (done) {
                    succeeded(counts);
                } else {
                    failed();
                }
            }
        }.execute();
    }
}
