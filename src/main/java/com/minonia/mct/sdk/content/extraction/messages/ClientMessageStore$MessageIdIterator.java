package com.minonia.mct.sdk.content.extraction.messages;

import java.util.Iterator;
import java.util.List;

/**
 * The message ids of a store, read once when the iterator is made.
 */
public class ClientMessageStore$MessageIdIterator {
    private final Iterator<String> ids;

    public ClientMessageStore$MessageIdIterator(List<String> ids) {
        this.ids = ids.iterator();
    }

    public final boolean hasNext() {
        return ids.hasNext();
    }

    public final String next() {
        return ids.next();
    }
}
