/*
 * Shows a list or grid of items described by a query that onCreate builds from fragment arguments
 * and from stored group, sort and filter choices, and turns taps, long taps and action-mode
 * buttons into opening, picking, sharing, deleting, favoriting, downloading, uploading or queueing
 * songs to play. onCreate builds the query and a DataSetObserver, onCreateView inflates the layout
 * and adds header rows, and setupAdapter creates the adapter, registers the observer and builds
 * the files visitor. Data changes come back through the observer and onDataContentChanged, which
 * update the empty message, backup button and options menu. Changing group, sort or filter
 * releases the adapter, rebuilds it and stores the choice. Header rows shift click positions by
 * one.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.conn.dto.SortInfoDto;
import com.bridato.syncdrive.android.model.gui.description.dto.AbstractDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.FolderDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.GroupDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.NewAlbumDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.PlayNowDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.RepositoryDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.ShareDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.SongGroupsDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.PathListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SearchQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.timeline.DateHelper;
import com.bridato.syncdrive.android.model.util.PlayNowHandler;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.listeners.BatteryState;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.DescriptionItemAdapter;
import com.bridato.syncdrive.android.ui.adapters.DescriptionItemAdapterFactory;
import com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks.AddCollectionToPlayNowState;
import com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks.AddCollectionToPlayNowTask;
import com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks.AddCollectionToPlayNowTaskFactory;
import com.bridato.syncdrive.android.ui.description.visitor.DescriptionFilesVisitorFactory;
import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.HelpActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PickerGridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PickerSongsActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PlayNowActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DeleteFileAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DeletePlaylistAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DeletePlaylistActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.FavoriteFileAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.FavoriteFileActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdatePlaylistsAlbumsAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UploadFileActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UploadStatusUiUpdater;
import com.bridato.syncdrive.android.ui.music.MusicManager;
import com.bridato.syncdrive.android.ui.musicplayer.MusicService;
import com.bridato.syncdrive.android.ui.util.FragmentAlbumHelper;
import com.bridato.syncdrive.android.ui.util.FragmentUIHelper;
import com.bridato.syncdrive.android.ui.util.NewAlbumHelperFactory;
import com.bridato.syncdrive.android.ui.util.RepositoryHelperUtils;
import com.bridato.syncdrive.android.ui.util.ShareOptionsHelper;
import com.bridato.syncdrive.android.ui.util.SyncAllNowMenuHelper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * The fragment is its own touch, item-click and button-click listener, and as a ContentPicker it
 * receives the outcome of picking a file. The DataSetObserver built in onCreate and the adapter
 * created in setupAdapter carry most of its state from one callback to the next.
 */
