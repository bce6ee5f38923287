package com.bridato.syncdrive.android.ui.util;

import android.content.Context;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.FolderDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.MovieDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.PictureDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.SongDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.PickerHelper;
import com.minonia.util.Log;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * The menus of the file lists: shows, hides and removes options menu items as the list's query,
 * layout, content and network allow, and builds the action menu (R.menu.data_actions) for the
 * selected files: open, share, play now (songs), download, favourites, add to album (pictures and
 * videos), delete.
 */
public class FragmentMenuHelper {

    private static final String LOG_TAG = "FragmentMenuHelper";
    private final QueryLogicHelper queryLogicHelper;

    @Inject
    public FragmentMenuHelper(QueryLogicHelper queryLogicHelper) {
        this.queryLogicHelper = queryLogicHelper;
    }

    public void hideMenuItem(Menu menu, int itemId) {
        setVisible(menu, itemId, false);
    }

    public void showItem(Menu menu, int itemId) {
        setVisible(menu, itemId, true);
    }

    public void removeItem(Menu menu, int itemId) {
        menu.removeItem(itemId);
    }

    public void removeItems(Menu menu, int... itemIds) {
        for (int id : itemIds) {
            menu.removeItem(id);
        }
    }

    public void hideAll(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
    }

    /** Offline, only searching (which looks at what is cached) stays available. */
    public void setOfflineMode(Menu menu, boolean offline) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() != R.id.jZ) {
                item.setEnabled(!offline);
            }
        }
    }

    /** The tablet layout shows the select item in the action bar, phones in the overflow. */
    public void updateLayoutItems(Menu menu, ListQueryDto query, boolean tabletLayout) {
        MenuItem select = menu.findItem(R.id.kg);
        if (select != null) {
            select.setShowAsAction(tabletLayout ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    /** An empty list offers nothing to select or sort. */
    public void updateEmptyItems(Menu menu, ListQueryDto query, boolean empty) {
        if (empty) {
            hideMenuItem(menu, R.id.kg);
            hideMenuItem(menu, R.id.lu);
        }
    }

    /** Selecting needs a list type that allows it, sorting one that does not forbid it. */
    public void updateQueryItems(Menu menu, ListQueryDto query) {
        if (query == null) {
            return;
        }
        if (!queryLogicHelper.isMultiSelectType(query.getTypeOfItem())) {
            hideMenuItem(menu, R.id.kg);
        }
        if (queryLogicHelper.isSortingDisabled(query.getTypeOfItem())) {
            hideMenuItem(menu, R.id.lu);
        }
    }

    /** Files can be shared; folders and items without content in the cloud cannot. */
    public boolean isShareable(DescriptionItem item) {
        return item != null && !(item instanceof FolderDescriptionItem) && item.getContentToken() != null;
    }

    /** The action menu of the list type, or -1 where pickers pick without one. */
    public int getActionMenuRes(String typeOfItem, DescriptionItem item, int mode, boolean isPicker) {
        return isPicker ? -1 : R.menu.data_actions;
    }

    /**
     * Builds the action menu for one item of the mixed lists (recent, all, documents); returns
     * whether the item can be shared (a picker: whether its selection may run).
     */
    public boolean inflateActionMenu(Log log, String typeOfItem, Context context, PickerHelper pickerHelper,
            Menu menu, MenuInflater inflater, DescriptionItem item, int mode) {
        log.d(LOG_TAG, "action menu for %s", typeOfItem);
        // A picker's selection runs without an action menu.
        if (pickerHelper != null && pickerHelper.isPicker()) {
            return true;
        }
        inflater.inflate(R.menu.data_actions, menu);
        List<DescriptionItem> one = item == null ? Collections.<DescriptionItem>emptyList()
                : Collections.singletonList(item);
        adjust(menu, one);
        boolean shareable = isShareable(item);
        setVisible(menu, R.id.dj, shareable);
        return shareable;
    }

    /** Fits the action menu to the selection. */
    public void prepareActionMenu(Log log, Menu menu, String adapterType, List<DescriptionItem> selectedItems,
            MenuInflater inflater, PickerHelper pickerHelper, int mode) {
        // Pickers pick without an action menu.
        if (pickerHelper != null && pickerHelper.isPicker()) {
            return;
        }
        if (menu.findItem(R.id.mc) == null) {
            inflater.inflate(R.menu.data_actions, menu);
        }
        adjust(menu, selectedItems);
    }

    private void adjust(Menu menu, List<DescriptionItem> items) {
        boolean allSongs = !items.isEmpty();
        boolean allPicturesOrVideos = !items.isEmpty();
        boolean anyFavorite = false;
        boolean anyNotFavorite = false;
        boolean allShareable = !items.isEmpty();
        for (DescriptionItem item : items) {
            allSongs &= item instanceof SongDescriptionItem;
            allPicturesOrVideos &= item instanceof PictureDescriptionItem || item instanceof MovieDescriptionItem;
            anyFavorite |= item.isFavorite();
            anyNotFavorite |= !item.isFavorite();
            allShareable &= isShareable(item);
        }
        setVisible(menu, R.id.dc, items.size() == 1);
        setVisible(menu, R.id.dd, allSongs);
        setVisible(menu, R.id.cX, allPicturesOrVideos);
        setVisible(menu, R.id.da, anyNotFavorite);
        setVisible(menu, R.id.dm, anyFavorite);
        setVisible(menu, R.id.dj, allShareable);
    }

    private static void setVisible(Menu menu, int itemId, boolean visible) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }
}
