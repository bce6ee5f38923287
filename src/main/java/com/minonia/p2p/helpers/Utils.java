package com.minonia.p2p.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Date text as the data collection stores it: ISO 8601 in UTC, to the millisecond. */
public final class Utils {
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private Utils() {
    }

    public static String formatDate(Date date) {
        return date == null ? "" : format().format(date);
    }

    public static Date parseDate(String text) throws ParseException {
        return format().parse(text);
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
