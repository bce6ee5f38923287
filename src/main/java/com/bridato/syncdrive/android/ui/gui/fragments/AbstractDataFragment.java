package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.DescriptionItemAdapter;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.description.visitor.DescriptionFilesVisitor;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DeleteFileActionFactory;
import com.bridato.syncdrive.android.ui.util.FragmentMenuHelper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Base of the screens that list cloud or local content: holds the list and grid views, the
 * adapter and the query, the selection (action) mode, the empty message, and the delete
 * confirmation. A subclass builds the adapter and says what opening and the action items do.
 * It is the paging host of its adapter.
 */
public abstract class AbstractDataFragment<T> extends AbstractBaseFragment implements PagingActivity,
        FileActionListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    /**
     * Told when the content of the list changed (an item was added, removed or favoured).
     */
    public interface OnContentChangedListener {
        void onContentChanged(boolean force);
    }

    /**
     * Work that the fragment started and cancels when it goes away.
     */
    public interface PendingTask {
        void cancel();
    }

    /**
     * Scrolls the list back to a position once its content has been reloaded (after a favourite
     * or a delete), smoothly when the last action was a favourite.
     */
    protected class ScrollToRunnable implements Runnable {
        private final int position;
        private final boolean smooth;

        public ScrollToRunnable(int position, boolean smooth) {
            this.position = position;
            this.smooth = smooth;
        }

        @Override
        public void run() {
            android.widget.AbsListView list = adapterViewMode == 1 ? gridView : listView;
            if (list == null || position < 0 || position >= list.getCount()) {
                return;
            }
            if (smooth) {
                list.smoothScrollToPosition(position);
            } else {
                list.setSelection(position);
            }
        }
    }

    @Inject
    protected QueryLogicHelper mQueryLogicHelper;
    @Inject
    protected FragmentMenuHelper mFragmentMenuHelper;
    @Inject
    protected PreferencesEndPoint mPep;
    @Inject
    protected OfflineModeManager mOfflineModeManager;
    @Inject
    protected Provider<BundleHelper> mBundleHelperProvider;
    @Inject
    protected DeleteFileActionFactory mDeleteFileActionFactory;

    protected DescriptionItemAdapter adapter;
    protected ListView listView;
    protected GridView gridView;
    protected ListQueryDto query;
    protected DescriptionFilesVisitor filesVisitor;
    protected PickerHelper pickerHelper;
    protected FragmentPagerHelper fragmentPagerHelper;
    protected OnContentChangedListener contentListener;
    protected PendingTask pendingTask;
    protected final Handler handler = new Handler();

    /** 1 = the cloud, 2 = this phone. */
    protected int mode = 1;
    protected byte itemType = 0;
    /** 0 = list, 1 = grid. */
    protected byte adapterViewMode = 0;
    protected int optionsMenuResId = -1;
    protected boolean isPicker = false;
    protected boolean isOffline = false;

    protected ActionMode actionMode;
    protected int selectedPosition = -1;
    protected int touchPosition = -1;
    protected int fragmentPosition = -1;
    protected int lastVisiblePosition = -1;
    protected boolean isLastActionFavorite = false;
    protected boolean isDelayedDismissDialog = false;
    protected long lastChangeTime = 0;
    /** The album that picked items are added to. */
    protected String albumTarget;

    protected TextView emptyMessageView;
    protected boolean emptyViewShown = false;

    private boolean backupEnabled = false;
    private boolean updatePending = false;
    private int restorePosition = -1;

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return populateActionMode(mode, menu, mode.getMenuInflater());
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            prepareActionMode(mode, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return handleActionItem(item, selectedPosition);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            // Closing a file picker's selection (Done) hands the chosen files back to its caller.
            if (mQueryLogicHelper.isAlbumPicker(isPicker, query.getTypeOfItem()) && getActivity() != null) {
                returnPickedItems(getActivity());
            }
            selectedPosition = -1;
            if (adapter != null) {
                adapter.deselectAll();
            }
            clearSelection();
            setBackupEnabled(false);
        }
    };

    /** Gives the caller the chosen files' paths ("repos_path") and closes the picker. */
    private void returnPickedItems(Activity activity) {
        List<T> items = getSelectedItems();
        if (!items.isEmpty()) {
            String[] paths = new String[items.size()];
            for (int i = 0; i < paths.length; i++) {
                paths[i] = ((DescriptionItem) items.get(i)).getRepoPath();
            }
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("repos_path", paths));
        }
        activity.finish();
    }

    // ---- what a subclass supplies ----

    protected abstract void setupAdapter(View view);

    protected abstract void openDescriptionItem(DescriptionItem item);

    public abstract boolean populateActionMode(ActionMode mode, Menu menu, MenuInflater inflater);

    public abstract boolean handleActionItem(MenuItem item, int position);

    protected abstract boolean onFavoriteChanged();

    protected abstract boolean handleFileAction(FileAction action);

    protected abstract boolean clearSelection();

    protected abstract void handleRefreshActivity(int requestCode, int resultCode, Intent data);

    protected abstract void notifyDataSetObserver(int count);

    public abstract boolean openAlbumPicker();

    protected abstract boolean onUpdateAlbumAction(FileAction action);

    protected abstract boolean onSyncChanged();

    public abstract QueryDto getQuery(String host);

    public abstract void onGroupPickerResult(int resultCode, Intent data);

    public abstract boolean isFragmentVisible();

    public abstract void onDataCleared();

    public abstract String getItemType();

    public abstract String getCollectionName();

    public abstract void onDataContentChanged(boolean force);

    public abstract boolean isFileActionHandled(FileAction fileAction);

    public abstract void onTransferProgress(long progress, long total);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this instanceof ContentPicker) {
            pickerHelper = new PickerHelper(getActivity(), (ContentPicker) this);
        }
    }

    // ---- FileActionListener ----

    /**
     * A finished action: a favourite, an album update or a sync change reloads through its own
     * hook, any other action (delete, upload) through handleFileAction.
     */
    @Override
    public boolean onActionPerformed(FileAction fileAction, Object result) {
        String name = fileAction.getClass().getSimpleName();
        if (name.startsWith("Favorite")) {
            isLastActionFavorite = true;
            return onFavoriteChanged();
        } else if (name.startsWith("UpdatePlaylistsAlbums")) {
            return onUpdateAlbumAction(fileAction);
        }
        return handleFileAction(fileAction);
    }

    @Override
    public boolean onActionError(FileAction fileAction) {
        reloadData();
        return true;
    }

    @Override
    public boolean onActionDuplicate(FileAction fileAction) {
        return isFileActionHandled(fileAction);
    }

    @Override
    public void onActionProgress(long processed, long total) {
        onTransferProgress(processed, total);
    }

    // ---- PagingActivity ----

    @Override
    public boolean isDiskCacheEnabled() {
        return true;
    }

    @Override
    public boolean isActive() {
        return isAdded() && !isDetached() && getActivity() != null;
    }

    @Override
    public void onLoadFailed() {
        isDelayedDismissDialog = false;
    }

    @Override
    public void onReloadFromRemote() {
        mode = 1;
    }

    @Override
    public void goBack() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    // ---- state ----

    public final String getAdapterType() {
        return getArguments() == null ? null : getArguments().getString("adapter_type");
    }

    public final int getItemCount() {
        return adapter == null ? 0 : adapter.getTotalItemCount();
    }

    public final List<T> getSelectedItems() {
        List<T> items = new ArrayList<T>();
        if (adapter != null) {
            for (Object item : adapter.getSelectedItems()) {
                items.add((T) item);
            }
        }
        return items;
    }

    public final int getSelectionCount() {
        return adapter == null ? 0 : adapter.getSelectedCount();
    }

    /** Whether a selection that the user cannot change is running (a picker of albums). */
    protected final boolean isSelectionActive() {
        return isPicker && actionMode != null && mQueryLogicHelper.isGroupedType(query.getTypeOfItem());
    }

    /** Whether taps select items instead of opening them. */
    protected final boolean isActionModeEnabled() {
        return actionMode != null && adapter != null && adapter.isSelectionMode();
    }

    protected final boolean canOpenItem(DescriptionItem item) {
        return item != null && actionMode == null && !isSelectionActive();
    }

    /** Toggles the item's selection while selecting; returns whether it was a selection tap. */
    protected final boolean selectItem(View view, DescriptionItem item) {
        if (adapter == null || !adapter.isSelectionMode()) {
            return false;
        }
        boolean selected = !item.isSelected();
        adapter.setSelected(item, selected);
        if (view != null) {
            view.setSelected(selected);
        }
        adapter.notifyDataSetChanged();
        return true;
    }

    protected void onItemSelected(int position, com.bridato.syncdrive.android.model.gui.description.dto.AbstractDescriptionItem item) {
        selectedPosition = position;
        if (getSelectionCount() == 0) {
            finishActionMode();
        }
    }

    protected final void startActionMode() {
        if (actionMode == null && getActivity() instanceof SherlockFragmentActivity) {
            if (adapter != null) {
                adapter.setSelectionMode(true);
            }
            actionMode = ((SherlockFragmentActivity) getActivity()).startActionMode(actionModeCallback);
        }
    }

    protected final void finishActionMode() {
        if (actionMode != null && (adapter == null || getSelectionCount() == 0)) {
            actionMode.finish();
        }
    }

    /** Shows the number of selected items in the action mode's title. */
    protected void onActionModeStarted(ActionMode mode) {
        if (mode != null) {
            mode.setTitle(String.valueOf(getSelectionCount()));
            mode.invalidate();
        }
    }

    /** Runs while the action mode prepares its menu, so it only sets the title (no invalidate). */
    protected void prepareActionMode(ActionMode mode, Menu menu) {
        if (mode != null) {
            mode.setTitle(String.valueOf(getSelectionCount()));
        }
    }

    protected void updateActionState() {
        if (adapter != null) {
            adapter.setSelectionMode(true);
        }
    }

    protected final void clearActionState() {
        selectedPosition = -1;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (actionMode == null) {
            startActionMode();
        } else {
            onActionModeStarted(actionMode);
        }
        return true;
    }

    /** Leaves the selection mode first; returns whether back was used up. */
    public boolean handleBackPressed() {
        if (actionMode != null) {
            actionMode.finish();
            return true;
        }
        return false;
    }

    protected void setBackupEnabled(boolean add) {
        backupEnabled = add;
    }

    protected final boolean isUpdatePending() {
        return updatePending;
    }

    protected final void updateMenuState() {
        Activity activity = getActivity();
        if (activity instanceof SherlockFragmentActivity) {
            ((SherlockFragmentActivity) activity).supportInvalidateOptionsMenu();
        }
    }

    /** Whether the tablet layout (folder header over the grid) is in use. */
    protected final boolean showTabletUI() {
        return getResources().getBoolean(R.bool.au);
    }

    protected final void saveScrollPosition() {
        if (listView != null && listView.getVisibility() == View.VISIBLE) {
            restorePosition = listView.getFirstVisiblePosition();
        } else if (gridView != null) {
            restorePosition = gridView.getFirstVisiblePosition();
        }
        lastVisiblePosition = restorePosition;
    }

    protected final int getRestorePosition() {
        return restorePosition;
    }

    protected final void resetPlayNowState() {
        isLastActionFavorite = false;
    }

    /** Drops the loaded pages and loads the list again. */
    protected final void reloadData() {
        updatePending = true;
        if (adapter != null) {
            adapter.refreshData();
        }
    }

    // ---- views ----

    public void showEmptyMessage(String message) {
        if (emptyMessageView == null || getView() == null) {
            return;
        }
        emptyMessageView.setText(message);
        View list = adapterViewMode == 1 ? gridView : listView;
        if (list != null && emptyMessageView.getParent() == null && list.getParent() instanceof ViewGroup) {
            ((ViewGroup) list.getParent()).addView(emptyMessageView);
        }
        // A header row (the new album) stays usable over an empty list.
        if (list != null && !(list == listView && listView.getHeaderViewsCount() > 0)) {
            list.setVisibility(View.GONE);
        }
        emptyMessageView.setVisibility(View.VISIBLE);
        emptyViewShown = true;
    }

    public void refreshViews() {
        updatePending = false;
        if (emptyMessageView != null && emptyViewShown) {
            emptyMessageView.setVisibility(View.GONE);
            emptyViewShown = false;
        }
        if (adapterViewMode == 1) {
            if (gridView != null) {
                gridView.setVisibility(View.VISIBLE);
            }
        } else if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
    }

    // ---- delete ----

    /**
     * The actions on the one selected item that every data list shares: remove it from its album
     * or playlist, or delete it.
     */
    protected final boolean handleSelectedItemAction(MenuItem menuItem, DescriptionItem item, int totalCount) {
        if (item == null) {
            return false;
        }
        int id = menuItem.getItemId();
        if (id == R.id.dh) {
            removeItem(item, totalCount);
            return true;
        } else if (id == R.id.cY) {
            deleteItem(item, totalCount);
            return true;
        }
        return false;
    }

    /** Asks before the items of a query are deleted. */
    protected final void confirmDeleteQuery(final Bundle bundle, final ListQueryDto deleteQuery) {
        bundle.putSerializable("delete_query", deleteQuery);
        confirmDelete(bundle);
    }

    protected final void deleteItem(DescriptionItem item, int totalCount) {
        List<DescriptionItem> items = new ArrayList<DescriptionItem>();
        items.add(item);
        deleteItems(items, false, totalCount);
    }

    /** Takes an item off the list (an album or playlist) without deleting the file. */
    protected final void removeItem(DescriptionItem item, int totalCount) {
        List<DescriptionItem> items = new ArrayList<DescriptionItem>();
        items.add(item);
        deleteItems(items, true, totalCount);
    }

    protected final void deleteItems(List<DescriptionItem> items, boolean removeOnly, int totalCount) {
        Bundle bundle = new Bundle();
        DescriptionContainer<DescriptionItem> container = new DescriptionContainer<DescriptionItem>();
        container.setResultList(new ArrayList<DescriptionItem>(items));
        bundle.putSerializable("description_container", container);
        bundle.putInt("list item count", totalCount);
        bundle.putBoolean("remove_only", removeOnly);
        confirmDelete(bundle);
    }

    private void confirmDelete(final Bundle bundle) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.delete_confirm_message)
                .setPositiveButton(R.string.delete_confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileAction action = mDeleteFileActionFactory.create(getActivity());
                        action.execute(bundle, AbstractDataFragment.this);
                        if (adapter != null) {
                            adapter.deselectAll();
                        }
                    }
                })
                .setNegativeButton(R.string.delete_confirm_cancel, null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleRefreshActivity(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
    }
}
