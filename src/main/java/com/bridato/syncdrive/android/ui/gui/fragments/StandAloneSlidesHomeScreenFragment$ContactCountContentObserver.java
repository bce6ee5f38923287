/*
 * Only sets a flag when the observed URI reports a change; the owning fragment reads and clears it
 * on resume.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.database.ContentObserver;

class StandAloneSlidesHomeScreenFragment$ContactCountContentObserver extends ContentObserver {
    boolean changed;

    StandAloneSlidesHomeScreenFragment$ContactCountContentObserver() {
        super(null);
        changed = false;
    }

    public synchronized void onChange(boolean selfChange) {
        changed = true;
    }
}
