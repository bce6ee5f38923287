package com.bridato.syncdrive.android.model.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Remembers which local files are backed up (by path, with their size, in the "backed_up_files"
 * preferences), so that a scan offers only the others for upload.
 */
@Singleton
public class HashtableWrapper {

    static final String PREFS = "backed_up_files";

    private final SharedPreferences backedUp;

    @Inject
    public HashtableWrapper(Context context) {
        this.backedUp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Records the item as backed up. */
    public void putBackedUp(DescriptionItem item) {
        if (item != null && item.getLocalFilePath() != null) {
            backedUp.edit().putLong(item.getLocalFilePath(), item.getFileSize()).apply();
        }
    }

    /** True when the file was backed up with the same size. */
    public boolean isBackedUp(DescriptionItem item) {
        if (item == null || item.getLocalFilePath() == null) {
            return false;
        }
        String path = item.getLocalFilePath();
        return backedUp.contains(path) && backedUp.getLong(path, -1) == item.getFileSize();
    }

    /** The items that are not backed up. */
    public List<DescriptionItem> getNotBackedUp(List<DescriptionItem> items) {
        List<DescriptionItem> result = new ArrayList<DescriptionItem>();
        for (DescriptionItem item : items) {
            if (!isBackedUp(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public void clear() {
        backedUp.edit().clear().apply();
    }
}
