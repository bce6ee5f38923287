package com.bridato.syncdrive.android.model.util;

import javax.inject.Inject;

/**
 * Plays media now.
 */
public class PlayNowHandler {
    @Inject
    public PlayNowHandler() {
    }
}
