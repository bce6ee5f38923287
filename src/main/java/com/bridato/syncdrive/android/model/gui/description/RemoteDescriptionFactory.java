package com.bridato.syncdrive.android.model.gui.description;

import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.DocumentDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.FolderDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.GalleryAlbumsDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.GroupDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.MovieDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.NotSupportedDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.PictureAlbumsDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.PictureDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.RepositoryDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.SongDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.SongGroupsDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.TimeLineDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.VideoCollectionsDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * Makes description items of the cloud file store's answers. An item's "type" picks its class:
 * PICTURE, MOVIE, SONG, DOCUMENT, FOLDER, REPOSITORY, or a group (ALBUMS, ARTISTS, GENRES,
 * PLAYLISTS, PICTURE_ALBUMS, GALLERY_ALBUMS, COLLECTIONS, TIMELINE); other types are not
 * supported.
 */
public class RemoteDescriptionFactory {

    @Inject
    public RemoteDescriptionFactory() {
    }

    /** The page of a listing answer {"items":[...], "total":n} for the query's range. */
    public DescriptionContainer<DescriptionItem> createContainer(JSONObject answer, ListQueryDto query) {
        DescriptionContainer<DescriptionItem> container = new DescriptionContainer<DescriptionItem>();
        List<DescriptionItem> items = new ArrayList<DescriptionItem>();
        JSONArray array = answer.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(createItem(array.optJSONObject(i)));
        }
        int start = Math.max(1, query.getStartItem());
        int total = answer.optInt("total", items.size());
        container.setResultList(items);
        container.setStartItem(start);
        container.setEndItem(start + items.size() - 1);
        container.setTotalCount(total);
        container.setFinalContainer(start + items.size() - 1 >= total);
        container.setQueryHashCode(query.hashCode());
        return container;
    }

    public DescriptionItem createItem(JSONObject json) {
        String type = json.optString("type", "");
        DescriptionItem item;
        if ("PICTURE".equals(type)) {
            PictureDescriptionItem picture = new PictureDescriptionItem();
            picture.setWidth(json.optInt("width"));
            picture.setHeight(json.optInt("height"));
            item = picture;
        } else if ("MOVIE".equals(type)) {
            MovieDescriptionItem movie = new MovieDescriptionItem();
            movie.setLenghtTime(json.optString("duration", null));
            item = movie;
        } else if ("SONG".equals(type)) {
            SongDescriptionItem song = new SongDescriptionItem();
            song.setArtist(json.optString("artist", null));
            song.setAlbum(json.optString("album", null));
            song.setGenre(json.optString("genre", null));
            song.setTrack(json.optString("track", null));
            song.setLenghtTime(json.optString("duration", null));
            item = song;
        } else if ("DOCUMENT".equals(type)) {
            item = new DocumentDescriptionItem();
        } else if ("FOLDER".equals(type)) {
            item = new FolderDescriptionItem();
        } else if ("REPOSITORY".equals(type)) {
            item = new RepositoryDescriptionItem();
        } else if ("ALBUMS".equals(type) || "ARTISTS".equals(type) || "GENRES".equals(type) || "PLAYLISTS".equals(type)) {
            item = group(new SongGroupsDescriptionItem(), json, type);
        } else if ("PICTURE_ALBUMS".equals(type)) {
            item = group(new PictureAlbumsDescriptionItem(), json, type);
        } else if ("GALLERY_ALBUMS".equals(type)) {
            item = group(new GalleryAlbumsDescriptionItem(), json, type);
        } else if ("COLLECTIONS".equals(type)) {
            item = group(new VideoCollectionsDescriptionItem(), json, type);
        } else if ("TIMELINE".equals(type)) {
            item = group(new TimeLineDescriptionItem(), json, type);
        } else {
            item = new NotSupportedDescriptionItem();
        }
        item.setFileType(type);
        item.setFileName(json.optString("name", null));
        item.setTitle(json.optString("title", item.getFileName()));
        item.setRepoName(json.optString("repo", null));
        item.setParentPath(json.optString("path", null));
        item.setContentToken(json.optString("contentToken", null));
        item.setMimeType(json.optString("mimeType", null));
        item.setFileSize(json.optLong("size"));
        item.setCollectionName(json.optString("collection", null));
        item.setAuthor(json.optString("author", json.optString("artist", null)));
        item.setFavorite(json.optBoolean("favorite"));
        item.setCreationDate(json.isNull("created") ? null : new Date(json.optLong("created")));
        item.setLastModifiedDate(json.isNull("modified") ? null : new Date(json.optLong("modified")));
        return item;
    }

    private static GroupDescriptionItem group(GroupDescriptionItem group, JSONObject json, String type) {
        group.setGroupUID(json.optString("uid", json.optString("name", null)));
        group.setNumberOfElements(json.optInt("count"));
        group.setTypeOfItem(type);
        return group;
    }
}
