package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.conn.DvClient;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.GroupDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdatePlaylistsAlbumsAction;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Albums and playlists of the file lists: the album picker (a list of albums in picker mode, its
 * pick comes back as "picked_group" under request code 4), opening a picked album, and adding
 * files (by item or by path) to an album or playlist of the cloud.
 */
public class FragmentAlbumHelper {

    private final DvClient client;
    private final Log log;
    private final QueryLogicHelper queryLogicHelper;
    private final ApiConfigManager apiConfigManager;

    @Inject
    public FragmentAlbumHelper(DvClient client, Log log, QueryLogicHelper queryLogicHelper,
            ApiConfigManager apiConfigManager) {
        this.client = client;
        this.log = log;
        this.queryLogicHelper = queryLogicHelper;
        this.apiConfigManager = apiConfigManager;
    }

    /** The repository that new albums of the listing go to. */
    public String getTargetRepository(ListQueryDto query) {
        String repo = query == null ? null : query.getRepoName();
        return repo != null ? repo : apiConfigManager.getRepositoryName();
    }

    /** In an album picker: hands the tapped album back to the screen that asked for it. */
    public void pickAlbum(GroupDescriptionItem album, Activity activity) {
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("picked_group", album));
        activity.finish();
    }

    /** Opens the albums of the list's kind in picker mode; for sharing, the pick is shared. */
    public void showAlbumPicker(Fragment fragment, ShareOptionsHelper shareOptionsHelper) {
        Intent intent = new Intent(fragment.getActivity(), GridActivity.class);
        String albumType = queryLogicHelper.getAlbumType(fragment.getArguments() == null ? null
                : listQuery(fragment), null);
        intent.putExtra("adapter_type", albumType);
        intent.putExtra("is_picker", true);
        intent.putExtra("is_picker_for_sharing", shareOptionsHelper != null);
        fragment.startActivityForResult(intent, 4);
    }

    /**
     * An album was picked: a picker screen hands it on to its own caller; any other screen opens
     * the album's files.
     */
    public void onAlbumPicked(int requestCode, int resultCode, Intent data, boolean isPicker, String typeOfItem,
            Fragment fragment) {
        GroupDescriptionItem album = queryLogicHelper.getPickedGroup(data);
        Activity activity = fragment.getActivity();
        if (album == null || activity == null) {
            return;
        }
        if (isPicker) {
            activity.setResult(resultCode, data);
            activity.finish();
            return;
        }
        String type = album.getTypeOfItem() != null ? album.getTypeOfItem() : typeOfItem;
        Intent intent = new Intent(activity, GridActivity.class);
        intent.putExtra("adapter_type", albumListingType(type));
        intent.putExtra("collection_name", album.getTitle());
        intent.putExtra("name", album.getTitle());
        activity.startActivity(intent);
    }

    /** The album action of the action menu: picks the album to add the selection to. */
    public boolean handleAlbumAction(ListQueryDto query, DescriptionItem item, String title, Fragment fragment) {
        showAlbumPicker(fragment, null);
        return false;
    }

    public void addItemsToAlbum(ListQueryDto query, int mode, ArrayList<DescriptionItem> items,
            GroupDescriptionItem album, FileActionListener listener) {
        boolean playlist = "PLAYLISTS".equals(queryLogicHelper.getAlbumType(query, items));
        new UpdatePlaylistsAlbumsAction(client, log, album.getTitle(), playlist, items).execute(null, listener);
    }

    public void addPathsToAlbum(ListQueryDto query, String[] paths, GroupDescriptionItem album,
            FileActionListener listener) {
        if (album == null) {
            return;
        }
        List<DescriptionItem> items = new ArrayList<DescriptionItem>();
        for (String path : paths) {
            DescriptionItem item = new DescriptionItem();
            int cut = path.lastIndexOf('/');
            item.setParentPath(cut <= 0 ? "/" : path.substring(0, cut));
            item.setFileName(path.substring(cut + 1));
            items.add(item);
        }
        boolean playlist = "PLAYLISTS".equals(queryLogicHelper.getAlbumType(query, items));
        new UpdatePlaylistsAlbumsAction(client, log, album.getTitle(), playlist, items).execute(null, listener);
    }

    private static String albumListingType(String albumType) {
        if (albumType != null && albumType.startsWith("GALLERY")) {
            return "GALLERY_WITH_SPECIFIC_ALBUM";
        } else if ("COLLECTIONS".equals(albumType) || (albumType != null && albumType.startsWith("MOVIE"))) {
            return "MOVIES_WITH_SPECIFIC_COLLECTION";
        } else if ("PLAYLISTS".equals(albumType) || (albumType != null && albumType.startsWith("SONG"))) {
            return "SONG_WITH_SPECIFIC_PLAYLIST";
        }
        return "PICTURES_WITH_SPECIFIC_ALBUM";
    }

    private static ListQueryDto listQuery(Fragment fragment) {
        ListQueryDto query = new ListQueryDto();
        query.setTypeOfItem(fragment.getArguments().getString("adapter_type"));
        return query;
    }
}
