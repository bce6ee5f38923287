package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;

import com.bridato.syncdrive.android.model.datalayer.conn.DvClient;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.minonia.util.Log;

import java.util.List;

import javax.inject.Inject;

/** Makes the action that adds files to the favourites or takes them out. */
public class FavoriteFileActionFactory {

    private final DvClient client;
    private final Log log;

    @Inject
    public FavoriteFileActionFactory(DvClient client, Log log) {
        this.client = client;
        this.log = log;
    }

    public FavoriteFileAction create(Activity activity, List<DescriptionItem> items, boolean addToFavorites) {
        return new FavoriteFileAction(client, log, items, addToFavorites);
    }
}
