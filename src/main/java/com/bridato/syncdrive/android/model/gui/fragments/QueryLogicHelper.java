package com.bridato.syncdrive.android.model.gui.fragments;

import android.content.Intent;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.datalayer.conn.dto.SortInfoDto;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.GroupDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.PathListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SearchQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SongGroupsQueryDto;

import java.util.List;

import javax.inject.Inject;

/**
 * What the type of a list ("PICTURE", "SONG_WITH_SPECIFIC_ALBUM", "SHARE_BY_ME"...) means for the
 * data screens: which query and endpoint serve it, how it shows (grid or list, cards), what can be
 * selected, grouped and sorted; and the queries built from a list and its selection.
 */
public class QueryLogicHelper {

    /** Sort orders of the sort dialogs. */
    public static final int SORT_NAME = 0;
    public static final int SORT_CREATED = 1;
    public static final int SORT_MODIFIED = 2;
    public static final int SORT_SIZE = 3;
    public static final int SORT_TYPE = 4;

    @Inject
    public QueryLogicHelper() {
    }

    // ---- shares ----

    /** A list of shares (sent, received, not yet viewed). */
    public static boolean isShareType(String type) {
        return "SHARE_BY_ME".equals(type) || "SHRE_WITH_ME".equals(type) || "SHARE_UNVIEWED".equals(type);
    }

    /** Rows that are share cards. */
    public static boolean isShareItemType(String type) {
        return isShareType(type);
    }

    private static boolean isResourceType(String type) {
        return type != null && !type.contains("_WITH_SPECIFIC_")
                && (type.endsWith("_SHARE_BY_ME") || type.endsWith("_SHARE_WITH_ME"));
    }

    /** The files of a share sent by this user, paged by cursor. */
    public static boolean isOwnedResourceType(String type) {
        return isResourceType(type) && type.endsWith("_SHARE_BY_ME");
    }

    /** The files of a share received by this user, paged by cursor. */
    public static boolean isReceivedResourceType(String type) {
        return isResourceType(type) && type.endsWith("_SHARE_WITH_ME");
    }

    private static boolean isVisualType(String type) {
        return type != null && (type.contains("PICTURE") || type.contains("VIDEO") || type.contains("GALLERY")
                || type.contains("MOVIE"));
    }

    /** Share files shown as a grid of thumbnails. */
    public static boolean isGridResourceType(String type) {
        return isResourceType(type) && isVisualType(type);
    }

    /** Share files shown as a list. */
    public static boolean isListResourceType(String type) {
        return isResourceType(type) && !isVisualType(type);
    }

    public static boolean isGridItemType(String type) {
        return isGridResourceType(type);
    }

    /** Grid cells that carry a title and an info line (videos). */
    public static boolean isCaptionedGridItemType(String type) {
        return isGridResourceType(type) && (type.contains("VIDEO") || type.contains("MOVIE"));
    }

    public static boolean isListItemType(String type) {
        return isListResourceType(type);
    }

    /** A share screen served by the cursor list, for shares sent by this user. */
    public boolean isCursorViewType(String adapterType) {
        return "SHARE_BY_ME".equals(adapterType) || "SHARE_UNVIEWED".equals(adapterType) || isOwnedResourceType(adapterType);
    }

    public boolean isSharedWithMeCursorType(String adapterType) {
        return "SHRE_WITH_ME".equals(adapterType) || isReceivedResourceType(adapterType);
    }

    /** The files of one folder, album or playlist of a share sent, served by the data list. */
    public boolean isDataViewType(String adapterType) {
        return adapterType != null && adapterType.contains("_WITH_SPECIFIC_") && adapterType.endsWith("_SHARE_BY_ME");
    }

    public boolean isSharedWithMeDataViewType(String adapterType) {
        return adapterType != null && adapterType.contains("_WITH_SPECIFIC_") && adapterType.endsWith("_SHARE_WITH_ME");
    }

    public boolean isShareLinkType(String type) {
        return isShareType(type);
    }

    public boolean isShareResourcesType(String type) {
        return isResourceType(type);
    }

