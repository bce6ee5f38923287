package com.bridato.syncdrive.android.model.util;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Conversions between text and values.
 */
@Singleton
public class Converter {

    @Inject
    public Converter() {
    }

    /** The number that the text holds, or 0 when it holds none. */
    public static int toInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A size in bytes as text, e.g. "512 B", "1.5 KB", "2.0 MB". */
    public static CharSequence toFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(java.util.Locale.US, "%.1f %s", value, units[unit]);
    }

    /** A date in the short form of the default locale. */
    public static String formatShortDate(java.util.Date date) {
        return date == null ? "" : java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT).format(date);
    }

    /** A date and time in the medium form of the default locale. */
    public String formatDate(java.util.Date date) {
        return date == null ? "" : java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM,
                java.text.DateFormat.SHORT).format(date);
    }
}
