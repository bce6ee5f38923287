package com.torsavio.android.xml.handler.wsgGroupFavoriteParser;

import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.android.wsgModel.groups.Groups;
import com.torsavio.android.xml.handler.WSGBaseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the reply to a groups request:
 * groups-get-response/f1account/addressbook[name]/group[id,name]/contact[id], then code and msg.
 */
public class WSGGetGroupParser extends WSGBaseParser {

    public static List<Groups> parseGroups(XmlPullParser parser) throws SyncplatformServiceException {
        List<Groups> groups = new ArrayList<Groups>();
        String accountName = null;
        Groups group = null;
        int code = 0;
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if (tag.equals("addressbook")) {
                    accountName = readAttribute(parser, "name");
                } else if (tag.equals("group")) {
                    group = new Groups();
                    group.setGroupId(readAttribute(parser, "id"));
                    group.setName(readAttribute(parser, "name"));
                    group.setAccountName(accountName);
                    groups.add(group);
                } else if (tag.equals("contact") && group != null) {
                    group.getContactIds().add(readAttribute(parser, "id"));
                } else if (tag.equals("code")) {
                    code = readInt(parser);
                } else if (tag.equals("msg") && code != 4000) {
                    throw new SyncplatformServiceException(code, readText(parser));
                }
            }
        } catch (XmlPullParserException e) {
            throw new SyncplatformServiceException(ErrorCodes.UNKNOWN_ERROR, e.getMessage());
        } catch (IOException e) {
            throw new SyncplatformServiceException(ErrorCodes.UNKNOWN_ERROR, e.getMessage());
        }
        return groups;
    }
}
