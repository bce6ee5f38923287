package com.bridato.syncdrive.android.model.gui.description.local;

/**
 * What happened to a media file: it came, it came but was backed up already, or it went.
 */
public enum MediaModifiedState {
    MEDIA_INSERTED, MEDIA_ALREADY_UPLOADED, MEDIA_DELELTED
}
