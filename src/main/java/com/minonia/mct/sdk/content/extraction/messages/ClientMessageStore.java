package com.minonia.mct.sdk.content.extraction.messages;

import com.bridato.lcc.mm.model.Message;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The phone's store of one kind of message (SMS, MMS or call log). Messages read from JSON are
 * added with addMessage and written to the phone by commit.
 */
public interface ClientMessageStore {
    /** The number of messages; only the unread ones when unreadOnly is set. */
    int count(boolean unreadOnly) throws MessageException;

    /** The ids of the messages, oldest first; only the unread ones when unreadOnly is set. */
    ClientMessageStore$MessageIdIterator getMessageIds(boolean unreadOnly) throws MessageException;

    Message getMessage(String id) throws MessageException;

    JSONObject toJson(Message message) throws MessageException;

    Message fromJson(JSONObject json) throws JSONException;

    /** Stored messages equal to the given one, their times at most toleranceMillis apart. */
    List<Message> findMatches(Message message, long toleranceMillis) throws MessageException;

    void addMessage(Message message) throws MessageException;

    void commit() throws MessageException;
}
