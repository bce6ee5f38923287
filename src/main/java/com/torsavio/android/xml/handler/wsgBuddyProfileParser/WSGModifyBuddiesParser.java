/*
 * Parses a buddies-modify-response document into BuddyUsers, one BuddyUser for each buddie element
 * under MODIFY-STATUS. Within a buddie, the same BuddyUser receives the buddy child's status,
 * userid, contactid and buddyuserid attributes, the code element as an int and the msg element as
 * text. It is added when the buddie element ends. The result is stored in the public static
 * buddies field as well as returned, and errors are printed with the partial result kept.
 */
package com.torsavio.android.xml.handler.wsgBuddyProfileParser;

import com.torsavio.android.wsgModel.buddyProfile.BuddyUser;
import com.torsavio.android.wsgModel.buddyProfile.BuddyUsers;
import com.torsavio.android.xml.handler.WSGBaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WSGModifyBuddiesParser extends WSGBaseParser {

    /**
     * Replaced with a new BuddyUsers at the start of every parseModifyResponse call, so it holds
     * only the latest call's result, which all callers share.
     */
    public static BuddyUsers buddies;

    public static BuddyUsers parseModifyResponse(XmlPullParser parser) {

        buddies = new BuddyUsers();

        try {

            parser.nextTag();

            parser.require(XmlPullParser.START_TAG, (String) null, "buddies-modify-response");

            while (parser.next() != XmlPullParser.END_TAG) {

                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                readAttribute(parser, "userid");

                if (!parser.getName().equals("MODIFY-STATUS")) {
                    skip(parser);
                    continue;
                }

                parser.require(XmlPullParser.START_TAG, (String) null, "MODIFY-STATUS");

                while (parser.next() != XmlPullParser.END_TAG) {

                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }

                    String tagName = parser.getName();

                    // Created for each child of MODIFY-STATUS, but added to buddies only when that
                    // child is a buddie element.
                    BuddyUser buddyUser = new BuddyUser();

                    if (!tagName.equals("buddie")) {
                        skip(parser);
                        continue;
                    }

                    parser.require(XmlPullParser.START_TAG, (String) null, "buddie");

                    while (parser.next() != XmlPullParser.END_TAG) {

                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }

                        tagName = parser.getName();

                        if (tagName.equals("buddy")) {

                            int attributeCount = parser.getAttributeCount();

                            // Attributes are matched by name, so their order does not matter and
                            // unknown ones are ignored.
                            for (int i = 0; i < attributeCount; i++) {

                                String attributeName = parser.getAttributeName(i);

                                if (attributeName.equals("status"))
                                    buddyUser.setStatus(parser.getAttributeValue(i));
                                else if (attributeName.equals("userid"))
                                    buddyUser.setUserId(parser.getAttributeValue(i));
                                else if (attributeName.equals("contactid"))
                                    buddyUser.setContactId(parser.getAttributeValue(i));
                                else if (attributeName.equals("buddyuserid"))
                                    buddyUser.setBuddyUserId(parser.getAttributeValue(i));
                            }

                            // Reading attributes does not move the parser, so skip is needed to
                            // get past the buddy element before the next sibling.
                            skip(parser);
                        } else if (tagName.equals("code")) {
                            buddyUser.setCode(readInt(parser));
                        } else if (tagName.equals("msg")) {
                            buddyUser.setMessage(readText(parser));
                        } else {
                            skip(parser);
                        }

                    }
                    // Added even when code or msg is absent, in which case those fields are left
                    // unset by this parser.
                    buddies.addBuddyUser(buddyUser);
                }

            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buddies;
    }
}
