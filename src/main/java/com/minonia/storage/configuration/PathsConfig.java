package com.minonia.storage.configuration;

import android.content.Context;
import android.content.res.Resources;

import com.bridato.syncdrive.android.ui.R;

import javax.inject.Inject;

/**
 * The scan settings (res/values/storage.xml): the file extensions of documents and the folders
 * that are left out, for all content and for each content type.
 */
public class PathsConfig {

    @Inject
    public PathsConfig(Context context) {
        resources = context.getResources();
    }

    /**
     * @return the extensions without dots, separated by commas, e.g. "pdf,doc,txt"
     */
    public String getFileExtensions() {
        return resources.getString(R.string.storage_file_extensions);
    }

    public String[] getExcludedPaths() {
        return resources.getStringArray(R.array.storage_excluded_paths);
    }

    public String[] getExcludedPaths(ExcludePathsHelper$ContentType type) {
        switch (type) {
            case PICTURES:
                return resources.getStringArray(R.array.storage_excluded_pictures);
            case MUSIC:
                return resources.getStringArray(R.array.storage_excluded_music);
            case VIDEOS:
                return resources.getStringArray(R.array.storage_excluded_videos);
            default:
                return resources.getStringArray(R.array.storage_excluded_documents);
        }
    }

    private final Resources resources;
}
