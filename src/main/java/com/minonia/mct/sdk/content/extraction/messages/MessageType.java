/*
 * Message categories whose toString gives the lowercase key "call", "mms" or "sms", matching the
 * keys Result.getFileForType accepts.
 */
package com.minonia.mct.sdk.content.extraction.messages;

/**

*Represents type of message

*/

public enum MessageType  {
    CALL ("call"),
    MMS ( "mms"),
    SMS ("sms");

    private String mType;

    MessageType(String type) {
        mType = type;
    }

    @Override
    public final String toString() {
        return mType;
    }
}
