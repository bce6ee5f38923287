package com.minonia.mct.sdk.content.extraction.messages;

import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;

public interface MessageStateStore$MessageStateIterator {
    boolean hasNext() throws MessageException;

    MessageState next() throws MessageException;
}
