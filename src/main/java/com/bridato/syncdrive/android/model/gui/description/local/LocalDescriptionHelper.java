package com.bridato.syncdrive.android.model.gui.description.local;

import android.database.Cursor;

import javax.inject.Inject;

/**
 * Helpers of the local description code.
 */
public class LocalDescriptionHelper {

    @Inject
    public LocalDescriptionHelper() {
    }

    /** Closes the cursor unless it is null or closed already. */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
