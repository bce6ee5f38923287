package com.minonia.p2p.containers.datacollector;

import com.minonia.p2p.helpers.Utils;

import java.util.Date;

/** Records the times of a transfer into the application's properties. */
public class Timings {
    private final Application application;

    Timings(Application application) {
        this.application = application;
    }

    public final void setTransferEnd(Date date) {
        application.setEndDate(date);
    }

    public final void setRestoreStart(Date date) {
        application.getProperties().put("restore_start", Utils.formatDate(date));
    }

    public final void setRestoreEnd(Date date) {
        application.getProperties().put("restore_end", Utils.formatDate(date));
    }
}
