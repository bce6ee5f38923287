package com.torsavio.android.xml.handler.wsgGroupFavoriteParser;

import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.wsgModel.Status;
import com.torsavio.android.xml.handler.WSGBaseParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the reply to a group addition.
 */
public class WSGAddGroupParser extends WSGBaseParser {

    public static Status parseAddGroup(XmlPullParser parser) throws SyncplatformServiceException {
        return parseStatus(parser);
    }
}
