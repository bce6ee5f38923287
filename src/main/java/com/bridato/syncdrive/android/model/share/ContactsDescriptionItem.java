package com.bridato.syncdrive.android.model.share;

import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;

/**
 * A cloud contact offered as a resource of a share or as a recipient.
 */
public class ContactsDescriptionItem extends DescriptionItem {

    private String name;
    private String wsgId;
    private String pictureUri;
    private int isFavorite;
    private static final long serialVersionUID = 1L;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWsgId() {
        return wsgId;
    }

    public void setWsgId(String wsgId) {
        this.wsgId = wsgId;
    }

    public String getPictureUri() {
        return pictureUri;
    }

    public void setPictureUri(String pictureUri) {
        this.pictureUri = pictureUri;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }
}