public class DataViewFragment extends AbstractDataFragment<DescriptionItem> implements View.OnTouchListener,
        AdapterView.OnItemClickListener, Constants, ContentPicker  {

    private static final String TAG = "DataViewFragment";

    /**
     * Bound by bindButtons, which only runs when showUploadView is set. Otherwise it stays null,
     * and updateBackupButton returns early.
     */
    protected Button backupButton;

    protected Button cancelButton;

    /**
     * Set by addFolderHeader when the path query has a path or the view is a non-handset root
     * folder. In list mode a non-null value means row 0 is the parent-folder header, so
     * onItemClick and populateActionMode subtract one from later positions.
     */
    protected FolderDescriptionItem headerFolderItem = null;

    /**
     * Non-null while a new-album header row is shown. onCreateView resets it to null unless the
     * existing adapter already holds the new-album item.
     */
    private NewAlbumDescriptionItem newAlbumItem;

    /**
     * Created once in onCreate and registered on every new adapter in setupAdapter, so it outlives
     * adapter rebuilds after a group, sort or filter change.
     */
    protected DataSetObserver dataSetObserver = null;

    /**
     * True only for a path query with no path that is not a non-handset root folder. setupAdapter
     * passes its negation to adapter.setHasParentFolder.
     */
    private boolean noPathRoot = false;

    private boolean headerShown = false;

    private boolean showHeaderView = true;

    /**
     * Raised in populateActionMode and cleared at the start of handleActionItem, so each populated
     * action menu lets handleActionItem act at most once. openAlbumPicker also clears it.
     */
    private boolean actionModeStarted = false;

    /**
     * When false, onCreateView only wires up an adapter that already exists and does not create
     * one.
     */
    private boolean autoInitData = true;

    /**
     * When true, addFolderHeader shows a header even without a path, and the DataSetObserver
     * ignores every change.
     */
    boolean nonHandsetRootFolder = false;

    /**
     * When true, onDestroy stores the first visible list position for path queries.
     * onDataContentChanged reads that position back and removes it.
     */
    private boolean savePositionOnDestroy = false;

    /**
     * Read from the boolean resource R.bool.au in onCreate and passed to the menu helper when
     * layout items are updated.
     */
    private boolean useTabletLayout;

    protected int elementCount = 0;

    /**
     * Defaults to 1. A value found in the arguments or stored preferences replaces it only when it
     * is not negative.
     */
    private int groupBy = 1;

    /**
     * -1 means no choice was found. In that case onCreate derives a value from the query's default
     * sorting. saveSortBy never stores -1.
     */
    private int sortBy = -1;

    /**
     * Only read from arguments or preferences when isFilterEnabled holds, so pickers always start
     * with 0.
     */
    private int filterBy = 0;

    /**
     * When set, onItemClick rejects items the menu helper reports as not shareable, and
     * openAlbumPicker hands the share helper to the album picker.
     */
    private boolean pickerForSharing = false;

    /**
     * When set, leaf items are picked instead of opened, the sort, group and filter items are
     * removed from the menu, and long clicks, action mode and the new-album header are all
     * suppressed.
     */
    private boolean pickerForGetContent = false;

    /**
     * When set, openDescriptionItem returns at once, so taps can still select items but never open
     * them.
     */
    private boolean disableOpen = false;

    /**
     * Turns on the backup and cancel buttons and the live backup-button state. It also sets the
     * date helper's default mode to false; otherwise the mode is true.
     */
    boolean showUploadView = false;

    /**
     * When non-empty, openDescriptionItem gives the files visitor the share item passed in the
     * arguments.
     */
    private String shareUid = null;

    @Inject
    AddCollectionToPlayNowTaskFactory mAddCollectionToPlayNowTaskFactory;

    /**
     * The one play-now task this fragment holds. Each path that starts a task calls
     * cancelPlayNowTask first, so an earlier task is cancelled before it is replaced.
     */
    protected AddCollectionToPlayNowTask addToPlayNowTask;

    @Inject
    Provider<PlayNowHandler> mPlayNowHandlerProvider;

    @Inject
    DeletePlaylistActionFactory mDeletePlaylistActionFactory;

    @Inject
    FavoriteFileActionFactory mFavoriteFileActionFactory;

    @Inject
    DescriptionFilesVisitorFactory mDescriptionFilesVisitor;

    @Inject
    UploadFileActionFactory mUploadFileActionFactory;

    @Inject
    MusicManager mMusicManager;

    @Inject
    SyncUtils mSyncUtils;

    @Inject
    FragmentAlbumHelper mFragmentAlbumHelper;

    @Inject
    UploadStatusUiUpdater mUploadStatusUiUpdater;

    @Inject
    RepositoryHelperUtils mRepositoryHelperUtils;

    @Inject
    NewAlbumHelperFactory mNewAlbumHelperFactory;

    @Inject
    FragmentUIHelper mFragmentUIHelper;

    @Inject
    ShareOptionsHelper mShareOptionsHelper;

    @Inject
    VaultSyncManager mVaultSyncManager;

    @Inject
    BatteryState mBatteryState;

    @Inject
    DialogFactory mDialogFactory;

    @Inject
    DownloadHelper mDownloadHelper;

    @Inject
    DateHelper mDateHelper;

    @Inject
    SyncAllNowMenuHelper mSyncAllNowMenuHelper;

    @Inject
    ToastFactory mToastFactory;

    @Inject
    AddCollectionToPlayNowState mAddCollectionToPlayNowState;

    @Inject
    DescriptionItemAdapterFactory mDescriptionItemAdapterFactory;

    private String groupDescriptionItemKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the framework never calls onCreateOptionsMenu or onPrepareOptionsMenu for
        // this fragment.
        setHasOptionsMenu(true);

        String adapterType = null;
        String author = null;
        String genre = null;
        String album = null;
        String repoName = null;
        String path = null;
        String queryArg = null;
        String dateRange = null;
        String field = null;
        String direction = null;

        // Every local read below stays null when there are no arguments. The query is then built
        // from nulls and the default group, sort and filter values.
        if (getArguments() != null) {
            adapterType = getArguments().getString("adapter_type");
            // Bundle getters return their default for a missing key, so itemType becomes 0, and
            // mode and adapterViewMode keep their field values unless the arguments override them.
            this.itemType = getArguments().getByte("fragment_item_type", (byte) 0);
            this.mode = getArguments().getInt("MODE", this.mode);
            this.adapterViewMode = getArguments().getByte("adapter_view_mode",
                    adapterViewMode);
            repoName = getArguments().getString("repository");
            path = getArguments().getString("myfiles_path");
            queryArg = getArguments().getString("query");
            showHeaderView = getArguments().getBoolean("show_header_view", true);
            elementCount = getArguments().getInt("number_of_elements", elementCount);
            nonHandsetRootFolder = getArguments().getBoolean("non_handset_root_folder",
                    false);
            album = getArguments().getString("collection_name");
            genre = getArguments().getString("genre_name");
            author = getArguments().getString("artist_name");
            dateRange = getArguments().getString("DATE_RANGE");
            field = getArguments().getString("field");
            direction = getArguments().getString("direction");
            this.groupDescriptionItemKey = getArguments().getString("group_description_item_key");
            this.autoInitData = getArguments().getBoolean("auto_init_data_on_create", true);
            this.showUploadView = getArguments().getBoolean("show_upload_view", false);
            this.shareUid = getArguments().getString("share_uid");

            // 0 means no menu was passed in, so the inherited optionsMenuResId stays as it is.
            int optionsMenuResId = getArguments().getInt("options_menu_res_id", 0);
            if (optionsMenuResId != 0) {
                this.optionsMenuResId = optionsMenuResId;
            }

            Bundle arguments = getArguments();
            // The preference key joins the adapter type and the mode. For adapter type SONG and
            // mode 2 it is dvfgb_SONG_2. A null adapter type is formatted as the text null.
            String keygb = String.format("dvfgb_%s_%d", adapterType, mode);
            // An explicit group_by argument wins over the stored preference, which itself defaults
            // to -1. A stored 0 yields groupBy 0. Nothing stored and no argument gives -1, which
            // leaves the default of 1.
            int gb = arguments.getInt("group_by", mPep.getInt(keygb, -1));
            if (gb >= 0) {
                this.groupBy = gb;
            }
            arguments = getArguments();
            String keysb = String.format("dvfsb_%s_%d", adapterType, mode);
            // Same rule as for grouping. If neither the argument nor the preference holds a value,
            // sortBy stays -1 and a default is derived further down.
            int sb = arguments.getInt("sort_by", mPep.getInt(keysb, -1));
            if (sb >= 0) {
                this.sortBy = sb;
            }
            // isPicker and pickerForSharing must be read before isFilterEnabled is called just
            // below, since that method depends on both.
            isPicker = getArguments().getBoolean("is_picker");
            pickerForSharing = getArguments().getBoolean("is_picker_for_sharing");
            pickerForGetContent =  getArguments().getBoolean("is_picker_for_get_content");

            if (isFilterEnabled()) {
                arguments = getArguments();
                String keyfb = String.format("dvffb_%s_%d", adapterType, mode);
                int fb = arguments.getInt("filter_by", mPep.getInt(keyfb, -1));
                if (fb >= 0) {
                    this.filterBy = fb;
                }
            }
            // A missing key yields false, so opening items is allowed by default.
            this.disableOpen = getArguments().getBoolean("disable_open");
        }

        if (showUploadView) {
            mDateHelper.setDefaultMode(false);
        } else {
            mDateHelper.setDefaultMode(true);
        }

        // filterBy has to be final before this point because resolveTypeOfItem combines it with
        // the adapter type into the query's type of item.
        this.adapterType = adapterType;
        String typeOfItem = mQueryLogicHelper.resolveTypeOfItem(adapterType, filterBy);
        // This call uses getArguments() without the null check applied above, so it reads the
        // server and share arguments straight from the bundle.
        this.query = mQueryLogicHelper.createQuery(groupBy, typeOfItem, field, queryArg, path, repoName,
                shareUid, getArguments().getString("server"),
                getArguments().getString("share_location"),
                getArguments().getString("share_sub_folder_link"));

        mQueryLogicHelper.configureQuery(query, typeOfItem, field, direction, mode);

        // Runs on every adapter change. It reports the new count to the activity. Once loaded with
        // no items, the timeline types close the activity, a search shows a fixed message and any
        // other query shows the adapter's own empty message. Otherwise the views are refreshed.
        this.dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                if (nonHandsetRootFolder) {
                    return;
                }

                notifyDataSetObserver(getItemCount());
                if (adapter != null && adapter.isLoaded() && getItemCount() == 0) {
                    if (query != null &&
                            ("PICTURES_WITH_SPECIFIC_TIMELINE".equals(query.getTypeOfItem())
                            || "GALLERY_WITH_SPECIFIC_TIMELINE".equals(query.getTypeOfItem())
                            || "MOVIES_WITH_SPECIFIC_TIMELINE".equals(query.getTypeOfItem()))
                    ) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else if (query instanceof SearchQueryDto) {
                        showEmptyMessage(getString(R.string.mW));
                    } else {
                        showEmptyMessage(adapter.getEmptyMessage());
                    }
                } else {
                    refreshViews();
                }
                // The backup button is recomputed from whichever of the two views is visible,
                // because the adapter's selection may have changed together with the data.
                if (showUploadView) {
                    if (listView != null && listView.getVisibility() == View.VISIBLE) {
                        updateBackupButton(listView);
                    } else if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
                        updateBackupButton(gridView);
                    }
                }
            }
        };

        // An explicit sortBy is pushed into the query. Without one, ALL uses 0 and other types
        // turn the query's default sorting back into a sortBy value, so the sort dialog can
        // preselect the current choice.
        boolean applyLocalDefaultSorting = false;
        if (sortBy < 0) {
            applyLocalDefaultSorting = true;
        } else {
            mQueryLogicHelper.applySortBy(sortBy, query);
        }

        if (applyLocalDefaultSorting) {
            if ("ALL".equals(typeOfItem)) {
                sortBy = 0;
            } else {
                // This will pickup the default sort...
                SortInfoDto sortInfo = query.getSorting();
                if (sortInfo != null) {
                    sortBy = mQueryLogicHelper.getSortBy(sortInfo.getField(), sortInfo.getSortType());
                }
            }
        }

        // These setters are called with whatever the arguments held, including null when a key is
        // missing. The date range alone is set only when it is non-empty.
        query.setRepoName(repoName);
        query.setCollectionName(album);
        query.setGenreName(genre);
        query.setArtistName(author);
        if (!TextUtils.isEmpty(dateRange)) {
            query.setDateRange(dateRange);
        }
        useTabletLayout = getResources().getBoolean(R.bool.au);
    }

    /**
     * Stores sortBy under the same adapter-type-and-mode key that onCreate reads, so the choice
     * carries over to the next fragment shown for that pair. It is called from onDestroy and
     * setSortBy and does nothing when mPep is null.
     */
    private void saveSortBy() {
        if (mPep != null) {
            if (sortBy != -1) {
                // The key holds the adapter type plus the mode, as read in onCreate. Unset values
                // (-1) are never written.
                String keysb = String.format("dvfsb_%s_%d", adapterType, mode);
                mPep.putInt(keysb, sortBy);
            }
        }
    }

    /**
     * Mirror of saveSortBy for groupBy, using the dvfgb_ key that onCreate reads. It is called
     * from onDestroy and setGroupBy.
     */
    private void saveGroupBy() {
        if (mPep != null) {
            if (groupBy != -1) {
                String keygb = String.format("dvfgb_%s_%d", adapterType, mode);
                mPep.putInt(keygb, groupBy);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (this.optionsMenuResId == -1 || getActivity() == null) {
            return;
        }
        inflater.inflate(this.optionsMenuResId, menu);

        // When the boolean resource R.bool.av is false, the four category items mU, mW, mV and mH
        // are removed. onOptionsItemSelected handles exactly these ids.
        if (!getResources().getBoolean(R.bool.av)) {
            mFragmentMenuHelper.removeItem(menu, R.id.mU);
            mFragmentMenuHelper.removeItem(menu, R.id.mW);
            mFragmentMenuHelper.removeItem(menu, R.id.mV);
            mFragmentMenuHelper.removeItem(menu, R.id.mH);
        }

        // R.id.jZ is kept only when the boolean resource R.bool.aw is true.
        if (!getResources().getBoolean(R.bool.aw)) {
            mFragmentMenuHelper.removeItem(menu, R.id.jZ);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Mode 2 hides every menu item. A picker also hides everything, but an album picker gets
        // kg back, which starts action mode when chosen.
        if (mode == 2) {
            mFragmentMenuHelper.hideAll(menu);
        } else if (isPicker) {
            mFragmentMenuHelper.hideAll(menu);
            if (mQueryLogicHelper.isAlbumPicker(isPicker, query.getTypeOfItem())) {
                mFragmentMenuHelper.showItem(menu, R.id.kg);
            }
        } else {
            // Types with sorting disabled lose both the sort dialog lu and the filter dialog eN.
            if (query != null && mQueryLogicHelper.isSortingDisabled(query.getTypeOfItem())) {
                mFragmentMenuHelper.removeItem(menu, R.id.lu);
                mFragmentMenuHelper.removeItem(menu, R.id.eN);
            }

            if (!pickerForGetContent) {
                mSyncAllNowMenuHelper.updateBackupState();
                mSyncAllNowMenuHelper.updateMenuVisibility(menu);
            }

            if (mOfflineModeManager.isOfflineModeAvailable()) {
                mFragmentMenuHelper.setOfflineMode(menu, mOfflineModeManager.isOffline());
            }

            mFragmentMenuHelper.updateLayoutItems(menu, query, useTabletLayout);
            mFragmentMenuHelper.updateEmptyItems(menu, query, adapter == null || adapter.getDataCount() == 0);
            mFragmentMenuHelper.updateQueryItems(menu, query);
            // Falls back to the adapter_type argument when there is no query, so the playlist
            // check below still works.
            String queryTypeOfItem = null;
            if (query != null) {
                queryTypeOfItem = query.getTypeOfItem();
            } else {
                queryTypeOfItem = getArguments().getString("adapter_type");
            }
            // Only a playlist's song list shows m, which opens the song picker for that playlist.
            if (queryTypeOfItem != null && queryTypeOfItem.equals("SONG_WITH_SPECIFIC_PLAYLIST")) {
                mFragmentMenuHelper.showItem(menu, R.id.m);
            }
            // The get-content picker removes the sort, group and filter entries along with lv,
            // whatever the helpers above decided.
            if (pickerForGetContent) {
                mFragmentMenuHelper.removeItems(menu, R.id.lu, R.id.lv, R.id.mb, R.id.eN);
            }
        }
    }

    /**
     * Returns false when detached from an activity. The sync-all helper gets the first chance at
     * every item, and ids not matched here go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        final Activity activity = getActivity();
        if (activity == null) {
            return handled;
        }
        int id = item.getItemId();

        if (mSyncAllNowMenuHelper.handleMenuItem(activity, item)) {
            return true;
        } else if (id == R.id.de || id == R.id.iA) {
            applyDefaultSort();
            handled = true;
        } else if (id == R.id.iF) {
            Intent intent = new Intent(activity, PlayNowActivity.class);
            activity.startActivity(intent);
            handled = true;
        } else if (id == R.id.mb) {
            FragmentActivity sherlockActivity = getActivity();

            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setGroupBy(which);
                }
            };
            SelectionDialog sortingDialog = new SelectionDialog(sherlockActivity, mLog);
            sortingDialog.setTitle(R.string.sj);
            sortingDialog.setItems(R.array.x, new int[] {
                1, 0
            }, groupBy);
            sortingDialog.setOwnerActivity(sherlockActivity);
            sortingDialog.setOnSelectionListener(onClickListener);
            sortingDialog.show();

            handled = true;
        } else if (id == R.id.lu) {
            String categoryType = getAdapterType();
            FragmentActivity sherlockActivity = getActivity();

            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setSortBy(which);
                }
            };
            SelectionDialog sortingDialog = new SelectionDialog(sherlockActivity, mLog);
            sortingDialog.setTitle(R.string.rl);
            if ("DOCUMENT".equals(categoryType)
                    || "DOCUMENT_FAVORITES".equals(categoryType)) {
                sortingDialog.setItems(R.array.u, new int[] {
                        0, 2, 3, 4}, sortBy);
            } else if ("ALL".equals(categoryType)) {
                sortingDialog.setItems(R.array.v, new int[] {
                        0, 2, 4, 3
                    }, sortBy);
            } else {
                sortingDialog.setItems(R.array.w, new int[] {
                    1, 0
                }, sortBy);
            }
            sortingDialog.setOwnerActivity(sherlockActivity);
            sortingDialog.setOnSelectionListener(onClickListener);
            sortingDialog.show();
            handled = true;
        } else if (id == R.id.eN) {
            FragmentActivity sherlockActivity = getActivity();

            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setFilterBy(which);
                }
            };
            SelectionDialog sortingDialog = new SelectionDialog(sherlockActivity, mLog);
            sortingDialog.setTitle(R.string.hC);
            sortingDialog.setItems(R.array.f, new int[] {
                0, 1, 2
            }, filterBy);
            sortingDialog.setOwnerActivity(sherlockActivity);
            sortingDialog.setOnSelectionListener(onClickListener);
            sortingDialog.show();
            handled = true;
        } else if (id == R.id.kg) {
            startActionMode();
            handled = true;
        } else if (id == R.id.l || id == R.id.p) {
            PickerGridActivity.startForAlbum((FragmentActivity) activity, query.getCollectionName());
            handled = true;
        } else if (id == R.id.m) {
            PickerSongsActivity.start((FragmentActivity) activity, query.getCollectionName());
            handled = true;
        } else if (id == R.id.iI) {
            Bundle bundle = new Bundle();
            ArrayList<String> nameArrayList = new ArrayList<String>();
            nameArrayList.add(query.getCollectionName());
            bundle.putStringArrayList("collection_names", nameArrayList);
            bundle.putInt("list item count", getItemCount());
            final String message = getDeleteMessage();
            bundle.putString("message", message);
            mDownloadHelper.setFileAction(mDeletePlaylistActionFactory.create(getActivity()));
            mDownloadHelper.getFileAction().execute(bundle, this);
            handled = true;
        } else if (id == R.id.mU) {
            openCategory("GALLERY");
            handled = true;
        } else if (id == R.id.mW) {
            openCategory("MOVIE");
            handled = true;
        } else if (id == R.id.mH) {
            openCategory("DOCUMENT");
            handled = true;
        } else if (id == R.id.mV) {
            Intent intent = new Intent(getActivity(), mMusicManager.getMusicActivityClass());
            intent.putExtra("name", getResources().getString(R.string.pi));
            intent.putExtra("MODE", 2);
            startActivity(intent);
            handled = true;
        } else if (id == R.id.fv) {
            Intent intent = new Intent(activity, HelpActivity.class);
            startActivity(intent);
            handled = true;
        } else {
            return super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // By operator precedence this reads as (pager present and this is its current page) or no
        // pager at all. Only the visible page restores its scroll position after rotation.
        if (fragmentPagerHelper != null && fragmentPagerHelper.isCurrentPage(fragmentPosition)
                || fragmentPagerHelper == null) {
            final int i = getRestorePosition();
            if (i != -1) {
                mLog.debug(TAG, "rotation, position: %d", i);
                // The selection is applied 100 ms later, and visibility is checked again when the
                // runnable runs because the pager may have moved on by then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFragmentVisible()) {
                            listView.setSelection(i);
                        }
                    }
                }, 100L);
            }
        }
    }

    /**
     * Starts a mode-2 screen for a single category with an empty collection name. Documents open
     * in a list, pictures, gallery and movies in a grid. Any other value starts nothing because
     * intent stays null.
     */
    private void openCategory(String what) {
        Bundle bundle = new Bundle();
        Intent intent = null;
        String name = null;

        bundle.putInt("MODE", 2);
        bundle.putString("adapter_type", what);
        bundle.putString("collection_name", "");

        if ("DOCUMENT".equals(what)) {
            name = getResources().getString(R.string.pf);
            bundle.putString("name", name);
            intent = new Intent(getActivity(), ListActivity.class);
        } else if ("PICTURE".equals(what) || "GALLERY".equals(what)) {
            // PICTURE and GALLERY both take their title from the first entry of array R.array.E.
            name = (String) getResources().getTextArray(R.array.E)[0];
            bundle.putString("name", name);
            intent = new Intent(getActivity(), GridActivity.class);
        } else if ("MOVIE".equals(what)) {
            name = getResources().getString(R.string.pI);
            bundle.putString("name", name);
            intent = new Intent(getActivity(), GridActivity.class);
        }

        if (intent != null) {
            intent.putExtras(bundle);
            intent.putExtra("is_action_bar_without_spinner", true);
            startActivity(intent);
        }
    }

    /**
     * Grouped types turn the selection into one selection query, and song-group types into one
     * song-group query. Other types download one or several items directly, and an empty selection
     * only clears the selection state. The cast requires getSelectedItems to return an ArrayList,
     * or it throws ClassCastException.
     */
    private void performDownload() {
        if (adapter == null) {
            mLog.debug(TAG, "performDownload, mDescriptionItemAdapter is null!");
            return;
        }

        ListQueryDto downloadQuery = null;

        ArrayList<DescriptionItem> selectedItems = (ArrayList<DescriptionItem>) getSelectedItems();
        if (mQueryLogicHelper.isGroupedType(query.getTypeOfItem()) && selectedItems.size() > 0) {
            downloadQuery = mQueryLogicHelper.createSelectionQuery(query, mode, selectedItems);
            mDownloadHelper.downloadQuery(downloadQuery, false, false);
        } else if (mQueryLogicHelper.isSongGroupType(query.getTypeOfItem()) && selectedItems.size() > 0) {
            downloadQuery = mQueryLogicHelper.createSongGroupQuery(selectedItems, query);
            mDownloadHelper.downloadQuery(downloadQuery, false, false);
        } else {
            if (selectedItems.size() > 1) {
                mDownloadHelper.downloadItems(selectedItems, false, false);
            } else if (selectedItems.size() == 1) {
                mDownloadHelper.downloadItem(selectedItems.get(0), false, false);
            } else {
                adapter.deselectAll();
            }
        }
    }

    /**
     * Counts only the items whose state would actually change: when adding, items not yet
     * favorites, and when removing, items that are favorites. With three selected items that are
     * all favorites and addToFavorites true, the count is 0 and only the no-change toast appears.
     * The action itself is built from the whole selection.
     */
    private void performFavorite(boolean addToFavorites) {
        if (adapter == null) {
            mLog.debug(TAG, "performFavorite, mDescriptionItemAdapter is null!");
            return;
        }

        List<DescriptionItem> selectedItemsToDoFavoritesFor = new ArrayList<DescriptionItem>();
        List<DescriptionItem> descriptionItems = getSelectedItems();

        for (DescriptionItem descriptionItem : descriptionItems) {
            if (descriptionItem.isFavorite() == !addToFavorites) {
                selectedItemsToDoFavoritesFor.add(descriptionItem);
            }
        }

        FavoriteFileAction favoriteFileAction = mFavoriteFileActionFactory.create(getActivity(),
                getSelectedItems(), addToFavorites);
        if (selectedItemsToDoFavoritesFor.size() > 0) {
            mDownloadHelper.setFileAction(favoriteFileAction);
            mDownloadHelper.getFileAction().execute(mBundleHelperProvider.get().createBundle(true), this);
        } else {
            final int string = favoriteFileAction.getNoChangeMessage(addToFavorites);
            mToastFactory.makeText(string, Toast.LENGTH_LONG).show();
        }
        // The selection is cleared whether or not the action ran.
        adapter.deselectAll();
    }

    /**
     * id is the pressed action button. For plain items, R.id.dh routes one item to removeItem and
     * several to deleteItems with the flag set. Any other id deletes through deleteItem or
     * deleteItems with the flag cleared.
     */
    private void performDelete(final int id) {

        if (adapter == null) {
            mLog.debug(TAG, "performDelete, mDescriptionItemAdapter is null!");
            return;
        }

        ListQueryDto deleteQuery = null;

        List<DescriptionItem> selectedItems = getSelectedItems();
        ArrayList<DescriptionItem> items = (ArrayList<DescriptionItem>) selectedItems;
        // For grouped types the count passed on is countItems over the selected groups, not the
        // number of selected groups.
        if (mQueryLogicHelper.isGroupedType(query.getTypeOfItem()) && items.size() > 0) {
            deleteQuery = mQueryLogicHelper.createSelectionQuery(query, mode, items);
            final Bundle bundle = new Bundle();
            bundle.putInt("list item count", mQueryLogicHelper.countItems(items));
            confirmDeleteQuery(bundle, deleteQuery);
        } else if (mQueryLogicHelper.isSongGroupType(query.getTypeOfItem()) && items.size() > 0) {
            deleteQuery = mQueryLogicHelper.createSongGroupQuery(items, query);
            final Bundle bundle = new Bundle();
            bundle.putInt("list item count", items.size());
            // With exactly one song group selected, its album-art path, when present, is passed
            // both as thumbnail URL and as content token for the confirmation dialog.
            if (items.size() == 1) {
                SongGroupsDescriptionItem songGroupsDescriptionItem = (SongGroupsDescriptionItem) items.get(0);
                String albumArtPath = songGroupsDescriptionItem.getAlbumArtPath(mApiConfigManager, false);
                if (!TextUtils.isEmpty(albumArtPath)) {
                    bundle.putString("thumbnail_url", albumArtPath);
                    bundle.putString("content_token", albumArtPath);
                }
            }
            confirmDeleteQuery(bundle, deleteQuery);
        } else {
            if (items.size() > 1) {
                deleteItems(items, id == R.id.dh, adapter.getCount());
            } else if (items.size() == 1) {
                if (id == R.id.dh) {
                    removeItem(items.get(0), adapter.getTotalItemCount());
                } else {
                    deleteItem(items.get(0), adapter.getTotalItemCount());
                }
            } else {
                adapter.deselectAll();
            }
        }
    }

    /**
     * Only GroupDescriptionItem entries add their group UID to the names, and other selected items
     * are skipped. The item count is the whole list's getItemCount, not the size of the selection.
     */
    private void deletePlaylists() {

        List<DescriptionItem> items = getSelectedItems();
        ArrayList<DescriptionItem> selectedItems = (ArrayList<DescriptionItem>) items;
        if (selectedItems == null || selectedItems.size() <= 0) {
            return;
        }

        Bundle bundle = new Bundle();
        ArrayList<String> nameArrayList = new ArrayList<String>();
        for (DescriptionItem descriptionItem : selectedItems) {
            if (descriptionItem instanceof GroupDescriptionItem) {
                String groupUID = ((GroupDescriptionItem) descriptionItem).getGroupUID();
                nameArrayList.add(groupUID);
            }
        }

        bundle.putStringArrayList("collection_names", nameArrayList);
        bundle.putInt("list item count", getItemCount());
        final String message = getDeleteMessage();
        bundle.putString("message", message);
        mDownloadHelper.setFileAction(mDeletePlaylistActionFactory.create(getActivity()));
        mDownloadHelper.getFileAction().execute(bundle, this);
    }

    /**
     * Collections and collection movies, playlists, and picture or gallery albums each get their
     * own message. Every other type yields null.
     */
    private String getDeleteMessage() {
        String message = null;
        String typeOfItem = query.getTypeOfItem();
        if ("COLLECTIONS".equals(typeOfItem)
                || "MOVIES_WITH_SPECIFIC_COLLECTION".equals(typeOfItem)) {
            message = getString(R.string.gV);
        } else if ("PLAYLISTS".equals(typeOfItem)) {
            message = getString(R.string.gS);
        } else if ("PICTURE_ALBUMS".equals(typeOfItem)
                || "PICTURES_WITH_SPECIFIC_ALBUM".equals(typeOfItem)
                || "GALLERY_ALBUMS".equals(typeOfItem)
                || "GALLERY_WITH_SPECIFIC_ALBUM".equals(typeOfItem)) {
            message = getString(R.string.gU);
        }
        return message;
    }

    /**
     * The cast requires a PathListQueryDto, and both callers check for that first. A path-less
     * root that is not a non-handset root folder shows no header and marks noPathRoot.
     */
    private void addFolderHeader(View view, LayoutInflater inflater) {
        if (((PathListQueryDto) query).getPath() == null && !nonHandsetRootFolder) {
            headerShown = false;
            noPathRoot = true;
        } else {
            String repoDisplayName = mRepositoryHelperUtils.getDisplayName(query.getRepoName());
            headerFolderItem = mFragmentUIHelper.createParentFolderItem(query, repoDisplayName);

            // In grid mode the header is the layout's fd view, made visible and clickable. In list
            // mode it becomes a ListView header row, which is why list click positions shift by
            // one.
            if (adapterViewMode == 1) {
                View header = view.findViewById(R.id.fd);
                if (header != null) {
                    header.setVisibility(View.VISIBLE);
                    mFragmentUIHelper.bindFolderHeader(query, (LinearLayout) header,
                            repoDisplayName);
                    header.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (headerFolderItem != null) {
                                openDescriptionItem(headerFolderItem);
                            }
                        }
                    });
                }
            } else {
                // Header rows are added here, before setupAdapter sets the adapter, because older
                // ListView versions reject addHeaderView after setAdapter.
                listView.addHeaderView(mFragmentUIHelper.createFolderHeader(inflater, headerFolderItem));
            }
            headerShown = true;
        }
    }

    /**
     * Skipped in read-only mode and for the get-content picker. In grid mode the header view is
     * handed to the adapter, so it only appears when an adapter already exists. In list mode it is
     * added as a ListView header row.
     */
    private void addNewAlbumHeader(LayoutInflater inflater) {
        if (!mApiConfigManager.isReadOnlyMode() && !pickerForGetContent) {
            newAlbumItem = new NewAlbumDescriptionItem();
            if (adapterViewMode == 1) {
                View newAlbumView = mNewAlbumHelperFactory.create(getActivity()).createGridHeader(gridView, inflater,
                        getNewAlbumTitleRes());
                if (adapter != null) {
                    adapter.setNewAlbumView(newAlbumView);
                }
            } else {
                listView.addHeaderView(mNewAlbumHelperFactory.create(getActivity())
                        .createListHeader(inflater, getNewAlbumTitleRes()));
            }
        }
    }

    /**
     * Subclasses can override this to supply another layout. The layout must still contain the hp
     * list, the fp grid and the other ids looked up below.
     */
    protected int getLayoutResId() {
        return R.layout.ca;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container the fragment has no UI and returns no view.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(getLayoutResId(), null);

        // Keeps newAlbumItem only when an existing adapter already carries the new-album item.
        // Otherwise it is rebuilt by the header logic below.
        if (adapter == null || !adapter.hasNewAlbumItem()) {
            newAlbumItem = null;
        }

        listView = (ListView) view.findViewById(R.id.hp);
        listView.setSelector(R.drawable.l);

        gridView = (GridView) view.findViewById(R.id.fp);

        // adapterViewMode 1 means grid, and anything else means list. Both views come from the
        // layout, and the unused one is set to GONE.
        if (adapterViewMode == 1) {
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            gridView.setSelector(R.color.A);
            gridView.setOnTouchListener(this);

            // Grid mode shows a folder header only with the tablet UI and a path query.
            if (showTabletUI() && query instanceof PathListQueryDto) {
                addFolderHeader(view, inflater);
            }
        } else {
            listView.setVisibility(View.VISIBLE);
            listView.setOnTouchListener(this);
            gridView.setVisibility(View.GONE);

            // Non-path queries get a new-album header for album queries and ask setupHeader to
            // show the shadow button.
            boolean showShadowButton = false;
            if (query instanceof PathListQueryDto) {
                addFolderHeader(view, inflater);
            } else {
                if (mQueryLogicHelper.isAlbumQuery((QueryDto) query)) {
                    addNewAlbumHeader(inflater);
                }
                showShadowButton = true;
            }

            if (showHeaderView && view instanceof ViewGroup) {
                mFragmentUIHelper.setupHeader(query, view, inflater, showShadowButton);
            }

            // The subclass hook runs after the built-in headers and before setupAdapter, so its
            // header rows are in place before the adapter is set.
            addHeaders(inflater);
        }

        // When autoInitData is false, an adapter that already exists, for example one kept through
        // a view rebuild, is still attached to the new views.
        if (autoInitData) {
            setupAdapter(view);
        } else if (adapter != null) {
            setupAdapter(view);
        }

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent. The base class decides where this empty-message view is
        // shown.
        emptyMessageView = (TextView) layoutInflater.inflate(R.layout.bf, null);

        return view;
    }

    /**
     * Empty by default. Subclasses add extra list header rows here, which later shift item
     * positions just like the built-in headers.
     */
    protected void addHeaders(LayoutInflater inflater) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Dismisses any progress dialog, stores the group and sort choices, and cancels the pending
     * task and the play-now task so none outlives the fragment.
     */
    @Override
    public void onDestroy() {
        mDialogFactory.dismissProgress(false);
        saveGroupBy();
        saveSortBy();

        if (savePositionOnDestroy && listView != null && this.query instanceof PathListQueryDto) {
            final PathListQueryDto pathQuery = (PathListQueryDto) this.query;
            // The key is dvf_ plus the hash code of repo name joined with path. Repo r and path /a
            // give dvf_ plus the hash of r/a. onDataContentChanged reads this key once and removes
            // it.
            final String scrollPosKey = "dvf_"
                    + (pathQuery.getRepoName() + pathQuery.getPath()).hashCode();
            mPep.putInt(scrollPosKey, listView.getFirstVisiblePosition());
        }
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
        cancelPlayNowTask();
        super.onDestroy();
        // unregister and remove the adapter after super.onDestroy
        releaseAdapter();
    }

    /**
     * Undoes the context-menu registration made in setupAdapter.
     */
    @Override
    public void onDestroyView() {
        mLog.debug(TAG, "onDestroyView for getInstance %s", this);
        if (gridView != null) {
            unregisterForContextMenu(gridView);
        }
        if (listView != null) {
            unregisterForContextMenu(listView);
        }
        // With the view gone, showEmptyMessage finds this null and only logs.
        emptyMessageView = null;
        super.onDestroyView();
    }

    /**
     * An album picker reopens action mode whenever it resumes without one, so the picker is always
     * ready to select.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mQueryLogicHelper.isAlbumPicker(isPicker, query.getTypeOfItem()) && actionMode == null) {
            startActionMode();
        }
    }

    /**
     * Creates an adapter for the query only when none exists, and otherwise reattaches the
     * existing one to the current views. Nothing is set up without a query. It is also called with
     * a null view after a group, sort or filter change, and then bindButtons skips its view work.
     */
    @Override
    protected void setupAdapter(View view) {

        if (query != null) {
            if (adapter == null) {
                adapter = mDescriptionItemAdapterFactory.create(this, listView, gridView, query,
                        true, adapterViewMode);
                boolean shouldAdd = mQueryLogicHelper.isAlbumQuery((QueryDto) query);

                if (shouldAdd || mQueryLogicHelper.isCollectionQuery((QueryDto) query)) {
                    // In grid mode the new-album header is added only after the adapter exists,
                    // since addNewAlbumHeader passes the grid header to the adapter.
                    if (adapterViewMode == 1) {
                        LayoutInflater inflater = (LayoutInflater) getActivity()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        if (shouldAdd) {
                            addNewAlbumHeader(inflater);
                        }
                    }
                }
                isOffline = mOfflineModeManager.isOffline();

                if (getView() != null) {
                    ImageView emptyScreenImage = (ImageView) getView().findViewById(
                            R.id.fx);
                    // The empty-screen image shows one drawable under a folder header and another
                    // for album or collection queries. Other queries keep the layout's image.
                    if (emptyScreenImage != null) {
                        if (headerFolderItem != null) {
                            emptyScreenImage.setImageResource(R.drawable.do_);
                        } else if (shouldAdd
                                || mQueryLogicHelper.isCollectionQuery((QueryDto) query)) {
                            emptyScreenImage.setImageResource(R.drawable.cF);
                        }
                    }
                }

                adapter.setHasParentFolder(!noPathRoot);

                adapter.setHeaderShown(headerShown);
                // Each new adapter gets the observer created in onCreate. releaseAdapter
                // unregisters it before the adapter is destroyed.
                adapter.registerDataSetObserver(dataSetObserver);
                // The files visitor is rebuilt with each new adapter and is used later by
                // openDescriptionItem and the play-now paths.
                filesVisitor = mDescriptionFilesVisitor.create(this, mode, itemType,
                        adapter);
                if (!TextUtils.isEmpty(query.getSummaryField())) {
                    filesVisitor.setSummaryField(query.getSummaryField());
                }
            } else {
                adapter.attach(this, listView, gridView);
            }

            if (adapterViewMode == 1) {
                gridView.setOnItemClickListener(this);
                gridView.setOnItemLongClickListener(this);
                gridView.setAdapter(adapter);
                registerForContextMenu(gridView);
            } else {
                listView.setOnItemClickListener(this);
                listView.setOnItemLongClickListener(this);
                listView.setAdapter(adapter);
                registerForContextMenu(listView);
                // Repository rows cannot be long-clicked, which matches onItemLongClick ignoring
                // repository items.
                if ("REPOSITORY".equals(query.getTypeOfItem())) {
                    listView.setLongClickable(false);
                }
            }
            // The activity is told the count of data the adapter already holds right away. A zero
            // count is not reported here.
            int count = adapter.getTotalItemCount();
            if (count > 0) {
                notifyDataSetObserver(count);
            }
        }

        // In mode 2, documents and song groups always lose list long clicks. Other types lose them
        // only when they are song list types.
        if (mode == 2) {
            if (!"DOCUMENT".equals(query.getTypeOfItem())
                    && !mQueryLogicHelper.isSongGroupType(query.getTypeOfItem())) {
                if (mQueryLogicHelper.isSongListType(query.getTypeOfItem())) {
                    listView.setLongClickable(false);
                }
            } else {
                listView.setLongClickable(false);
            }
        }
        if (mApiConfigManager.isReadOnlyMode()) {
            gridView.setLongClickable(false);
        }

        // The upload view rebinds its buttons to the new view and re-enables backup through
        // setBackupEnabled.
        if (showUploadView) {
            bindButtons(view);
            setBackupEnabled(true);
        }
    }

    @Override
    public final void showEmptyMessage(String message) {

        // A progress dialog whose dismissal was put off is closed once the list turns out empty.
        if (isDelayedDismissDialog) {
            mDialogFactory.dismissProgress(true);
            isDelayedDismissDialog = false;
        }

        if (emptyMessageView != null) {
            // Queries the helper marks as suppressing the empty message show nothing. Otherwise
            // the message is shown, the action bar layout mG is hidden, and the activity gets -1
            // as the count.
            if (!mQueryLogicHelper.suppressesEmptyMessage(query)) {
                emptyViewShown = true;
                super.showEmptyMessage(message);

                View actionLayout = getView().findViewById(R.id.mG);
                if (actionLayout != null) {
                    actionLayout.setVisibility(View.GONE);
                }
                notifyDataSetObserver(-1);
            }
        } else {
            mLog.debug(TAG, "mEmptyMessageView is null");
        }
    }

    @Override
    public final void refreshViews() {
        // When the upload view is on, the buttons are rebound, which also disables the backup
        // button until the next selection change.
        super.refreshViews();

        if (showUploadView) {
            View view = getView();
            bindButtons(view);
        }
    }

    @Override
    public final void onDataCleared() {
        // nothing to do.
    }

    @Override
    public final String getItemType() {
        return query.getTypeOfItem();
    }

    @Override
    public final String getCollectionName() {
        return query.getCollectionName();
    }

    /**
     * Logs the position and flag state, then closes any deferred progress dialog before handling
     * the change.
     */
    @Override
    public final void onDataContentChanged(final boolean force) {
        mLog.debug(TAG,
                "onDataContentChanged(0x%h), mFragmentPosition: %d, mLastVisiblePosition: %d, "
                        + "mIsDelayedDismissDialog: %b, mIsLastActionFavorite: %b", this,
                fragmentPosition, lastVisiblePosition, isDelayedDismissDialog, isLastActionFavorite);

        if (isDelayedDismissDialog) {
            mDialogFactory.dismissProgress(true);
            isDelayedDismissDialog = false;
        }

        // Only a forced change or the end of a favorite action restores scroll positions, tells
        // the content listener and resets action mode.
        if (force || isLastActionFavorite) {
            int p = -1;

            // The position stored by onDestroy under the repo-plus-path key is used once and then
            // removed, so a later reload does not jump back to it.
            if (listView != null && this.query instanceof PathListQueryDto) {
                final PathListQueryDto pathQuery = (PathListQueryDto) this.query;
                final String scrollPosKey = "dvf_" + (pathQuery.getRepoName() + pathQuery.getPath()).hashCode();
                p = mPep.getInt(scrollPosKey, -1);
                mPep.remove(scrollPosKey);
            }
            if (listView != null && p != -1) {
                listView.setSelection(p);
            }
            // Scrolling to lastVisiblePosition is put off 100 ms, and the field is reset to -1 so
            // the scroll happens once.
            if (lastVisiblePosition != -1) {
                handler.postDelayed(
                        new ScrollToRunnable(lastVisiblePosition, isLastActionFavorite), 100L);
                lastVisiblePosition = -1;
            }
            isLastActionFavorite = false;

            if (contentListener != null) {
                contentListener.onContentChanged(force);
            }
            // The action mode is refreshed through onActionModeStarted and then closed, because
            // the selection it described may no longer match the data.
            if (isActionModeEnabled() && actionMode != null) {
                onActionModeStarted(actionMode);
                finishActionMode();
            }

        }

        // The options menu is only rebuilt when no action mode is open. The runnable is made once
        // and keeps the activity present at that time.
        if (actionMode == null) {
            Activity activity = getActivity();
            if (activity instanceof SherlockFragmentActivity) {
                if (invalidateMenuRunnable == null) {
                    final SherlockFragmentActivity
                        sherlockActivity = (SherlockFragmentActivity) activity;
                    invalidateMenuRunnable = new Runnable() {
                        @SuppressLint("NewApi")
                        @Override
                        public void run() {
                            sherlockActivity.invalidateOptionsMenu();
                        }
                    };
                }
                activity.runOnUiThread(invalidateMenuRunnable);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final android.support.v4.app.FragmentActivity mainActivity = getActivity();

        if (mainActivity == null) {
            return;
        }

        if (adapter == null) {
            mLog.debug(TAG, "onItemClick, mDescriptionItemAdapter is null");
            return;
        }
        // Guards run in order: no activity, no adapter, or an active selection ends the click.
        // With an action mode open but the adapter not in selection mode, the tap acts like a long
        // click.
        if (isSelectionActive()) {
            return;
        }

        if (actionMode != null && !adapter.isSelectionMode()) {
            onItemLongClick(parent, view, position, id);
            return;
        }

        // Position 0 is the new-album header, and tapping it during selection mode does nothing.
        if ((adapter.hasNewAlbumItem() || newAlbumItem != null)
                && position == 0 && adapter.isSelectionMode()) {
            return;
        }
        // In list mode with a folder header, row 0 opens the parent folder and later rows drop by
        // one. A tap on position 3 reads adapter item 2.
        if (headerFolderItem != null
                && adapterViewMode == 0) {
            if (position == 0) {
                openDescriptionItem(headerFolderItem);
                return;
            } else {
                position--;
            }
        } else if (newAlbumItem != null) {
            if (position == 0) {
                String type = mQueryLogicHelper.getAlbumType(query, getSelectedItems());
                mNewAlbumHelperFactory.create(mainActivity)
                .showNewAlbumDialog(null, mFragmentAlbumHelper.getTargetRepository(query), type, isPicker,
                        "PICTURE_ALBUMS".equals(type)
                                || "GALLERY_ALBUMS".equals(type));
                return;
            } else if (!adapter.hasNewAlbumItem()) {
                position--;
            }
        }

        DescriptionItem item = adapter.getDescriptionItem(position);
        if (item == null) {
            return;
        }
        // While picking for sharing, an item the helper reports as not shareable shows an info
        // dialog and is neither selected nor opened.
        if (pickerForSharing) {
            if (!mFragmentMenuHelper.isShareable(item)) {
                DialogFactory.createInfoDialog(getActivity(), R.string.to,
                        R.string.tn, R.string.ni, null).show();
                return;
            }
        }
        // selectItem reports whether the tap selected the item. A selection refreshes the action
        // mode, closing and restarting it. Otherwise an item that can be opened is opened.
        boolean isItemSelected = selectItem(view, item);
        if (showUploadView) { // update the backup button accordingly
            updateBackupButton(parent);
        }

        if (isItemSelected) {
            onItemSelected(position, (AbstractDescriptionItem)item);
            parent.invalidate();
            finishActionMode();
            onActionModeStarted(actionMode);
        } else if (canOpenItem(item)) {
            openItem(position, item);
        }
    }

    /**
     * For the gallery types the menu is cleared and inflated afresh before the helper prepares it.
     * Every other type keeps the menu the base class prepared.
     */
    @Override
    protected final void prepareActionMode(ActionMode mode, Menu menu) {
        super.prepareActionMode(mode, menu);
        String catType = getAdapterType();
        if ("GALLERY".equals(catType) || "GALLERY_FAVORITES".equals(catType)
                || "GALLERY_SELECTED".equals(catType)
                || "GALLERY_WITH_SPECIFIC_ALBUM".equals(catType)
                || "GALLERY_WITH_SPECIFIC_TIMELINE".equals(catType)) {
            menu.clear();
            SherlockFragmentActivity activity = (SherlockFragmentActivity) getActivity();
            com.actionbarsherlock.view.MenuInflater inflater = activity.getSupportMenuInflater();

            inflateActionMenu(menu, inflater);
        }

        mFragmentMenuHelper.prepareActionMenu(mLog, menu, getAdapterType(), getSelectedItems(), ((SherlockFragmentActivity) getActivity())
                .getSupportMenuInflater(), pickerHelper, this.mode);
    }

    /**
     * Songs in the song, album, genre and playlist lists are queued to play from the tapped
     * position instead of opened, unless the get-content picker is active.
     */
    private void openItem(int position, DescriptionItem item) {
        if (item != null) {
            if (("SONG".equals(query.getTypeOfItem())
                    ||
                    "SONG_WITH_SPECIFIC_ALBUM".equals(query.getTypeOfItem())
                    ||
                    "SONG_WITH_SPECIFIC_GENRE".equals(query.getTypeOfItem())
                    ||
                    "SONG_WITH_SPECIFIC_PLAYLIST".equals(query.getTypeOfItem()))
                    && !pickerForGetContent) {
                addCollectionToPlayNow(position);
            } else {
                openDescriptionItem(item);
            }
        } else {
            mLog.debug(TAG, "open, mDescriptionItemAdapter is null");
        }
    }

    /**
     * A null item is logged as an error, and disableOpen makes this a no-op. In picker mode only
     * group items act, by picking that album. Other items in picker mode are ignored.
     */
    @Override
    protected final void openDescriptionItem(DescriptionItem item) {
        if (item == null) {
            mLog.error(TAG, "item is null!!");
            return;
        }
        if (disableOpen) {
            return;
        }

        if (isPicker) {
            if (item instanceof GroupDescriptionItem) {
                mFragmentAlbumHelper.pickAlbum((GroupDescriptionItem) item, getActivity());
            }
        } else {
            // Before opening, the scroll position is saved, the item gets this adapter type, and
            // an empty author falls back to the query's artist name.
            saveScrollPosition();

            item.setAdapterType(getAdapterType());

            if (TextUtils.isEmpty(item.getAuthor())) {
                item.setAuthor(query.getArtistName());
            }

            filesVisitor.setItemCount(getItemCount());
            pickerHelper.setMode(mode);
            filesVisitor.setFromList(true);

            if (!TextUtils.isEmpty(shareUid) && getArguments() != null) {
                filesVisitor.setShareItem((ShareDescriptionItem)getArguments().getSerializable("share_item_dto"));
            }
            // The get-content picker picks leaf items, which ends in onPickedItemAvailable or
            // onPickedItemRetrievalFailed. Folders, groups and repositories are still opened so
            // the user can move through them. A ModelException from pick only has its stack trace
            // printed.
            if (pickerForGetContent
                    && !(item instanceof FolderDescriptionItem)
                    && !(item instanceof GroupDescriptionItem)
                    && !(item instanceof RepositoryDescriptionItem)) {
                try {
                    pickerHelper.pick(item);
                } catch (ModelException e) {
                    e.printStackTrace();
                }
            } else {
                pickerHelper.open(item, filesVisitor);
            }
            updateMenuState();
        }
    }

    /**
     * Clears the shared play-now state and any earlier task, then starts playback from position in
     * a copy of the query. applyDefaultSort passes -1.
     */
    private void addCollectionToPlayNow(final int position) {
        filesVisitor.setItemCount(getItemCount());

        resetPlayNowState();
        cancelPlayNowTask();

        ListQueryDto q = mQueryLogicHelper.copyQuery(query);
        addToPlayNowTask = mAddCollectionToPlayNowTaskFactory.create(this, q, false, false);
        addToPlayNowTask.playFrom(position);
    }

    /**
     * Plays every song of the current view in a copy of the query turned to type SONG. The field
     * list, such as artist,title,name, goes with three ascending directions in asc,asc,asc, one
     * for each field.
     */
    private void addSortedSongsToPlayNow(String field) {
        ListQueryDto q = mQueryLogicHelper.copyQuery(query);
        q.setTypeOfItem("SONG");
        SortInfoDto sortInfo = new SortInfoDto();
        sortInfo.setField(field);
        sortInfo.setSortType("asc,asc,asc");
        q.setSorting(sortInfo);
        cancelPlayNowTask();
        addToPlayNowTask = mAddCollectionToPlayNowTaskFactory.createTask(this, q, false);
        addToPlayNowTask.execute();
    }

    /**
     * Only a SongGroupsDescriptionItem at that adapter position is queued, and any other item is
     * ignored. When the query names an artist, that name replaces the group's author first.
     */
    private void addSongGroupToPlayNow(final int position, final boolean playAtEnd) {
        DescriptionItem item = adapter.getDescriptionItem(position);
        if (!(item instanceof SongGroupsDescriptionItem)) {
            return;
        }
        cancelPlayNowTask();
        SongGroupsDescriptionItem songGroup = (SongGroupsDescriptionItem) item;
        if (!TextUtils.isEmpty(query.getArtistName())) {
            songGroup.setAuthor(query.getArtistName());
        }
        addToPlayNowTask = mAddCollectionToPlayNowTaskFactory.createForGroup(this, songGroup,
                false);
        addToPlayNowTask.execute();
    }

    /**
     * The shared play-now state is reset even when this fragment holds no task.
     */
    private void cancelPlayNowTask() {
        mAddCollectionToPlayNowState.reset();
        if (addToPlayNowTask != null) {
            addToPlayNowTask.cancel();
            addToPlayNowTask = null;
        }
    }

    /**
     * Returns whether an action menu was inflated. Active selection, the get-content picker, or a
     * long click on a header row at position 0 gives no menu. selectedPosition is shifted past a
     * folder header in list mode, or past a new-album header the adapter does not count.
     */
    @Override
    public boolean populateActionMode(ActionMode mode, Menu menu, MenuInflater inflater) {

        boolean isMenuInflated = false;

        if (isSelectionActive() || pickerForGetContent) {
            return isMenuInflated;
        }

        if (headerFolderItem != null) {
            if (selectedPosition == 0
                    && adapterViewMode == 0) {
                return isMenuInflated;
            } else if (adapterViewMode == 0) {
                selectedPosition--;
            }
        } else if (newAlbumItem != null) {
            if (selectedPosition == 0) {
                return isMenuInflated;
            } else if (adapter != null && !adapter.hasNewAlbumItem()) {
                selectedPosition--;
            }
        }

        // A document selection that is still -1 is treated as the first item.
        if ("DOCUMENT".equals(getAdapterType()) && selectedPosition == -1) {
            selectedPosition = 0;
        }

        // The menu is inflated only when action mode is not yet enabled. Multi-select types also
        // re-enable backup and report the action mode as started.
        if (!isActionModeEnabled()) {
            isMenuInflated = inflateActionMenu(menu, inflater);

            actionModeStarted = true;
            if (mQueryLogicHelper.isMultiSelectType(query.getTypeOfItem())) {
                setBackupEnabled(true);
                onActionModeStarted(mode);
            }
        }

        return isMenuInflated;
    }

    /**
     * Returns whether sharing is possible, which holds when an item is found at selectedPosition
     * or the type allows multi-select. RECENT, ALL and DOCUMENT inflate through the menu helper,
     * and a false result from it forces the return to false. Other types inflate the resource the
     * helper picks, and -1 means no menu.
     */
    private boolean inflateActionMenu(Menu menu, MenuInflater inflater) {
        DescriptionItem item = null;
        if (selectedPosition >= 0) {
            item = adapter.getDescriptionItem(selectedPosition);
        }

        boolean isSharePossible = item != null
                || mQueryLogicHelper.isMultiSelectType(query.getTypeOfItem());

        String catType = query.getTypeOfItem();
        if ("RECENT".equals(catType)
                || "ALL".equals(catType)
                || "DOCUMENT".equals(catType)) {
            Activity activity = getActivity();
            if (!mFragmentMenuHelper.inflateActionMenu(mLog, catType, activity.getApplicationContext(), pickerHelper, menu,
                    inflater, item, mode)) {
                isSharePossible = false;
            }
            return isSharePossible;
        }

        // This local actionMode hides the field of the same name and holds only a menu resource
        // id.
        int actionMode = mFragmentMenuHelper.getActionMenuRes(query.getTypeOfItem(), item, mode, isPicker);
        if (actionMode != -1) {
            inflater.inflate(actionMode, menu);
        }
        return isSharePossible;
    }

    /**
     * Picture and gallery album types get title R.string.ed, and every other type gets
     * R.string.ee.
     */
    private int getNewAlbumTitleRes() {
        final String type = mQueryLogicHelper.getAlbumType(query, null);
        return (!"PICTURE_ALBUMS".equals(type) && !"GALLERY_ALBUMS"
                .equals(type)) ? R.string.ee : R.string.ed;
    }

    @Override
    public final boolean handleActionItem(MenuItem item, int position) {
        boolean handled = false;
        boolean refreshMenu = true;

        // When the flag is not set, no action is taken and only the menu state is refreshed. The
        // flag is cleared at once, so a repeated press does nothing until populateActionMode runs
        // again.
        if (actionModeStarted) {
            actionModeStarted = false;

            if (adapter != null) {
                // When the position maps to no item, the single selected item is used instead.
                // With several or no selected items, descriptionItem stays null.
                DescriptionItem descriptionItem = adapter.getDescriptionItem(position);
                if (descriptionItem == null) {
                    List<DescriptionItem> selectedItems = adapter
                            .getSelectedItems();
                    if (selectedItems.size() == 1) {
                        descriptionItem = selectedItems.get(0);
                    }
                }
                List<DescriptionItem> selectedItems = null;

                int buttonId = item.getItemId();

                // The dl branch leaves handled false, so handleSelectedItemAction also sees this
                // button below. Share-link types reload the data when shareLinks returns a
                // non-zero result.
                if (buttonId == R.id.dl) {
                    if (mQueryLogicHelper.isMultiSelectType(query.getTypeOfItem())) {
                        selectedItems = getSelectedItems();
                    }

                    if (mQueryLogicHelper.isShareLinkType(query.getTypeOfItem())) {
                        if (mShareOptionsHelper.shareLinks(selectedItems) != 0) {
                            reloadData();
                        }
                    } else if (mQueryLogicHelper.isShareResourcesType(query.getTypeOfItem())) {
                        mShareOptionsHelper.shareResources(getActivity(), this,
                                (ShareResourcesQueryDto) query, selectedItems);
                    }
                } else if (buttonId == R.id.dj) {
                    handled = true;
                    if (mQueryLogicHelper.isMultiSelectType(query.getTypeOfItem())) {
                        selectedItems = getSelectedItems();
                    }
                    mShareOptionsHelper.shareItems(getActivity(), selectedItems);
                } else if (!(descriptionItem instanceof FolderDescriptionItem)) {
                    if (buttonId == R.id.dc) {
                        handled = true;
                        if (canOpenItem(descriptionItem)) {
                            openItem(position, descriptionItem);
                        }
                    } else if (buttonId == R.id.dd) {
                        handled = true;

                        if (mQueryLogicHelper.isMultiSelectType(query.getTypeOfItem())) {
                            selectedItems = getSelectedItems();
                        }
                        // With several selected albums, artists or genres, one query covering all
                        // of them is played. Its type becomes the matching song list, sorted by
                        // the group field, then title, then name, all ascending.
                        if (selectedItems != null && selectedItems.size() > 1) {
                            cancelPlayNowTask();
                            final Activity activity = getActivity();
                            if (activity != null) {
                                if ("ALBUMS".equals(query.getTypeOfItem())
                                        || "ARTISTS".equals(query.getTypeOfItem())
                                        || "GENRES".equals(query.getTypeOfItem())) {
                                    ListQueryDto q = mQueryLogicHelper.createSongGroupQuery(selectedItems,
                                            query);
                                    SortInfoDto sortInfo = new SortInfoDto();
                                    sortInfo.setSortType("asc,asc,asc");
                                    if ("ALBUMS".equals(query.getTypeOfItem())) {
                                        sortInfo.setField("album,title,name");
                                        q.setTypeOfItem("SONG_WITH_SPECIFIC_ALBUM");
                                    } else if ("ARTISTS"
                                            .equals(query.getTypeOfItem())) {
                                        sortInfo.setField("artist,title,name");
                                        q.setTypeOfItem("SONG_WITH_SPECIFIC_ARTIST");
                                    } else if ("GENRES".equals(query.getTypeOfItem())) {
                                        sortInfo.setField("genre,title,name");
                                        q.setTypeOfItem("SONG_WITH_SPECIFIC_GENRE");
                                    }
                                    q.setSorting(sortInfo);
                                    addToPlayNowTask = mAddCollectionToPlayNowTaskFactory.create(this, q,
                                            false, false);
                                    addToPlayNowTask.execute();
                                } else {
                                    // Other multi-selections replace the play-now list with the
                                    // selected items, and the music service is started with the
                                    // resulting item's hash code as a string.
                                    PlayNowHandler playNowHandler = mPlayNowHandlerProvider.get();
                                    playNowHandler.clear();
                                    PlayNowDescriptionItem playNowDescriptionItem=
                                            playNowHandler.add(selectedItems, 0);
                                    Intent musicIntent = new Intent(
                                            "com.bridato.syncdrive.android.ui.musicplayer.action.PLAY_SONG_BY_HASHCODE")
                                            .setClass(activity, MusicService.class);
                                    musicIntent.putExtra("playNowHashCode",
                                            Integer.toString(playNowDescriptionItem.hashCode()));
                                    activity.startService(musicIntent);
                                }
                            }
                        } else if (descriptionItem instanceof SongGroupsDescriptionItem) {
                            addSongGroupToPlayNow(position, false);
                        } else if (canOpenItem(descriptionItem)) {
                            // test for SongGroupsDescriptionItem handled above
                            openItem(position, descriptionItem);
                        }
                    } else if (buttonId == R.id.df) {
                        addSongGroupToPlayNow(position, false);
                        handled = true;
                    } else if (buttonId == R.id.de) {
                        applyDefaultSort();
                        handled = true;
                    } else if (buttonId == R.id.iI) {
                        deletePlaylists();
                        handled = true;
                    } else if (buttonId == R.id.cX) {
                        handled = true;
                        // The album helper reports whether the menu should still be refreshed
                        // afterwards.
                        refreshMenu = mFragmentAlbumHelper
                                .handleAlbumAction(
                                        query,
                                        descriptionItem,
                                        item.getTitle()
                                                .toString(),
                                        this);
                    } else if (buttonId == R.id.mc
                            || ((buttonId == R.id.dh || buttonId == R.id.cY) && mQueryLogicHelper.isMultiSelectType(query.getTypeOfItem()))) {
                        performDelete(buttonId);
                        handled = true;
                    } else if (buttonId == R.id.iJ) {
                        ArrayList<DescriptionItem> itemsToSave = (ArrayList<DescriptionItem>) getSelectedItems();
                        if (itemsToSave != null && itemsToSave.size() > 0) {
                            mDownloadHelper.saveItems(itemsToSave, false, false);
                        }
                        handled = true;
                    } else if (buttonId == R.id.cZ
                            && mQueryLogicHelper.isMultiSelectType(query.getTypeOfItem())) {
                        handled = true;
                        performDownload();
                    } else if (buttonId == R.id.dk
                            && mQueryLogicHelper.isMultiSelectType(query.getTypeOfItem())) {
                        handled = true;
                        performDownload();
                    } else if (buttonId == R.id.da
                            && mQueryLogicHelper.isMultiSelectType(query.getTypeOfItem())) {
                        handled = true;
                        performFavorite(true);
                    } else if (buttonId == R.id.dm
                            && mQueryLogicHelper.isMultiSelectType(query.getTypeOfItem())) {
                        handled = true;
                        performFavorite(false);
                    }
                } else {

                    if ((buttonId == R.id.dh || buttonId == R.id.cY)
                            && mQueryLogicHelper.isMultiSelectType(query.getTypeOfItem())) {
                        performDelete(buttonId);
                        handled = true;
                    } else {
                        mLog.error(TAG, "item: %s, itemId: %d", item, buttonId);
                    }
                }

                // Buttons not handled above, including dl, go to the base class with the adapter's
                // total count.
                if (!handled) {
                    handled = handleSelectedItemAction(item, descriptionItem,
                            adapter.getTotalItemCount());
                }
            }
        }

        if (refreshMenu) {
            updateMenuState();
        }

        return handled;
    }

    /**
     * Requests a vault sync when that feature is on, records the favorite-change time in
     * preferences and reloads. It always reports handled.
     */
    @Override
    protected final boolean onFavoriteChanged() {
        if (mApiConfigManager.isVaultSyncEnabled()) {
            mVaultSyncManager.requestSync();
        }
        mPep.putLong("data_change_type_favorite_timestamp",
                System.currentTimeMillis());
        reloadData();
        return true;
    }

    @Override
    protected final boolean handleFileAction(FileAction action) {
        // After a delete, the music service gets the hash codes of the deleted items so it can
        // drop them, a vault sync is requested when enabled, and the delete time is recorded.
        if (action instanceof DeleteFileAction) {
            ArrayList<Integer> deleteIndicesList = ((DeleteFileAction)action).getDeletedHashCodes();
            if (deleteIndicesList != null && deleteIndicesList.size() > 0) {
                Intent musicIntent = new Intent("com.bridato.syncdrive.android.ui.musicplayer.action.REMOVE_SONG_ITEMS").
                        setClass(getActivity(), MusicService.class);
                musicIntent.putIntegerArrayListExtra("song_items_hashcodes", deleteIndicesList);
                getActivity().startService(musicIntent);
            }
            if (mApiConfigManager.isVaultSyncEnabled()) {
                mVaultSyncManager.requestSync();
            }
            mPep.putLong("data_change_type_delete_timestamp",
                    System.currentTimeMillis());
        } else if (action instanceof DeletePlaylistAction) {
            mPep.putLong("data_change_type_album_timestamp",
                    System.currentTimeMillis());
            // When the deleted playlist or album is the one being viewed, the activity is closed.
            // reloadData still runs afterwards.
            if (query.getTypeOfItem().equals("PICTURES_WITH_SPECIFIC_ALBUM")
                    || query.getTypeOfItem().equals("GALLERY_WITH_SPECIFIC_ALBUM")
                    || query.getTypeOfItem().equals("MOVIES_WITH_SPECIFIC_COLLECTION")) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
        reloadData();
        return true;
    }

    /**
     * Clearing the selection is done by refreshing the adapter's data, and it always reports
     * success.
     */
    @Override
    protected final boolean clearSelection() {
        if (adapter != null) {
            adapter.refreshData();
        }
        return true;
    }

    @Override
    protected final void handleRefreshActivity(int requestCode, int resultCode, Intent data) {
        mLog.debug(TAG, "onRefreshActivity()");

        // Request codes 2 and 3 reload only on result codes 10 or 11. Code 4 with RESULT_OK passes
        // the picked album to the album helper. Code 8 with data creates an album from the
        // returned repos_path paths into albumTarget. Any other case only refreshes the menu.
        if (requestCode == 3 || requestCode == 2) {
            switch (resultCode) {
            case 10:
            case 11:
                reloadData();
                break;
            default:
                break;
            }
        } else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            mFragmentAlbumHelper.onAlbumPicked(requestCode, resultCode, data, isPicker, query.getTypeOfItem(), this);
        } else if (requestCode == 8 && data != null) {
            mNewAlbumHelperFactory.create(getActivity()).createAlbum(data.getStringArrayExtra("repos_path"),
                    albumTarget, getItemCount(), this, true);
        } else {
            updateMenuState();
        }

    }

    /**
     * Only activities implementing FragmentDataSetObserver are told. A count of -1 comes from
     * showEmptyMessage and marks the empty state.
     */
    @Override
    protected final void notifyDataSetObserver(int count) {
        Activity activity = getActivity();
        if (activity instanceof FragmentDataSetObserver) {
            ((FragmentDataSetObserver) activity).onDataSetChanged(query.getTypeOfItem(), count);
        }
    }

    /**
     * In mode 2, turning backup off also disables the button and clears the pending upload
     * selection before the base class runs.
     */
    @Override
    protected final void setBackupEnabled(boolean add) {
        if (mode == 2) {
            if (!add) {
                if (backupButton != null) {
                    backupButton.setEnabled(false);
                }
                mUploadStatusUiUpdater.getSelection().clear();
            }
        }

        super.setBackupEnabled(add);
    }

    /**
     * An album picker opens the picker, passing the share helper only when picking for sharing.
     * Otherwise the action-mode flag is cleared and backup is turned off if action mode is
     * enabled. It always returns true.
     */
    @Override
    public final boolean openAlbumPicker() {
        if (mQueryLogicHelper.isAlbumPicker(isPicker, query.getTypeOfItem())) {
            if (pickerForSharing) {
                mFragmentAlbumHelper.showAlbumPicker(this, mShareOptionsHelper);
            } else {
                mFragmentAlbumHelper.showAlbumPicker(this, null);
            }
        } else {
            actionModeStarted = false;
            if (isActionModeEnabled()) {
                setBackupEnabled(false);
            }
        }
        return true;
    }

    /**
     * Records the album-change time every time. It returns true, and reloads, only when the action
     * is an UpdatePlaylistsAlbumsAction that reports an update. The views are refreshed when an
     * update is pending and the result counts updated items.
     */
    @Override
    protected final boolean onUpdateAlbumAction(FileAction uploadAction) {
        boolean needsDialogDismiss = false;
        mPep.putLong("data_change_type_album_timestamp", System.currentTimeMillis());
        if (uploadAction instanceof UpdatePlaylistsAlbumsAction && ((UpdatePlaylistsAlbumsAction) uploadAction).isUpdated()) {
            needsDialogDismiss = true;
            reloadData();
        }
        if (mQueryLogicHelper.isSongGroupType(query.getTypeOfItem())) {
            updateMenuState();
        }
        if (isUpdatePending() && uploadAction.getResult() != null) {
            if (uploadAction.getResult().getInt("updated_item_count", 0) != 0) {
                refreshViews();
            }
        }
        return needsDialogDismiss;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Pickers never start selection from a long click.
        if (isPicker || pickerForGetContent) {
            return false;
        }
        if (adapter == null) {
            return false;
        }
        updateActionState();
        clearActionState();

        DescriptionItem item;
        // ListView positions include header rows, so the header count is subtracted. With one
        // header, position 4 reads adapter item 3. Grid positions map directly.
        if (listView.getVisibility() == View.VISIBLE) {
            item = adapter.getItemAtPosition(position - listView.getHeaderViewsCount());
        } else {
            item = adapter.getItemAtPosition(position);
        }
        // Repository items cannot be selected. For other items, selectedPosition keeps the raw
        // position, and populateActionMode adjusts it for headers later.
        if (item != null && !(item instanceof RepositoryDescriptionItem)) {
            adapter.setSelected(item, true);
            this.selectedPosition = position;
            adapter.notifyDataSetChanged();
            return super.onItemLongClick(parent, view, position, id);
        }
        return false;
    }

    @Override
    protected final void updateActionState() {
        // An album picker keeps its own action state and skips the base update.
        if (!mQueryLogicHelper.isAlbumPicker(isPicker, query.getTypeOfItem())) {
            super.updateActionState();
        }
    }

    /**
     * Records the album-change time, refreshes the adapter, and marks lastChangeTime when an
     * adapter exists.
     */
    @Override
    protected final boolean onSyncChanged() {
        mPep.putLong("data_change_type_album_timestamp", System.currentTimeMillis());
        if (adapter != null) {
            adapter.refreshData();
            lastChangeTime = System.currentTimeMillis();
        }
        return true;
    }

    /**
     * Observers are removed before the adapter is destroyed, and the field is set to null so the
     * next setupAdapter builds a new adapter. The list is detached, but the grid keeps its adapter
     * reference.
     */
    private void releaseAdapter() {
        if (adapter != null) {
            adapter.unregisterObservers();
            adapter.destroy();
            adapter = null;
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
    }

    /**
     * host is ignored, and the fragment's single query is returned.
     */
    @Override
    public final QueryDto getQuery(String host) {
        return query;
    }

    /**
     * Does nothing for the current value. The new value goes into the arguments, which onCreate
     * reads before the stored preference, then into the query. The adapter is rebuilt without a
     * view and the choice is stored.
     */
    public final void setGroupBy(int groupBy) {
        if (groupBy != this.groupBy) {
            this.groupBy = groupBy;
            getArguments().putInt("group_by", this.groupBy);
            mQueryLogicHelper.applyGroupBy(query.getTypeOfItem(), query, groupBy);
            releaseAdapter();
            setupAdapter(null);

            saveGroupBy();
        }
    }

    /**
     * Same steps as setGroupBy, for the sort choice, which is applied to the query through
     * applySortBy.
     */
    public final void setSortBy(int sortBy) {
        if (sortBy != this.sortBy) {
            this.sortBy = sortBy;
            getArguments().putInt("sort_by", this.sortBy);
            mQueryLogicHelper.applySortBy(this.sortBy, query);
            releaseAdapter();
            setupAdapter(null);

            saveSortBy();
        }
    }

    /**
     * Same steps as setGroupBy, except the new value is stored only when isFilterEnabled holds and
     * the value is not -1, using the dvffb_ key onCreate reads.
     */
    public final void setFilterBy(int filterBy) {
        if (filterBy != this.filterBy) {
            this.filterBy = filterBy;
            getArguments().putInt("filter_by", this.filterBy);
            // The filter changes the query's type of item itself.
            String typeOfItem = mQueryLogicHelper.resolveTypeOfItem(this.adapterType, this.filterBy);
            query.setTypeOfItem(typeOfItem);
            releaseAdapter();
            setupAdapter(null);

            if (isFilterEnabled()) {
                if (mPep != null) {
                    if (this.filterBy != -1) {
                        String keyfb = String.format("dvffb_%s_%d", adapterType, mode);
                        mPep.putInt(keyfb, this.filterBy);
                    }
                }
            }
        }
    }

    /**
     * Pickers, whether for albums, sharing or both, never filter.
     */
    private boolean isFilterEnabled() {
        return !isPicker && !pickerForSharing;
    }

    /**
     * Song lists and playlists play from the start. Artists, albums and genres play all their
     * songs sorted by that field, then title, then name. Other types do nothing.
     */
    private void applyDefaultSort() {
        if (mQueryLogicHelper.isSongListType(query.getTypeOfItem())
                || "SONG_WITH_SPECIFIC_PLAYLIST".equals(query.getTypeOfItem())) {
            addCollectionToPlayNow(-1);
        } else if ("ARTISTS".equals(query.getTypeOfItem())) {
            addSortedSongsToPlayNow("artist,title,name");
        } else if ("ALBUMS".equals(query.getTypeOfItem())) {
            addSortedSongsToPlayNow("album,title,name");
        } else if ("GENRES".equals(query.getTypeOfItem())) {
            addSortedSongsToPlayNow("genre,title,name");
        }
    }

    @Override
    public final void onGroupPickerResult(int resultCode, Intent data) {
        // Only RESULT_OK acts, but the menu is refreshed in every case. With a multi-select
        // selection, the selected items go into the picked group. Otherwise the paths in
        // repos_path, if any, are added.
        if (resultCode == Activity.RESULT_OK) {

            List<DescriptionItem> selectedItems = null;
            if (mQueryLogicHelper.isMultiSelectType(query.getTypeOfItem())) {
                selectedItems = getSelectedItems();
            }
            if (selectedItems != null && selectedItems.size() > 0) {
                GroupDescriptionItem item = mQueryLogicHelper.getPickedGroup(data);
                if (item != null) {
                    mFragmentAlbumHelper.addItemsToAlbum(query, mode,
                            (ArrayList<DescriptionItem>) selectedItems, item, this);
                }
            } else {
                GroupDescriptionItem item = mQueryLogicHelper.getPickedGroup(data);
                String[] paths = data.getStringArrayExtra("repos_path");
                if (paths != null && paths.length != 0) {
                    mFragmentAlbumHelper.addPathsToAlbum(query, paths, item, this);
                }
            }
        }
        updateMenuState();
    }

    @Override
    public final boolean handleBackPressed() {
        boolean backHandled = true;
        // If the base class does not handle back, the ALL view with no selection and a folder
        // header goes up to the parent folder. Anything else is reported unhandled. When the base
        // class does handle it in an album picker, the activity is also closed.
        if (!super.handleBackPressed()) {
            if (query != null
                    && "ALL".equals(query.getTypeOfItem())
                    && getSelectionCount() == 0 && headerFolderItem != null) {
                openDescriptionItem(headerFolderItem);
            } else {
                backHandled = false;
            }
        } else if (mQueryLogicHelper.isAlbumPicker(isPicker, query.getTypeOfItem())) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        return backHandled;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // touchPosition is reset when the finger lifts. Returning false lets the list or grid
        // handle the touch as usual.
        if ((event.getAction() == MotionEvent.ACTION_UP)) {
            mLog.debug(TAG, "onTouch.called");
            touchPosition = -1;
        }
        return false;
    }

    @Override
    public final boolean isFragmentVisible() {
        // Without a pager the fragment counts as visible.
        return fragmentPagerHelper != null ? fragmentPagerHelper.isCurrentPage(fragmentPosition)
                : true;
    }

    /**
     * Registered in onAttach only for mode 2, and then reloads the data when the SD card state
     * changes.
     */
    private BroadcastReceiver sdCardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null
                    && "com.bridato.syncdrive.android.ui.SD_CARD_CHANGED".equals(intent.getAction())) {
                if (mode == 2) {
                    reloadData();
                }
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        // The MODE argument is read here because onAttach runs before onCreate, so the mode field
        // still holds its initial value.
        if (getArguments() != null && getArguments().getInt("MODE", mode) == 2) {
            if (activity != null) {
                activity.registerReceiver(sdCardReceiver, new IntentFilter(
                        "com.bridato.syncdrive.android.ui.SD_CARD_CHANGED"));
            }
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // By this point onCreate has set mode from the same argument, so this matches the
        // registration made in onAttach.
        if (mode == 2) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.unregisterReceiver(sdCardReceiver);
            }
        }
        super.onDetach();
    }

    /**
     * Adds the adapter's selected count, unwrapping the HeaderViewListAdapter that ListView uses
     * once headers exist, to the pending upload selection. Two selected items and one pending
     * upload give 3, which enables the button.
     */
    protected final void updateBackupButton(AdapterView<?> view) {
        if (backupButton == null) {
            return;
        }

        int count = 0;
        if (view.getAdapter() instanceof DescriptionItemAdapter) {
            count += ((DescriptionItemAdapter) view.getAdapter()).getSelectedCount();
        } else if (view.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter() instanceof DescriptionItemAdapter) {
            count += ((DescriptionItemAdapter) ((HeaderViewListAdapter) view.getAdapter())
                    .getWrappedAdapter()).getSelectedCount();
        } else if (view.getSelectedItem() != null) {
            count++;
        }
        count += mUploadStatusUiUpdater.getSelection().getItems().size();

        backupButton.setEnabled(count > 0);
    }

    /**
     * Shows the action layout and binds both buttons to onClick. The backup button starts disabled
     * until updateBackupButton finds a selection.
     */
    private void bindButtons(View view) {
        if (view == null) {
            return;
        }

        final View actionLayout = view.findViewById(R.id.mG);
        if (actionLayout != null) {
            actionLayout.setVisibility(View.VISIBLE);
        }

        backupButton = (Button) view.findViewById(R.id.am);
        cancelButton = (Button) view.findViewById(R.id.bX);

        if (backupButton != null) {
            backupButton.setEnabled(false);
            backupButton.setOnClickListener(this);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        mLog.debug(TAG, "onBackupButtonClick(%s)", String.valueOf(view));
        // With low battery, neither button acts and a low-battery dialog is shown.
        if (mBatteryState.isSufficient()) {
            if (view.getId() == R.id.am) {
                // Marks each pending upload as manual, wraps the list in a DescriptionContainer
                // for the upload action, then clears both the adapter selection and the upload
                // selection and disables the button.
                adapter.prepareUpload();

                List<DescriptionItem> files = mUploadStatusUiUpdater.getSelection()
                        .getItems();
                if (files != null) {
                    for (DescriptionItem file : files) {
                        file.setManualUpload(true);
                    }
                }

                final Bundle args = new Bundle();
                DescriptionContainer<DescriptionItem> container = new DescriptionContainer<DescriptionItem>();
                container.setResultList(files);
                args.putSerializable("description_container", container);
                mDownloadHelper.setFileAction(mUploadFileActionFactory.create(getActivity()));
                mDownloadHelper.getFileAction().execute(args, this);
                adapter.deselectAll();
                mUploadStatusUiUpdater.getSelection().clear();
                if (backupButton != null) {
                    backupButton.setEnabled(false);
                }
                adapter.notifyDataSetChanged();
            } else if (view.getId() == R.id.bX) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        } else {
            mDialogFactory.createLowBatteryDialog(mApiConfigManager, getActivity()).show();
        }
    }

    /**
     * The progress dialog is closed at once. The result is delivered and the activity closed on
     * the UI thread, as this callback may arrive on another thread.
     */
    @Override
    public final void onPickedItemAvailable(final String filePath) {
        mLog.debug(TAG, "onPickedItemAvailable(%s)", filePath);
        pickerHelper.dismissProgress();
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pickerHelper.deliverResult(filePath);
                    activity.finish();
                }
            });
        }
    }

    @Override
    public final void onPickedItemStartedDownloading(DescriptionItem item) {
        mLog.debug(TAG, "onPickedItemStartedDownloading(%s)", item);
        // nothing to do
    }

    /**
     * A failure after the user cancelled the dialog stays silent. Any other failure shows a short
     * toast on the UI thread.
     */
    @Override
    public final void onPickedItemRetrievalFailed(boolean isDialogCanceledByUser) {
        mLog.debug(TAG, "onPickedItemRetrievalFailed(isDialogCanceledByUser==%b)", isDialogCanceledByUser);
        pickerHelper.dismissProgress();
        if (!isDialogCanceledByUser) {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = mToastFactory.makeText(R.string.uW,
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });
            }
        }
    }

    /**
     * Created on first use in onDataContentChanged and reused afterwards.
     */
    private Runnable invalidateMenuRunnable = null;
    /**
     * Set in onCreate from the adapter_type argument. It builds the preference keys and is
     * combined with filterBy to resolve the query's type of item.
     */
    private String adapterType = null;

    /**
     * Returns false for every action.
     */
    @Override
    public boolean isFileActionHandled(FileAction fileAction) {
        return false;
    }

    @Override
    public void onTransferProgress(long progress, long total) {
    }
}
