package com.bridato.syncdrive.android.model.cs.dto;

import com.bridato.lcc.cs.model.Member;
import com.bridato.lcc.cs.model.Resource;
import com.bridato.lcc.cs.model.Share;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.DocumentDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.FolderDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.MovieDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.PictureDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.ShareDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.ShareResourceDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.SongDescriptionItem;
import com.bridato.syncdrive.android.model.share.ContactsDescriptionItem;
import com.bridato.syncdrive.android.model.share.GroupsDescriptionItem;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Turns the share service's objects into the items the share screens show, and tells the kind of
 * a resource or of a group of resources by its category.
 */
public class CsDtoBuilder {

    public static final String TYPE_FILE = "file";
    public static final String TYPE_FOLDER = "folder";
    public static final String TYPE_CONTACT = "contact";
    public static final String TYPE_GROUP = "group";

    public static final String CATEGORY_PICTURE = "picture";
    public static final String CATEGORY_VIDEO = "video";
    public static final String CATEGORY_MUSIC = "music";
    public static final String CATEGORY_DOCUMENT = "document";
    public static final String CATEGORY_FILE = "file";
    public static final String CATEGORY_FOLDER = "folder";
    public static final String CATEGORY_VCARD = "vcard";
    public static final String CATEGORY_CALENDAR = "calendar";
    public static final String CATEGORY_ALBUM = "album";
    public static final String CATEGORY_PICTURE_PLAYLIST = "picture_playlist";
    public static final String CATEGORY_VIDEO_PLAYLIST = "video_playlist";
    public static final String CATEGORY_MUSIC_PLAYLIST = "music_playlist";
    public static final String CATEGORY_MIXED = "mixed";

    @Inject
    public CsDtoBuilder() {
    }

    public static String getType(DescriptionItem item) {
        if (item instanceof ContactsDescriptionItem) {
            return TYPE_CONTACT;
        } else if (item instanceof GroupsDescriptionItem) {
            return TYPE_GROUP;
        } else if (item instanceof FolderDescriptionItem) {
            return TYPE_FOLDER;
        }
        return TYPE_FILE;
    }

    public static String getCategory(DescriptionItem item) {
        if (item instanceof PictureDescriptionItem || "PICTURE".equals(item.getFileType())) {
            return CATEGORY_PICTURE;
        } else if (item instanceof MovieDescriptionItem || "VIDEO".equals(item.getFileType())) {
            return CATEGORY_VIDEO;
        } else if (item instanceof SongDescriptionItem || "SONG".equals(item.getFileType())) {
            return CATEGORY_MUSIC;
        } else if (item instanceof DocumentDescriptionItem || "DOCUMENT".equals(item.getFileType())) {
            return CATEGORY_DOCUMENT;
        } else if (item instanceof FolderDescriptionItem) {
            return CATEGORY_FOLDER;
        } else if (item instanceof ContactsDescriptionItem || item instanceof GroupsDescriptionItem) {
            return CATEGORY_VCARD;
        }
        return CATEGORY_FILE;
    }

    public ShareDescriptionItem buildShareDescriptionItem(Share share) {
        ShareDescriptionItem item = new ShareDescriptionItem();
        item.setContentToken(share.getId());
        item.setShareType(share.getType());
        item.setName(share.getName());
        item.setCreationDate(new Date(share.getCreated()));
        item.setLastModifiedDate(new Date(share.getLastModified()));
        item.setViewed(share.isViewed());
        if (share.getSharer() != null) {
            item.setSharer(toUser(share.getSharer()));
        }
        for (Member member : share.getMembers()) {
            item.getMembers().add(toUser(member));
        }
        Map<String, ResourceSummaryGroup> groups = new LinkedHashMap<String, ResourceSummaryGroup>();
        for (Resource resource : share.getResources()) {
            ShareResourceDescriptionItem resourceItem = buildShareResourceDescriptionItem(resource);
            if (resourceItem == null) {
                continue;
            }
            String category = resourceItem.getCategory() == null ? CATEGORY_FILE : resourceItem.getCategory();
            ResourceSummaryGroup group = groups.get(category);
            if (group == null) {
                group = new ResourceSummaryGroup(category);
                groups.put(category, group);
            }
            group.add(resourceItem);
        }
        item.getResourceSummaryGroups().addAll(groups.values());
        item.setTotalResourceCount(Math.max(share.getResourceCount(), share.getResources().size()));
        return item;
    }