    /** The contact groups of the share screens. */
    public boolean isGroupsType(String adapterType) {
        return adapterType != null && adapterType.startsWith("GROUPS");
    }

    // ---- data lists ----

    /** Lists whose items are albums, collections or playlists. */
    public boolean isGroupedType(String type) {
        return "PICTURE_ALBUMS".equals(type) || "GALLERY_ALBUMS".equals(type) || "COLLECTIONS".equals(type)
                || "PLAYLISTS".equals(type);
    }

    /** Lists whose items are song groups (album, artist, genre). */
    public boolean isSongGroupType(String type) {
        return "ALBUMS".equals(type) || "ARTISTS".equals(type) || "GENRES".equals(type);
    }

    public boolean isSongListType(String type) {
        return "SONG".equals(type) || "SONG_FAVORITES".equals(type) || "SONG_WITH_SPECIFIC_ALBUM".equals(type)
                || "SONG_WITH_SPECIFIC_ARTIST".equals(type) || "SONG_WITH_SPECIFIC_GENRE".equals(type);
    }

    /** Lists in which several items can be selected at once. */
    public boolean isMultiSelectType(String type) {
        return type != null && !"REPOSITORY".equals(type) && !isShareType(type) && !type.endsWith("_SELECTED");
    }

    /**
     * A picker of files that go into an album, a playlist or a share: its items are selected, not
     * opened; a picker of albums (or collections, playlists) returns the album it opens.
     */
    public boolean isAlbumPicker(boolean isPicker, String type) {
        return isPicker && !isGroupedType(type);
    }

    /** A list of albums or playlists, to which a new one can be added. */
    public boolean isAlbumQuery(QueryDto query) {
        String type = query == null ? null : query.getTypeOfItem();
        return "PICTURE_ALBUMS".equals(type) || "GALLERY_ALBUMS".equals(type) || "PLAYLISTS".equals(type);
    }

    public boolean isCollectionQuery(QueryDto query) {
        return query != null && "COLLECTIONS".equals(query.getTypeOfItem());
    }

    public boolean isSortingDisabled(String type) {
        return type == null || "REPOSITORY".equals(type) || "PLAY_NOW_ITEM".equals(type) || "RECENT".equals(type)
                || type.startsWith("MONTH_TIMELINE_") || type.endsWith("_SELECTED") || isShareType(type);
    }

    /** Lists that stay quiet when empty (the play-now list shows its own hint). */
    public boolean suppressesEmptyMessage(ListQueryDto query) {
        return query != null && "PLAY_NOW_ITEM".equals(query.getTypeOfItem());
    }

    /** The kind of album that the items of a list go into. */
    public String getAlbumType(ListQueryDto query, List<DescriptionItem> selectedItems) {
        String type = query == null ? "" : query.getTypeOfItem();
        if (type == null) {
            type = "";
        }
        if (type.startsWith("GALLERY")) {
            return "GALLERY_ALBUMS";
        } else if (type.startsWith("PICTURE")) {
            return "PICTURE_ALBUMS";
        } else if (type.startsWith("MOVIE") || type.startsWith("VIDEO") || "COLLECTIONS".equals(type)) {
            return "COLLECTIONS";
        } else if (type.startsWith("SONG") || "PLAYLISTS".equals(type) || isSongGroupType(type)) {
            return "PLAYLISTS";
        }
        return "PICTURE_ALBUMS";
    }

    /** The album that a group picker returned, or null. */
    public GroupDescriptionItem getPickedGroup(Intent data) {
        if (data == null) {
            return null;
        }
        Object group = data.getSerializableExtra("picked_group");
        return group instanceof GroupDescriptionItem ? (GroupDescriptionItem) group : null;
    }

    // ---- building queries ----

