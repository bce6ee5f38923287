package com.bridato.syncdrive.android.ui.music;

import com.bridato.syncdrive.android.ui.gui.activities.SongsActivity;

import javax.inject.Inject;

/**
 * Says which screen shows the music.
 */
public class MusicManager {

    @Inject
    public MusicManager() {
    }

    public Class<?> getMusicActivityClass() {
        return SongsActivity.class;
    }
}
