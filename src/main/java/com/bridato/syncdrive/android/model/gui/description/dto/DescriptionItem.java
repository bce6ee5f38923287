package com.bridato.syncdrive.android.model.gui.description.dto;

import android.net.Uri;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.ContentType;
import com.bridato.syncdrive.android.model.util.Converter;

import java.util.Date;

/**
 * A file of the cloud store or of the phone, as a list shows it: its names, path, content token,
 * type, size, dates and flags.
 */
public class DescriptionItem extends AbstractDescriptionItem {
    private static final long serialVersionUID = 1L;

    private String title;
    private String fileName;
    private String localFilePath;
    private String repoName;
    private String parentPath;
    private String uri;
    private String contentToken;
    private String mimeType;
    private String fileType;
    private String collectionName;
    private String author;
    private String checksum;
    private ContentType contentType = new ContentType();
    private Date creationDate;
    private Date lastModifiedDate;
    private boolean favorite;
    private boolean deleted;
    private boolean manualUpload;
    private boolean local;
    private String adapterType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The title, else the file name. */
    public String getDisplayedTitle() {
        return TextUtils.isEmpty(title) ? fileName : title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getRepoName() {
        return repoName;
    }

    public void setRepoName(String repoName) {
        this.repoName = repoName;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    /** The path of the file in its repository, parent path and file name joined. */
    public String getRepoPath() {
        if (parentPath == null) {
            return fileName;
        }
        return parentPath.endsWith("/") ? parentPath + fileName : parentPath + "/" + fileName;
    }

    @Override
    public String getSingleDescriptionItemRepoPath() {
        return repoName + ":" + getRepoPath();
    }

    /** The item's uri; with a converter, its encoded form, which the share service keeps. */
    public String getUri(Converter converter) {
        if (converter == null || uri == null) {
            return uri;
        }
        return Uri.encode(uri, ":/?=&");
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getContentToken() {
        return contentToken;
    }

    public void setContentToken(String contentToken) {
        this.contentToken = contentToken;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
        contentType.setType(mimeType);
    }

    /** PICTURE, VIDEO, SONG, DOCUMENT, FOLDER ... */
    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public long getFileSize() {
        return contentType == null ? 0 : contentType.getSize();
    }

    public void setFileSize(long size) {
        contentType.setSize(size);
    }

    public long getSize() {
        return getFileSize();
    }

    public String getFormattedSize(Converter converter) {
        return Converter.toFileSize(getFileSize()).toString();
    }

    /** The extension of the file name, lower case, without the dot. */
    public String getExtension() {
        String name = fileName != null ? fileName : localFilePath;
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot < name.lastIndexOf('/') ? "" : name.substring(dot + 1).toLowerCase();
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getFormattedCreationDate(Converter converter) {
        return creationDate == null || converter == null ? "" : converter.formatDate(creationDate);
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getFormattedLastModifiedDate(Converter converter) {
        return lastModifiedDate == null || converter == null ? "" : converter.formatDate(lastModifiedDate);
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isManualUpload() {
        return manualUpload;
    }

    public void setManualUpload(boolean manualUpload) {
        this.manualUpload = manualUpload;
    }

    /** True for an item of the phone rather than of the cloud store. */
    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /** The type of the list that showed the item. */
    public String getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(String adapterType) {
        this.adapterType = adapterType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DescriptionItem) || o.getClass() != getClass()) {
            return false;
        }
        DescriptionItem other = (DescriptionItem) o;
        if (!TextUtils.isEmpty(contentToken) || !TextUtils.isEmpty(other.contentToken)) {
            return TextUtils.equals(contentToken, other.contentToken);
        }
        return TextUtils.equals(localFilePath, other.localFilePath) && TextUtils.equals(getRepoPath(), other.getRepoPath());
    }

    @Override
    public int hashCode() {
        if (!TextUtils.isEmpty(contentToken)) {
            return contentToken.hashCode();
        }
        return String.valueOf(localFilePath).hashCode() * 31 + String.valueOf(getRepoPath()).hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getSingleDescriptionItemRepoPath() + ", " + localFilePath + "]";
    }
}
