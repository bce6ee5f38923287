package com.minonia.mct.sdk.content.extraction.messages;

import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;

/**
 * Pairs a message's id on the phone (client id) with its id on the server.
 */
public interface MessageStateStore {
    boolean addState(MessageState message);

    void removeState(MessageState message);

    MessageState findByServerId(String serverId);

    MessageState findByClientId(String clientId);

    void clear() throws MessageException;

    int count() throws MessageException;

    MessageStateStore$MessageStateIterator iterator();
}
