package com.bridato.syncdrive.android.model.gui.description.dto;

public class ShareThumbnailLinkBuilder implements ThumbnailLinkBuilder {
}
