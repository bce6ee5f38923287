package com.torsavio.syncml.sdk.utils;

import com.torsavio.syncml.sdk.database.RecurrencePattern;

import java.util.Vector;

/**
 * Reads and writes vCalendar 1.0 repeat rules such as "W1 MO TH #10", "D2 #0" or
 * "MD1 15 20041231T000000Z": frequency and interval, modifiers, then a count (#n, #0 forever) or an
 * end date. A rule without an end repeats twice, as the vCalendar rules say.
 */
public final class VersitCodecRecurrence {
    private static final int DEFAULT_OCCURRENCES = 2;

    private VersitCodecRecurrence() {
    }

    /** Text that is no rule raises IllegalArgumentException. */
    public static RecurrencePattern parse(String rule) {
        String[] tokens = rule.trim().split("\\s+");
        int digits = 0;
        while (digits < tokens[0].length() && !Character.isDigit(tokens[0].charAt(digits))) {
            digits++;
        }
        if (digits == 0 || digits == tokens[0].length()) {
            throw new IllegalArgumentException("not a repeat rule: " + rule);
        }
        String frequency = tokens[0].substring(0, digits);
        int interval = Integer.parseInt(tokens[0].substring(digits));
        Vector<String> modifiers = new Vector<String>();
        int occurrences = DEFAULT_OCCURRENCES;
        String endDate = null;
        for (int i = 1; i < tokens.length; i++) {
            String token = tokens[i];
            if (i == tokens.length - 1 && token.startsWith("#")) {
                occurrences = Integer.parseInt(token.substring(1));
            } else if (i == tokens.length - 1 && token.length() >= 15 && token.charAt(8) == 'T') {
                endDate = token;
                occurrences = 0;
            } else {
                modifiers.addElement(token);
            }
        }
        return new RecurrencePattern(frequency, interval, modifiers, occurrences, endDate);
    }

    public static String format(RecurrencePattern pattern) {
        StringBuilder rule = new StringBuilder(pattern.getFrequency()).append(pattern.getInterval());
        for (String modifier : pattern.getModifiers()) {
            rule.append(' ').append(modifier);
        }
        if (pattern.getEndDate() != null) {
            rule.append(' ').append(pattern.getEndDate());
        } else {
            rule.append(" #").append(pattern.getOccurrences());
        }
        return rule.toString();
    }
}
