package com.torsavio.android.xml.handler;

import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.wsgModel.Status;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the reply to an address book request.
 */
public class WSGContactsResponseParser extends WSGBaseParser {

    public static Status parseContactsResponse(XmlPullParser parser) throws SyncplatformServiceException {
        return parseStatus(parser);
    }
}
