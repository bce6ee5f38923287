package com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo;

import java.io.Serializable;

/**
 * A path in a repository of the cloud file store, "/" separated.
 */
public class Path implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String filePath;

    public Path(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getName() {
        int index = filePath.lastIndexOf('/');
        return index < 0 ? filePath : filePath.substring(index + 1);
    }

    public String getParent() {
        int index = filePath.lastIndexOf('/');
        return index <= 0 ? "/" : filePath.substring(0, index);
    }

    /** The extension after the last dot of the name, without the dot; "" when there is none. */
    public static String retrieveExtension(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash && dot < path.length() - 1 ? path.substring(dot + 1) : "";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Path && filePath.equals(((Path) o).filePath);
    }

    @Override
    public int hashCode() {
        return filePath.hashCode();
    }

    @Override
    public String toString() {
        return filePath;
    }
}