    /** The type shown for a screen's type and its filter (all, pictures, videos). */
    public String resolveTypeOfItem(String adapterType, int filterBy) {
        if ("GALLERY".equals(adapterType)) {
            if (filterBy == 1) {
                return "PICTURE";
            } else if (filterBy == 2) {
                return "MOVIE";
            }
        } else if ("GALLERY_FAVORITES".equals(adapterType)) {
            if (filterBy == 1) {
                return "PICTURE_FAVORITES";
            } else if (filterBy == 2) {
                return "VIDEO_FAVORITES";
            }
        }
        return adapterType;
    }

    /** The query of a screen, of the subclass that its type and arguments call for. */
    public ListQueryDto createQuery(int groupBy, String typeOfItem, String field, String searchText, String path,
            String repoName, String shareUid, String server, String shareLocation, String subFolderLink) {
        ListQueryDto query;
        if (shareUid != null && (isResourceType(typeOfItem) || isDataViewType(typeOfItem)
                || isSharedWithMeDataViewType(typeOfItem))) {
            ShareResourcesQueryDto shareQuery = new ShareResourcesQueryDto();
            shareQuery.setShareUid(shareUid);
            shareQuery.setShareLocation(shareLocation != null ? shareLocation : server);
            shareQuery.setSubFolderLink(subFolderLink);
            query = shareQuery;
        } else if (isShareType(typeOfItem)) {
            query = new ShareQueryDto();
        } else if (!TextUtils.isEmpty(searchText)) {
            SearchQueryDto search = new SearchQueryDto();
            search.setSearchText(searchText);
            query = search;
        } else if ("ALL".equals(typeOfItem) || path != null) {
            PathListQueryDto pathQuery = new PathListQueryDto();
            pathQuery.setPath(path);
            query = pathQuery;
        } else if (isSongGroupType(typeOfItem)) {
            query = new SongGroupsQueryDto();
        } else {
            query = new ListQueryDto();
        }
        query.setTypeOfItem(typeOfItem);
        query.setRepoName(repoName);
        applyGroupBy(typeOfItem, query, groupBy);
        return query;
    }

    /** Sets the mode and the sorting (field and direction, when given) of a screen's query. */
    public void configureQuery(ListQueryDto query, String typeOfItem, String field, String direction, int mode) {
        query.setMode(mode);
        if (!TextUtils.isEmpty(field)) {
            SortInfoDto sorting = new SortInfoDto();
            sorting.setField(field);
            sorting.setSortType(TextUtils.isEmpty(direction) ? "asc" : direction);
            query.setSorting(sorting);
            query.setSummaryField(field);
        } else if (query.getSorting() == null && !isSortingDisabled(typeOfItem)) {
            applySortBy("ALL".equals(typeOfItem) || isSongGroupType(typeOfItem) ? SORT_NAME : SORT_CREATED, query);
        }
    }

    /** Gallery and song lists grouped by album (0: the albums, the playlists) or not (1). */
    public void applyGroupBy(String typeOfItem, ListQueryDto query, int groupBy) {
        if ("GALLERY".equals(typeOfItem) || "GALLERY_ALBUMS".equals(typeOfItem)) {
            query.setTypeOfItem(groupBy == 0 ? "GALLERY_ALBUMS" : "GALLERY");
        } else if ("SONG".equals(typeOfItem) || "PLAYLISTS".equals(typeOfItem)) {
            query.setTypeOfItem(groupBy == 0 ? "PLAYLISTS" : "SONG");
        }
    }

    public void applySortBy(int sortBy, ListQueryDto query) {
        SortInfoDto sorting = new SortInfoDto();
        switch (sortBy) {
            case SORT_NAME:
                sorting.setField("name");
                sorting.setSortType("asc");
                break;
            case SORT_MODIFIED:
                sorting.setField("versionModified");
                sorting.setSortType("desc");
                break;
            case SORT_SIZE:
                sorting.setField("size");
                sorting.setSortType("desc");
                break;
            case SORT_TYPE:
                sorting.setField("extension");
                sorting.setSortType("asc");
                break;
            default:
                sorting.setField("versionCreated");
                sorting.setSortType("desc");
                break;
        }
        query.setSorting(sorting);
    }

