/*
 * Reads a profile-get-response document into one Contact built from the profile element inside
 * f1account. Each child of profile goes to the inherited parseContactField to fill the Contact.
 * After each child, the Contact's telephones are re-sorted with TelephoneComparator. The profile's
 * id attribute becomes the Contact's WSG id. Errors are printed, and whatever contact was set so
 * far is returned, or null.
 */
package com.torsavio.android.xml.handler.wsgBuddyProfileParser;

import com.torsavio.android.dsp.log.Log;
import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.wsgModel.contactsCommonObjects.Contact;
import com.torsavio.android.wsgModel.contactsCommonObjects.Telephone;
import com.torsavio.android.xml.handler.WSGBaseParser;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WSGGetProfileParser extends WSGBaseParser {
    private static Log log = LogImpl.getInstance();

    public static Contact parseProfile(XmlPullParser parser) {

        String id;
        // Stays null when the response has no f1account element.
        Contact contact = null;

        try {

            parser.nextTag();

            parser.require(XmlPullParser.START_TAG, (String) null, "profile-get-response");

            while (parser.next() != XmlPullParser.END_TAG) {

                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                if (!parser.getName().equals("f1account")) {
                    skip(parser);
                    continue;
                }

                parser.require(XmlPullParser.START_TAG, (String) null, "f1account");

                // Reset for each f1account, so a later f1account without a profile element sets
                // the result back to null; with several profile elements the last one wins.
                Contact profileContact = null;

                while (parser.next() != XmlPullParser.END_TAG) {

                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }

                    if (!parser.getName().equals("profile")) {
                        skip(parser);
                        continue;
                    }

                    // Read before the children are parsed, because attributes are only available
                    // while the parser is on the profile start tag.
                    id = readAttribute(parser, "id");

                    profileContact = Contact.create(log);

                    parser.require(XmlPullParser.START_TAG, (String) null, "profile");

                    while (parser.next() != XmlPullParser.END_TAG) {

                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }

                        parseContactField(parser, profileContact, null);
                        Collections.sort(profileContact.getTelephones(), new TelephoneComparator());
                    }

                    profileContact.setWsgId(id);
                }

                contact = profileContact;
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return contact;
    }


    /**
     * Orders telephones by type, then by numeric sort order when types are equal: two of one type
     * with sort orders 5 and 2 come out as 2, 5. Any element that is not a Telephone fails with
     * ClassCastException.
     */
    private static class TelephoneComparator implements Comparator {
        @Override
        public int compare(Object value1, Object value2) {
            Telephone telephone1 = (Telephone) value1;
            Telephone telephone2 = (Telephone) value2;
            int compared = telephone1.getType().compareTo(telephone2.getType());
            if (compared == 0)
                compared = new Integer(telephone1.getSortOrder()).compareTo(new Integer(telephone2.getSortOrder()));
            return compared;
        }
    }
}
