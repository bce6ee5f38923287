package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.os.AsyncTask;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.conn.DvClient;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the items to the favourites of the cloud (PUT favorites/{token}) or takes them out (DELETE),
 * in the background; items that are already as wanted are left alone. The result holds
 * "updated_item_count".
 */
public class FavoriteFileAction extends FileAction {

    private static final String LOG_TAG = "FavoriteFileAction";
    private final DvClient client;
    private final Log log;
    private final List<DescriptionItem> items;
    private final boolean addToFavorites;

    FavoriteFileAction(DvClient client, Log log, List<DescriptionItem> items, boolean addToFavorites) {
        this.client = client;
        this.log = log;
        this.items = new ArrayList<DescriptionItem>(items);
        this.addToFavorites = addToFavorites;
    }

    /** The message for a selection that already is as wanted. */
    public int getNoChangeMessage(boolean add) {
        return add ? R.string.favorites_nothing_to_add : R.string.favorites_nothing_to_remove;
    }

    @Override
    protected boolean perform(Bundle args) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int changed = 0;
                for (DescriptionItem item : items) {
                    if (item.isFavorite() == addToFavorites) {
                        continue;
                    }
                    try {
                        client.request(addToFavorites ? "PUT" : "DELETE", "favorites/" + item.getContentToken(),
                                null, null);
                        item.setFavorite(addToFavorites);
                        changed++;
                    } catch (ModelException e) {
                        log.w(LOG_TAG, "favorite of %s failed: %s", item.getFileName(), e.getCode());
                        return -1;
                    }
                }
                return changed;
            }

            @Override
            protected void onPostExecute(Integer changed) {
                final Bundle counts = new Bundle();
                counts.putInt("updated_item_count", Math.max(0, changed));
                if (changed >= 0) {
                    succeeded(counts);
                } else {
                    failed();
                }
            }
        }.execute();
        return true;
    }
}
