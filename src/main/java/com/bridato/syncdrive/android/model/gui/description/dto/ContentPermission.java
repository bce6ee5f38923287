package com.bridato.syncdrive.android.model.gui.description.dto;

import java.io.Serializable;

/**
 * What may be done with a piece of content: whether it is copyrighted, and so not shared or
 * downloaded.
 */
public class ContentPermission implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean copyrighted;

    public boolean isCopyrigthed() {
        return copyrighted;
    }

    public void setCopyrighted(boolean copyrighted) {
        this.copyrighted = copyrighted;
    }
}
