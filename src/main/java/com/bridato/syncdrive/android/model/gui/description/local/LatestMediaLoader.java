package com.bridato.syncdrive.android.model.gui.description.local;

/**
 * The phone's media by kind.
 */
public class LatestMediaLoader {

    /** The kinds of media that the scanner counts and watches. */
    public enum MediaType {
        PICTURE, VIDEO, AUDIO
    }
}
