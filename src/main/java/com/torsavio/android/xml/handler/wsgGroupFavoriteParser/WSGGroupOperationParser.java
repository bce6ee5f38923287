package com.torsavio.android.xml.handler.wsgGroupFavoriteParser;

import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.wsgModel.Status;
import com.torsavio.android.xml.handler.WSGBaseParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the reply to a groups operation.
 */
public class WSGGroupOperationParser extends WSGBaseParser {

    public static Status parseGroupOperation(XmlPullParser parser) throws SyncplatformServiceException {
        return parseStatus(parser);
    }
}