    /** The sort order that a query's sorting stands for. */
    public int getSortBy(String field, String sortType) {
        if ("name".equals(field) || "title".equals(field)) {
            return SORT_NAME;
        } else if ("versionModified".equals(field)) {
            return SORT_MODIFIED;
        } else if ("size".equals(field)) {
            return SORT_SIZE;
        } else if ("extension".equals(field)) {
            return SORT_TYPE;
        }
        return SORT_CREATED;
    }

    /** A copy of the query, of its own subclass. */
    public ListQueryDto copyQuery(ListQueryDto query) {
        if (query instanceof PathListQueryDto) {
            return new PathListQueryDto((PathListQueryDto) query);
        } else if (query instanceof SearchQueryDto) {
            return new SearchQueryDto((SearchQueryDto) query);
        } else if (query instanceof SongGroupsQueryDto) {
            return new SongGroupsQueryDto((SongGroupsQueryDto) query);
        } else if (query instanceof ShareResourcesQueryDto) {
            return new ShareResourcesQueryDto((ShareResourcesQueryDto) query);
        } else if (query instanceof ShareQueryDto) {
            return new ShareQueryDto(query);
        }
        return new ListQueryDto(query);
    }

    /** The items that the selected groups hold together. */
    public int countItems(List<DescriptionItem> items) {
        int count = 0;
        for (DescriptionItem item : items) {
            count += item instanceof GroupDescriptionItem ? ((GroupDescriptionItem) item).getNumberOfElements() : 1;
        }
        return count;
    }

    /**
     * The query of the items that the selected groups hold: type "<type>_SELECTED", with the
     * groups' ids, comma-separated, as filter.
     */
    public ListQueryDto createSelectionQuery(ListQueryDto query, int mode, List<DescriptionItem> items) {
        ListQueryDto selection = new ListQueryDto(query);
        selection.setTypeOfItem(selectedTypeOf(query.getTypeOfItem()));
        selection.setMode(mode);
        selection.setFilterUid(joinIds(items));
        return selection;
    }

    private static String selectedTypeOf(String type) {
        if ("GALLERY_ALBUMS".equals(type)) {
            return "GALLERY_ALBUMS_SELECTED";
        } else if ("PICTURE_ALBUMS".equals(type)) {
            return "PICTURE_ALBUMS_SELECTED";
        } else if ("COLLECTIONS".equals(type)) {
            return "VIDEO_PLAYLIST_SELECTED";
        } else if ("PLAYLISTS".equals(type)) {
            return "SONG_PLAYLIST_SELECTED";
        }
        return type + "_SELECTED";
    }

    private static String joinIds(List<DescriptionItem> items) {
        StringBuilder ids = new StringBuilder();
        for (DescriptionItem item : items) {
            String id = item instanceof GroupDescriptionItem ? ((GroupDescriptionItem) item).getGroupUID()
                    : item.getContentToken();
            if (id == null) {
                id = item.getDisplayedTitle();
            }
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        return ids.toString();
    }

    /** The songs of the selected albums, artists or genres. */
    public ListQueryDto createSongGroupQuery(List<DescriptionItem> items, ListQueryDto query) {
        SongGroupsQueryDto songs = new SongGroupsQueryDto();
        String type = query.getTypeOfItem();
        if ("ARTISTS".equals(type)) {
            songs.setTypeOfItem("SONG_WITH_SPECIFIC_ARTIST");
        } else if ("GENRES".equals(type)) {
            songs.setTypeOfItem("SONG_WITH_SPECIFIC_GENRE");
        } else {
            songs.setTypeOfItem("SONG_WITH_SPECIFIC_ALBUM");
        }
        songs.setMode(query.getMode());
        songs.setRepoName(query.getRepoName());
        if (items.size() == 1) {
            String name = items.get(0).getDisplayedTitle();
            if ("ARTISTS".equals(type)) {
                songs.setArtistName(name);
            } else if ("GENRES".equals(type)) {
                songs.setGenreName(name);
            } else {
                songs.setCollectionName(name);
            }
        } else {
            songs.setFilterUid(joinIds(items));
        }
        return songs;
    }
}
