package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.conn.DvClient;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds files to an album (POST albums/{name}?token=) or a playlist (POST playlists/{name}?token=)
 * of the cloud, in the background; a file known only by its path goes with path= instead. isUpdated tells whether any file went in; the result holds
 * "updated_item_count".
 */
public class UpdatePlaylistsAlbumsAction extends FileAction {

    private static final String LOG_TAG = "UpdatePlaylistsAlbumsAction";
    private final DvClient client;
    private final Log log;
    private final String collectionName;
    private final boolean playlist;
    private final List<DescriptionItem> items;
    private boolean updated;

    public UpdatePlaylistsAlbumsAction(DvClient client, Log log, String collectionName, boolean playlist,
            List<DescriptionItem> items) {
        this.client = client;
        this.log = log;
        this.collectionName = collectionName;
        this.playlist = playlist;
        this.items = new ArrayList<DescriptionItem>(items);
    }

    public boolean isUpdated() {
        return updated;
    }

    @Override
    protected boolean perform(Bundle args) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int added = 0;
                String path = (playlist ? "playlists/" : "albums/") + Uri.encode(collectionName);
                for (DescriptionItem item : items) {
                    Map<String, String> query = new HashMap<String, String>();
                    if (item.getContentToken() != null) {
                        query.put("token", item.getContentToken());
                    } else {
                        query.put("path", item.getRepoPath());
                    }
                    try {
                        client.request("POST", path, query, null);
                        added++;
                    } catch (ModelException e) {
                        log.w(LOG_TAG, "adding %s to %s failed: %s", item.getFileName(), collectionName, e.getCode());
                        return added == 0 ? -1 : added;
                    }
                }
                return added;
            }

            @Override
            protected void onPostExecute(Integer added) {
                updated = added > 0;
                final Bundle counts = new Bundle();
                counts.putInt("updated_item_count", Math.max(0, added));
                if (added >= 0) {
                    succeeded(counts);
                } else {
                    failed();
                }
            }
        }.execute();
        return true;
    }
}
