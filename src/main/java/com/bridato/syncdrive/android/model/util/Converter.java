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

    /** A date and time in the medium form of the default locale. */
    public String formatDateTime(java.util.Date date) {
        return formatDate(date);
    }

    /** Parses a date stored as text by the older app versions (the default locale's medium date-time form). */
    public java.util.Date parseDate(String text) throws java.text.ParseException {
        try {
            return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM,
                    java.text.DateFormat.SHORT).parse(text);
        } catch (java.text.ParseException e) {
            return java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT).parse(text);
        }
    }

    /** A duration in milliseconds (as text) as h:mm:ss or m:ss; other text stays as it is. */
    public String formatDuration(String millis) {
        long value;
        try {
            value = Long.parseLong(millis.trim());
        } catch (RuntimeException e) {
            return millis;
        }
        long seconds = value / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long rest = seconds % 60;
        return hours > 0 ? String.format(java.util.Locale.US, "%d:%02d:%02d", hours, minutes, rest)
                : String.format(java.util.Locale.US, "%d:%02d", minutes, rest);
    }
}
