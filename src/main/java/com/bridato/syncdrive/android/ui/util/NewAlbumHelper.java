package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.datalayer.conn.DvClient;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.PickerGridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PickerSongsActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdatePlaylistsAlbumsAction;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a new album or playlist: the "new album" row of the lists, the dialog that asks its name,
 * the picker of the files to put in (request code 8), and the upload of the picked paths into it.
 */
public class NewAlbumHelper {

    private final Activity activity;
    private final NewAlbumHelperFactory factory;
    private final DvClient client;
    private final Log log;

    NewAlbumHelper(Activity activity, NewAlbumHelperFactory factory, DvClient client, Log log) {
        this.activity = activity;
        this.factory = factory;
        this.client = client;
        this.log = log;
    }

    public View createGridHeader(GridView gridView, LayoutInflater inflater, int titleRes) {
        return createListHeader(inflater, titleRes);
    }

    public View createListHeader(LayoutInflater inflater, int titleRes) {
        TextView row = new TextView(inflater.getContext());
        row.setPadding(16, 16, 16, 16);
        row.setText(titleRes);
        return row;
    }

    /**
     * Asks the new album's name, then opens the picker of its files: songs for a playlist,
     * pictures otherwise.
     */
    public void showNewAlbumDialog(List<DescriptionItem> items, String repository, final String albumType,
            boolean isPicker, boolean pictureAlbum) {
        final EditText name = new EditText(activity);
        name.setHint(R.string.new_album_hint);
        new AlertDialog.Builder(activity).setTitle(pictureAlbum ? R.string.ed : R.string.ee).setView(name)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String albumName = name.getText().toString().trim();
                        if (albumName.length() == 0) {
                            return;
                        }
                        factory.setPendingAlbum(albumName, albumType);
                        if ("PLAYLISTS".equals(albumType)) {
                            PickerSongsActivity.start(activity, albumName);
                        } else {
                            PickerGridActivity.startForAlbum(activity, albumName);
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Puts the picked paths into the album named by albumTarget, or into the album or playlist
     * just named.
     */
    public void createAlbum(String[] paths, String albumTarget, int itemCount, FileActionListener listener,
            boolean pictureAlbum) {
        boolean pendingPlaylist = "PLAYLISTS".equals(factory.getPendingAlbumType());
        String albumName = albumTarget != null ? albumTarget : factory.takePendingAlbumName();
        pictureAlbum = albumTarget != null ? pictureAlbum : !pendingPlaylist;
        if (paths == null || albumName == null) {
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
        log.d("NewAlbumHelper", "new album %s with %d files", albumName, items.size());
        new UpdatePlaylistsAlbumsAction(client, log, albumName, !pictureAlbum, items).execute(null, listener);
    }
}
