/*
 * Turns a preferences-get-response document into a BuddyPreference by walking down through
 * f1account, preferences and attributes to each attribute element, skipping every other element on
 * the way. Each nested loop runs until the END_TAG of its own element. For each attribute element,
 * parseAttributes reads its key and value attributes into the one shared BuddyPreference. Parse
 * and IO errors are caught and printed, so the caller still gets the object, filled only as far as
 * parsing got.
 */
package com.torsavio.android.xml.handler.wsgBuddyProfileParser;

import com.torsavio.android.wsgModel.buddyProfile.BuddyPreference;
import com.torsavio.android.xml.handler.WSGBaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WSGBuddyPreferenceParser extends WSGBaseParser {

    /**
     * Expects the parser to sit before the root start tag: nextTag moves onto it, and require
     * throws if it is not preferences-get-response. The returned BuddyPreference is never null,
     * though it may be empty.
     */
    public static BuddyPreference parsePreference(XmlPullParser parser) {

        BuddyPreference buddyPreference = new BuddyPreference();

        try {

            parser.nextTag();

            parser.require(XmlPullParser.START_TAG, (String) null, "preferences-get-response");

            while (parser.next() != XmlPullParser.END_TAG) {

                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                // Runs for every child start tag of the root before its name is checked, so the
                // userid of the last child read is the one that stays set.
                buddyPreference.setUserId(readAttribute(parser, "userid"));

                if (!parser.getName().equals("f1account")) {
                    skip(parser);
                    continue;
                }

                parser.require(XmlPullParser.START_TAG, (String) null, "f1account");

                while (parser.next() != XmlPullParser.END_TAG) {

                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }

                    if (!parser.getName().equals("preferences")) {
                        skip(parser);
                        continue;
                    }

                    parser.require(XmlPullParser.START_TAG, (String) null, "preferences");

                    while (parser.next() != XmlPullParser.END_TAG) {

                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }

                        if (!parser.getName().equals("attributes")) {
                            skip(parser);
                            continue;
                        }

                        parser.require(XmlPullParser.START_TAG, (String) null, "attributes");

                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                continue;
                            }

                            if (!parser.getName().equals("attribute")) {
                                skip(parser);
                                continue;
                            }

                            // parseAttributes ends by calling skip, which must leave the parser on
                            // this attribute element's end tag so that the next() above moves on
                            // to its sibling.
                            parseAttributes(parser, buddyPreference);
                        }
                    }
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buddyPreference;
    }

    private static void parseAttributes(XmlPullParser parser, BuddyPreference buddyPreference) throws IOException, XmlPullParserException {

        int attributeCount = parser.getAttributeCount();

        // traverse the attribute count of a attribute Tag and set the
        // corresponding Buddy Preference value .
        for (int i = 0; i < attributeCount; i++) {

            // Attribute values are read as key/value pairs by position: a key is followed by the
            // attribute that holds its value, so i is moved onto it. For example,
            // name="enable.buddy.sync" value="0" matches at i=0, reads "0" at i=1 and disables
            // sync.
            if (parser.getAttributeValue(i).equals("enable.buddy.sync")) {

                i++;

                // Starts at 1 so a missing or non-numeric value leaves sync enabled; any other
                // number, such as 0 or 2, disables it.
                int syncBuddy = 1;
                try {
                    syncBuddy = Integer.parseInt(parser.getAttributeValue(i));
                } catch (Exception e) {

                }

                if (syncBuddy == 1)
                    buddyPreference.setBuddySyncEnabled(true);
                else
                    buddyPreference.setBuddySyncEnabled(false);

            } else if (parser.getAttributeValue(i).equals("nab.account.id.hidden")) {

                i++;

                // parseBoolean gives true only for "true" in any letter case; anything else, null
                // included, gives false.
                buddyPreference.setNabAccountIdHidden(Boolean.parseBoolean((parser.getAttributeValue(i))));

            }
        }

        // Reading attributes does not advance the parser, so skip is what carries it past this
        // attribute element.
        skip(parser);

    }

}
