/*
 * Builds a BuddyUsers list from a buddies-get-response document, descending through f1account and
 * buddies and turning each buddy element into a BuddyUser. A buddy's status, userid, contactid and
 * buddyuserid come from its attributes, and its created and modified values from child element
 * text; every other element is skipped. Each loop ends at the END_TAG of the element it opened.
 * Parse or IO errors are printed and the partly filled result is returned.
 */
package com.torsavio.android.xml.handler.wsgBuddyProfileParser;

import com.torsavio.android.wsgModel.buddyProfile.BuddyUser;
import com.torsavio.android.wsgModel.buddyProfile.BuddyUsers;
import com.torsavio.android.xml.handler.WSGBaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WSGGetBuddiesParser extends WSGBaseParser {

    public static BuddyUsers parseBuddies(XmlPullParser parser) {

        BuddyUser buddyUser;
        BuddyUsers buddyUsers = new BuddyUsers();

        try {

            parser.nextTag();

            parser.require(XmlPullParser.START_TAG, (String) null, "buddies-get-response");

            while (parser.next() != XmlPullParser.END_TAG) {

                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                // Runs for each child start tag of the root before its name is checked, so the
                // last child's userid is the one kept.
                buddyUsers.setUserId(readAttribute(parser, "userid"));

                if (!parser.getName().equals("f1account")) {
                    skip(parser);
                    continue;
                }

                parser.require(XmlPullParser.START_TAG, (String) null, "f1account");

                while (parser.next() != XmlPullParser.END_TAG) {

                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }

                    // Likewise read from every child of f1account, including ones that are not
                    // buddies, so the itemcount of the last child read is kept.
                    buddyUsers.setItemCount(readIntAttribute(parser, "itemcount"));

                    if (!parser.getName().equals("buddies")) {
                        skip(parser);
                        continue;
                    }

                    parser.require(XmlPullParser.START_TAG, (String) null, "buddies");

                    while (parser.next() != XmlPullParser.END_TAG) {

                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }

                        // A fresh BuddyUser is made for each child start tag; one made for an
                        // element other than buddy is dropped when that element is skipped.
                        buddyUser = new BuddyUser();
                        if (!parser.getName().equals("buddy")) {
                            skip(parser);
                            continue;
                        }

                        // Attributes are read while the parser still sits on the buddy start tag,
                        // the only place they can be read. The loop matches by attribute name, so
                        // attribute order does not matter and unknown attributes are ignored.
                        int attributeCount = parser.getAttributeCount();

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

                        // Reading attributes does not move the parser, so it is still on the buddy
                        // start tag here.
                        parser.require(XmlPullParser.START_TAG, (String) null, "buddy");

                        while (parser.next() != XmlPullParser.END_TAG) {

                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                continue;
                            }

                            String tagName = parser.getName();

                            if (tagName.equals("created")) {
                                buddyUser.setCreated(readText(parser));
                            } else if (tagName.equals("modified")) {
                                buddyUser.setModified(readText(parser));
                            } else if (tagName.equals("meta")) {
                                // Both meta and any other child are skipped in full, so only
                                // created and modified reach the BuddyUser.
                                skip(parser);
                            } else {
                                skip(parser);
                            }
                        }

                        // Added in document order once the buddy's END_TAG ends the inner loop; a
                        // buddy with no children still keeps its attributes.
                        buddyUsers.addBuddyUser(buddyUser);
                    }

                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buddyUsers;
    }
}
