package com.torsavio.android.xml.handler;

import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.wsgModel.Status;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the reply to a contacts operation.
 */
public class WSGContactOperationParser extends WSGBaseParser {

    public static Status parseContactOperation(XmlPullParser parser) throws SyncplatformServiceException {
        return parseStatus(parser);
    }
}
