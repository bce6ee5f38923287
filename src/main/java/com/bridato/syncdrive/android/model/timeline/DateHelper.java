package com.bridato.syncdrive.android.model.timeline;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Formats the dates of the lists: by day in the default mode, with the time of day otherwise
 * (the upload view), in the 24-hour or 12-hour clock that the phone is set to.
 */
@Singleton
public class DateHelper {

    private boolean defaultMode = true;
    private boolean use24HourFormat = true;

    @Inject
    public DateHelper() {
    }

    public final void setDefaultMode(boolean defaultMode) {
        this.defaultMode = defaultMode;
    }

    public final void setUse24HourFormat(boolean use24HourFormat) {
        this.use24HourFormat = use24HourFormat;
    }

    public final String format(Date date) {
        if (date == null) {
            return "";
        }
        DateFormat format;
        if (defaultMode) {
            format = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        } else {
            format = new SimpleDateFormat(use24HourFormat ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd h:mm a", Locale.getDefault());
        }
        return format.format(date);
    }
}
