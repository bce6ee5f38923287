package com.torsavio.android.xml.handler;

import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.wsgModel.Status;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the reply to an endpoint deletion.
 */
public class WSGEndpointOperationParser extends WSGBaseParser {

    public static Status parseEndpointOperation(XmlPullParser parser) throws SyncplatformServiceException {
        return parseStatus(parser);
    }
}
