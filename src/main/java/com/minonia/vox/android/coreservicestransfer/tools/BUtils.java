package com.minonia.vox.android.coreservicestransfer.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and number helpers of the vCard encoder and the contact lists.
 */
public class BUtils {

	/**
	 * Formats a date in the basic ISO 8601 form used by vCard: "yyyyMMdd'T'HHmmss" (with a
	 * trailing Z in UTC), "yyyy-MM-dd" when extended, and "yyyyMMdd" when dateOnly is set.
	 */
	public static String formatDateTime(long time, boolean utc, boolean extended, boolean dateOnly) {
		String pattern;
		if (dateOnly) {
			pattern = extended ? "yyyy-MM-dd" : "yyyyMMdd";
		} else {
			pattern = extended ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyyMMdd'T'HHmmss";
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		if (utc) {
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		return format.format(new Date(time)) + (utc && !dateOnly ? "Z" : "");
	}

	/**
	 * Parses a vCard date, basic ("19800517", "19800517T101500Z") or extended ("1980-05-17",
	 * "1980-05-17T10:15:00Z"). A trailing Z or the utc flag reads the time in UTC. Without time,
	 * only the date part is read. Returns null when the text is no date.
	 */
	public static Date parseDate(String value, boolean utc, boolean time) {
		if (value == null) {
			return null;
		}
		String text = value.trim().replace("-", "").replace(":", "");
		boolean zulu = text.endsWith("Z");
		if (zulu) {
			text = text.substring(0, text.length() - 1);
		}
		int t = text.indexOf('T');
		String pattern = "yyyyMMdd";
		if (!time && t >= 0) {
			text = text.substring(0, t);
		} else if (t >= 0) {
			pattern = "yyyyMMdd'T'HHmmss";
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setLenient(false);
		if ((utc || zulu) && t >= 0 && time) {
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		try {
			return format.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Packs two values into one int: high in the upper bits, the low byte of low in the lowest 8.
	 */
	public static int packBytes(int high, int low) {
		return (high << 8) | (low & 0xFF);
	}
}
