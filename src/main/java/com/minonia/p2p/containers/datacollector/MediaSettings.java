package com.minonia.p2p.containers.datacollector;

/** Records the media choices of a transfer into the application's properties. */
public class MediaSettings {
    private final Application application;

    MediaSettings(Application application) {
        this.application = application;
    }

    /** The media category (the target's spinner choice) that the user picked. */
    public final void setCategoryId(int categoryId) {
        application.getProperties().put("media_category_id", String.valueOf(categoryId));
    }
}
