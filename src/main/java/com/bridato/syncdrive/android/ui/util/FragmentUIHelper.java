package com.bridato.syncdrive.android.ui.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.gui.description.dto.FolderDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.PathListQueryDto;
import com.bridato.syncdrive.android.ui.R;

import javax.inject.Inject;

/**
 * The header rows of the file lists: the row that leads up to the parent folder of a folder
 * listing ("up to" the parent, or to the repository at the top), and the collection title of an
 * album or playlist listing.
 */
public class FragmentUIHelper {

    @Inject
    public FragmentUIHelper() {
    }

    /** The parent folder of the listed folder, named by its last path part or the repository. */
    public FolderDescriptionItem createParentFolderItem(ListQueryDto query, String repoDisplayName) {
        String path = query instanceof PathListQueryDto ? ((PathListQueryDto) query).getPath() : null;
        FolderDescriptionItem parent = new FolderDescriptionItem();
        parent.setRepoName(query.getRepoName());
        String trimmed = path == null ? "" : path.replaceAll("/+$", "");
        int cut = trimmed.lastIndexOf('/');
        String parentPath = cut <= 0 ? "/" : trimmed.substring(0, cut);
        int nameCut = parentPath.replaceAll("/+$", "").lastIndexOf('/');
        if ("/".equals(parentPath)) {
            parent.setFileName("/");
            parent.setTitle(repoDisplayName);
        } else {
            String name = parentPath.substring(nameCut + 1);
            parent.setParentPath(nameCut <= 0 ? "/" : parentPath.substring(0, nameCut));
            parent.setFileName(name);
            parent.setTitle(name);
        }
        return parent;
    }

    /** Fills the grid's own header with where "up" leads. */
    public void bindFolderHeader(ListQueryDto query, LinearLayout header, String repoDisplayName) {
        TextView text = findText(header);
        if (text != null) {
            text.setText(header.getContext().getString(R.string.folder_up,
                    createParentFolderItem(query, repoDisplayName).getTitle()));
        }
    }

    /** The list's header row leading up to the parent folder. */
    public View createFolderHeader(LayoutInflater inflater, FolderDescriptionItem parentFolder) {
        TextView row = new TextView(inflater.getContext());
        row.setPadding(16, 16, 16, 16);
        row.setText(inflater.getContext().getString(R.string.folder_up, parentFolder.getTitle()));
        return row;
    }

    /** Shows the collection title in the list's header (R.id.fd) where the listing has one. */
    public void setupHeader(ListQueryDto query, View view, LayoutInflater inflater, boolean showShadowButton) {
        View header = view.findViewById(R.id.fd);
        if (header == null) {
            return;
        }
        String collection = query.getCollectionName();
        boolean show = showShadowButton && collection != null && collection.length() > 0;
        header.setVisibility(show ? View.VISIBLE : View.GONE);
        TextView text = findText(header);
        if (show && text != null) {
            text.setText(collection);
        }
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
