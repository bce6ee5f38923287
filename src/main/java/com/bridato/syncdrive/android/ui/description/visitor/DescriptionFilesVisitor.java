package com.bridato.syncdrive.android.ui.description.visitor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.FolderDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.GroupDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.PictureAlbumsDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.GalleryAlbumsDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.RepositoryDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.ShareDescriptionItem;
import com.bridato.syncdrive.android.model.transport.AdHocDownloader;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.DescriptionItemAdapter;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ListActivity;

import java.io.File;

/**
 * Opens an item of a data list: a repository or folder opens its file list, an album or
 * collection its items, and a file its viewer (a cloud file once it is in the file cache).
 */
public class DescriptionFilesVisitor {

    private final PagingActivity screen;
    private final int mode;
    private final byte itemType;
    private final DescriptionItemAdapter adapter;
    private String summaryField;
    private int itemCount;
    private boolean fromList;
    private ShareDescriptionItem shareItem;

    public DescriptionFilesVisitor(PagingActivity screen, int mode, byte itemType, DescriptionItemAdapter adapter) {
        this.screen = screen;
        this.mode = mode;
        this.itemType = itemType;
        this.adapter = adapter;
    }

    public final void setSummaryField(String summaryField) {
        this.summaryField = summaryField;
    }

    public final void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public final void setFromList(boolean fromList) {
        this.fromList = fromList;
    }

    public final void setShareItem(ShareDescriptionItem shareItem) {
        this.shareItem = shareItem;
    }

    public final void open(DescriptionItem item) {
        Activity activity = screen.getActivity();
        if (activity == null || item == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("MODE", mode);
        args.putByte("fragment_item_type", itemType);
        args.putString("name", item.getDisplayedTitle());
        if (!TextUtils.isEmpty(summaryField)) {
            args.putString("field", summaryField);
        }
        if (shareItem != null) {
            args.putSerializable("share_item_dto", shareItem);
        }
        Intent intent;
        if (item instanceof RepositoryDescriptionItem) {
            args.putString("adapter_type", "ALL");
            args.putString("repository", item.getRepoName());
            intent = new Intent(activity, ListActivity.class);
        } else if (item instanceof FolderDescriptionItem) {
            args.putString("adapter_type", "ALL");
            args.putString("repository", item.getRepoName());
            args.putString("myfiles_path", item.getRepoPath());
            intent = new Intent(activity, ListActivity.class);
        } else if (item instanceof GroupDescriptionItem) {
            GroupDescriptionItem group = (GroupDescriptionItem) item;
            args.putString("adapter_type", contentTypeOf(group));
            args.putString("collection_name", group.getGroupUID());
            args.putInt("number_of_elements", group.getNumberOfElements());
            boolean grid = item instanceof PictureAlbumsDescriptionItem || item instanceof GalleryAlbumsDescriptionItem;
            intent = new Intent(activity, grid ? GridActivity.class : ListActivity.class);
        } else {
            openFile(activity, item);
            return;
        }
        intent.putExtras(args);
        activity.startActivity(intent);
    }

    /** The list type that shows a group's items. */
    private static String contentTypeOf(GroupDescriptionItem group) {
        String type = group.getTypeOfItem();
        if ("ALBUMS".equals(type)) {
            return "SONG_WITH_SPECIFIC_ALBUM";
        } else if ("ARTISTS".equals(type)) {
            return "ALBUM_WITH_SPECIFIC_ARTIST";
        } else if ("GENRES".equals(type)) {
            return "SONG_WITH_SPECIFIC_GENRE";
        } else if ("PLAYLISTS".equals(type)) {
            return "SONG_WITH_SPECIFIC_PLAYLIST";
        } else if ("COLLECTIONS".equals(type)) {
            return "MOVIES_WITH_SPECIFIC_COLLECTION";
        } else if ("GALLERY_ALBUMS".equals(type)) {
            return "GALLERY_WITH_SPECIFIC_ALBUM";
        }
        return "PICTURES_WITH_SPECIFIC_ALBUM";
    }

    /**
     * Opens a file with its viewer: the copy on the phone, else a cloud file through the app's
     * ad hoc downloader, which fetches it into the file cache once and then opens it from there.
     */
    private static void openFile(final Activity activity, final DescriptionItem item) {
        String path = item.getLocalFilePath();
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            view(activity, new File(path), item.getMimeType());
        } else if (!TextUtils.isEmpty(item.getContentToken())) {
            final AdHocDownloader downloader = ((SyncDrive) activity.getApplication()).getAdHocDownloader();
            new AsyncTask<Void, Void, File>() {
                @Override
                protected File doInBackground(Void... params) {
                    try {
                        return downloader.download(item);
                    } catch (ModelException e) {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(File file) {
                    if (file != null) {
                        view(activity, file, item.getMimeType());
                    } else {
                        Toast.makeText(activity, R.string.data_item_not_on_phone, Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        } else {
            Toast.makeText(activity, R.string.data_item_not_on_phone, Toast.LENGTH_SHORT).show();
        }
    }

    private static void view(Activity activity, File file, String mimeType) {
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.fromFile(file), mimeType);
        try {
            activity.startActivity(view);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.data_item_no_viewer, Toast.LENGTH_SHORT).show();
        }
    }
}
