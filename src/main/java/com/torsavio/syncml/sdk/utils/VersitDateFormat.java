package com.torsavio.syncml.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Versit dates: yyyyMMdd for a date, yyyyMMdd'T'HHmmss for a date-time, with a trailing Z when it
 * is UTC; local time otherwise. Dashes and colons of the ISO form are accepted on reading.
 */
public final class VersitDateFormat {
    private VersitDateFormat() {
    }

    public static String formatDate(Date date, boolean utc) {
        return format("yyyyMMdd", date, utc);
    }

    public static String formatDateTime(Date date, boolean utc) {
        return format("yyyyMMdd'T'HHmmss", date, utc) + (utc ? "Z" : "");
    }

    /** A date-time, as XML items carry them. */
    public static String format(Date date, boolean utc) {
        return formatDateTime(date, utc);
    }

    /**
     * Reads a date or a date-time. A value ending in Z is UTC; without it, utc says whether the
     * time is read as UTC or local. Text that is no date raises IllegalArgumentException.
     */
    public static VersitDate parse(String text, boolean utc) {
        String value = text.trim().replace("-", "").replace(":", "");
        boolean isUtc = utc || value.endsWith("Z");
        if (value.endsWith("Z")) {
            value = value.substring(0, value.length() - 1);
        }
        String pattern = value.length() > 8 ? "yyyyMMdd'T'HHmmss" : "yyyyMMdd";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        if (isUtc) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        try {
            return new VersitDate(format.parse(value).getTime(), isUtc);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a versit date: " + text, e);
        }
    }

    private static String format(String pattern, Date date, boolean utc) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        if (utc) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format.format(date);
    }
}
