package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Starts sharing from the lists: a new share of the picked files (the share screen with their
 * paths in "repos_path"), the resources of an existing share, links copied for pasting, and the
 * items gathered for the share being composed.
 */
@Singleton
public class ShareOptionsHelper {

    private static final String LOG_TAG = "ShareOptionsHelper";
    private final Context context;
    private final Log log;
    private final List<DescriptionItem> itemsToShare = new ArrayList<DescriptionItem>();

    @Inject
    public ShareOptionsHelper(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    /** Opens the share screen for a new share of these items. */
    public void shareItems(Activity activity, List<DescriptionItem> items) {
        if (activity == null || items == null || items.isEmpty()) {
            return;
        }
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("repos_path", repoPaths(items));
        activity.startActivity(intent);
    }

    /** Opens the share screen of the share that the query lists, with these of its resources. */
    public void shareResources(Activity activity, Fragment fragment, ShareResourcesQueryDto query,
            List<DescriptionItem> items) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("share_uid", query.getShareUid());
        if (items != null) {
            intent.putExtra("repos_path", repoPaths(items));
        }
        fragment.startActivity(intent);
    }

    /** Copies the links of the items for pasting; returns how many were copied. */
    public int shareLinks(List<DescriptionItem> items) {
        if (items == null || items.isEmpty()) {
            return 0;
        }
        StringBuilder links = new StringBuilder();
        for (String path : repoPaths(items)) {
            links.append(links.length() == 0 ? "" : "\n").append(path);
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("links", links));
        return items.size();
    }

    /** Keeps the items for the share that is being composed. */
    public synchronized void addItemsToShare(List<DescriptionItem> items) {
        if (items != null) {
            itemsToShare.addAll(items);
        }
    }

    /** The items gathered with addItemsToShare; the list is empty afterwards. */
    public synchronized List<DescriptionItem> takeItemsToShare() {
        List<DescriptionItem> items = new ArrayList<DescriptionItem>(itemsToShare);
        itemsToShare.clear();
        return items;
    }

    public void handleShareError(Activity activity, Exception exception) {
        log.e(LOG_TAG, "share failed: %s", exception);
        if (activity != null) {
            Toast.makeText(activity, R.string.share_failed, Toast.LENGTH_LONG).show();
        }
    }

    private static String[] repoPaths(List<DescriptionItem> items) {
        String[] paths = new String[items.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = items.get(i).getRepoPath();
        }
        return paths;
    }
}
