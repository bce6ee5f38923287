package com.torsavio.android.xml.handler.wsgSharedContactOrGroup;

import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.wsgModel.Status;
import com.torsavio.android.xml.handler.WSGBaseParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the replies about shared contacts and groups.
 */
public class WSGSharedContactOrGroupParser extends WSGBaseParser {

    public static Status parseSharedDataOperation(XmlPullParser parser) throws SyncplatformServiceException {
        return parseStatus(parser);
    }

    public static Status parseSharedData(XmlPullParser parser) throws SyncplatformServiceException {
        return parseStatus(parser);
    }
}
