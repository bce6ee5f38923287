package com.minonia.storage.configuration;

import java.util.EnumMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Tells whether a file lies in a folder that the scans leave out.
 */
public class ExcludePathsHelper {

    @Inject
    public ExcludePathsHelper() {
    }

    /**
     * Takes each content type's folders from the configuration.
     */
    public synchronized void loadExcludePaths(PathsConfig pathsConfig) {
        for (ExcludePathsHelper$ContentType type : ExcludePathsHelper$ContentType.values()) {
            contentPaths.put(type, pathsConfig.getExcludedPaths(type));
        }
        loadedFrom = pathsConfig;
    }

    /**
     * True when the path holds one of the given folders, such as "/LOST.DIR/".
     */
    public boolean isExcluded(String path, String[] paths) {
        for (String excluded : paths) {
            if (path.contains(excluded)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the path lies in one of the folders left out for that content type.
     */
    public synchronized boolean isExcluded(String path, ExcludePathsHelper$ContentType type, PathsConfig pathsConfig) {
        if (loadedFrom != pathsConfig) {
            loadExcludePaths(pathsConfig);
        }
        return isExcluded(path, contentPaths.get(type));
    }

    private final Map<ExcludePathsHelper$ContentType, String[]> contentPaths =
            new EnumMap<ExcludePathsHelper$ContentType, String[]>(ExcludePathsHelper$ContentType.class);
    private PathsConfig loadedFrom;
}
