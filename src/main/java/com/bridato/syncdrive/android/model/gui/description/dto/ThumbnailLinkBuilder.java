package com.bridato.syncdrive.android.model.gui.description.dto;

public interface ThumbnailLinkBuilder {
}