    public ShareResourceDescriptionItem buildShareResourceDescriptionItem(Resource resource) {
        if (resource == null || resource.getId() == null) {
            return null;
        }
        ShareResourceDescriptionItem item = new ShareResourceDescriptionItem();
        item.setUid(resource.getId());
        item.setName(resource.getName());
        item.setType(resource.getType());
        item.setSubType(resource.getSubType());
        item.setCategory(resource.getCategory());
        item.setContentToken(resource.getContentToken());
        item.setMimeType(resource.getMimeType());
        item.setFileSize(resource.getSize());
        item.setUri(resource.getContentUri() != null ? resource.getContentUri() : resource.getUri());
        item.setLocation(resource.getLocation());
        item.setCount(resource.getCount());
        item.setLastModifiedDate(new Date(resource.getLastModified()));
        for (com.bridato.lcc.cs.model.Link link : resource.getLinks()) {
            item.getLinks().add(new Link(link.getRel(), link.getHref()));
        }
        return item;
    }

    private static User toUser(Member member) {
        User user = new User();
        user.setName(member.getMemberName() != null ? member.getMemberName() : member.getName());
        user.setEmail(member.getEmail());
        user.setPhoneNumber(member.getPhoneNumber());
        return user;
    }

    private static boolean is(String category, String expected) {
        return expected.equals(category);
    }

    public boolean isPhoto(ShareResourceDescriptionItem item) {
        return is(item.getCategory(), CATEGORY_PICTURE);
    }

    public boolean isPhoto(ResourceGroup group) {
        return is(group.getCategory(), CATEGORY_PICTURE);
    }

    public boolean isVideo(ShareResourceDescriptionItem item) {
        return is(item.getCategory(), CATEGORY_VIDEO);
    }

    public boolean isVideo(ResourceGroup group) {
        return is(group.getCategory(), CATEGORY_VIDEO);
    }

    public boolean isMusic(ShareResourceDescriptionItem item) {
        return is(item.getCategory(), CATEGORY_MUSIC);
    }

    public boolean isMusic(ResourceGroup group) {
        return is(group.getCategory(), CATEGORY_MUSIC);
    }

    public boolean isDocument(ShareResourceDescriptionItem item) {
        return is(item.getCategory(), CATEGORY_DOCUMENT);
    }

    public boolean isDocument(ResourceGroup group) {
        return is(group.getCategory(), CATEGORY_DOCUMENT);
    }

    public boolean isGenericFile(ShareResourceDescriptionItem item) {
        return is(item.getCategory(), CATEGORY_FILE);
    }

    public boolean isGenericFile(ResourceGroup group) {
        return is(group.getCategory(), CATEGORY_FILE);
    }

    public boolean isVCard(ShareResourceDescriptionItem item) {
        return is(item.getCategory(), CATEGORY_VCARD);
    }

    public boolean isVCard(ResourceGroup group) {
        return is(group.getCategory(), CATEGORY_VCARD);
    }

    public boolean isCalendar(ShareResourceDescriptionItem item) {
        return is(item.getCategory(), CATEGORY_CALENDAR);
    }

    public boolean isCalendar(ResourceGroup group) {
        return is(group.getCategory(), CATEGORY_CALENDAR);
    }

    public boolean isPicturePlaylist(ShareResourceDescriptionItem item) {
        return is(item.getCategory(), CATEGORY_PICTURE_PLAYLIST);
    }

    public boolean isPicturePlaylist(ResourceGroup group) {
        return is(group.getCategory(), CATEGORY_PICTURE_PLAYLIST);
    }

    public boolean isVideoPlaylist(ShareResourceDescriptionItem item) {
        return is(item.getCategory(), CATEGORY_VIDEO_PLAYLIST);
    }

    public boolean isVideoPlaylist(ResourceGroup group) {
        return is(group.getCategory(), CATEGORY_VIDEO_PLAYLIST);
    }

    public boolean isMusicPlaylist(ShareResourceDescriptionItem item) {
        return is(item.getCategory(), CATEGORY_MUSIC_PLAYLIST);
    }

    public boolean isMusicPlaylist(ResourceGroup group) {
        return is(group.getCategory(), CATEGORY_MUSIC_PLAYLIST);
    }

    public boolean isPicturesGroup(ResourceGroup group) {
        return isPhoto(group);
    }

    public boolean isVideosGroup(ResourceGroup group) {
        return isVideo(group);
    }

    public boolean isSongsGroup(ResourceGroup group) {
        return isMusic(group);
    }

    public boolean isDocumentsGroup(ResourceGroup group) {
        return isDocument(group);
    }

    public boolean isPlaylistsGroup(ResourceGroup group) {
        return isPicturePlaylist(group) || isVideoPlaylist(group) || isMusicPlaylist(group);
    }

    public boolean isAlbumsGroup(ResourceGroup group) {
        return is(group.getCategory(), CATEGORY_ALBUM);
    }

    public boolean isFoldersGroup(ResourceGroup group) {
        return is(group.getCategory(), CATEGORY_FOLDER);
    }

    public boolean isFilesGroup(ResourceGroup group) {
        return isGenericFile(group);
    }

    public boolean isContactsGroup(ResourceGroup group) {
        return isVCard(group);
    }

    public boolean isMixedGroup(ResourceGroup group) {
        return is(group.getCategory(), CATEGORY_MIXED);
    }
}
