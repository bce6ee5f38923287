package com.torsavio.android.xml.handler.wsgGroupFavoriteParser;

import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.wsgModel.Status;
import com.torsavio.android.xml.handler.WSGBaseParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the reply to a groups request.
 */
public class WSGGetGroupParser extends WSGBaseParser {

    public static Status parseGroups(XmlPullParser parser) throws SyncplatformServiceException {
        return parseStatus(parser);
    }
}
