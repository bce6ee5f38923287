package com.torsavio.android.xml.handler.wsgSharedContactOrGroup;

import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.android.wsgModel.SharedData;
import com.torsavio.android.wsgModel.Status;
import com.torsavio.android.wsgModel.contactsCommonObjects.Contact;
import com.torsavio.android.wsgModel.groups.Groups;
import com.torsavio.android.xml.handler.WSGBaseParser;
import com.torsavio.android.xml.handler.WSGContactsResponseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the replies about shared contacts and groups.
 */
public class WSGSharedContactOrGroupParser extends WSGBaseParser {

    public static Status parseSharedDataOperation(XmlPullParser parser) throws SyncplatformServiceException {
        return parseStatus(parser);
    }

    /**
     * The shared contact or group: shared-get-response/f1account/contact[guid]{fields}, or
     * .../group[guid,name]/contact[guid]{fields}, then code and msg.
     */
    public static SharedData parseSharedData(XmlPullParser parser) throws SyncplatformServiceException {
        SharedData shared = new SharedData();
        int code = 0;
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if (tag.equals("group")) {
                    Groups group = new Groups();
                    group.setGuid(readAttribute(parser, "guid"));
                    group.setName(readAttribute(parser, "name"));
                    shared.setGroup(group);
                } else if (tag.equals("contact")) {
                    Contact contact = WSGContactsResponseParser.parseContact(parser);
                    shared.getContacts().add(contact);
                    if (shared.getGroup() != null) {
                        shared.getGroup().getContactIds().add(contact.getGuid());
                    }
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
        return shared;
    }
}
