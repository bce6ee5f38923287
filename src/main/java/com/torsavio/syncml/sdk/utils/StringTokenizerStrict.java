package com.torsavio.syncml.sdk.utils;

/**
 * Splits text at a delimiter and keeps empty tokens: n delimiters give n + 1 tokens. With an
 * escape character, a delimiter right after it does not split; the escape stays in the token.
 */
public class StringTokenizerStrict {
    private static final char NO_ESCAPE = 0;

    private final String text;
    private final char delimiter;
    private final char escape;
    private int position;

    public StringTokenizerStrict(String text, char delimiter) {
        this(text, delimiter, NO_ESCAPE);
    }

    public StringTokenizerStrict(String text, char delimiter, char escape) {
        this.text = text;
        this.delimiter = delimiter;
        this.escape = escape;
    }

    public boolean hasMoreTokens() {
        return position <= text.length();
    }

    public String nextToken() {
        int start = position;
        int i = start;
        while (i < text.length() && text.charAt(i) != delimiter) {
            i += (escape != NO_ESCAPE && text.charAt(i) == escape) ? 2 : 1;
        }
        i = Math.min(i, text.length());
        position = i + 1;
        return text.substring(start, i);
    }
}
