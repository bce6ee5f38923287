package com.bridato.syncdrive.android.model.datalayer.api.dvext.user;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.conn.DvClient;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Puts files of the cloud file store into albums and playlists (POST albums/{name} or
 * playlists/{name} with the file's content token); a new name makes a new one.
 */
public class PlaylistManager {

    private final DvClient client;

    @Inject
    public PlaylistManager(DvClient client) {
        this.client = client;
    }

    public void addToAlbum(String album, List<DescriptionItem> items) throws ModelException {
        add("albums/" + album, items);
    }

    public void addToPlaylist(String playlist, List<DescriptionItem> items) throws ModelException {
        add("playlists/" + playlist, items);
    }

    private void add(String path, List<DescriptionItem> items) throws ModelException {
        for (DescriptionItem item : items) {
            client.request("POST", path, Collections.singletonMap("token", item.getContentToken()), new byte[0]);
        }
    }
}
