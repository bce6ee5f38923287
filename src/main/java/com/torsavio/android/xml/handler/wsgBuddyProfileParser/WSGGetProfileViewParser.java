/*
 * Collects the profileView entries of a profileview-get-response document into a list of Contacts,
 * one for each profileView element under f1account. parseProfileView reads each profileView's
 * active and profiletype attributes, then calls parseProfileContact, which walks to the nested
 * profile element and builds the Contact from its children. Telephones are re-sorted with
 * TelephoneComparator after each child. The resulting Contact is marked as a profile and given the
 * active flag and profile type. Parse and IO errors are printed and the list built so far is
 * returned, or null.
 */
package com.torsavio.android.xml.handler.wsgBuddyProfileParser;

import com.torsavio.android.dsp.log.Log;
import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.wsgModel.contactsCommonObjects.Contact;
import com.torsavio.android.wsgModel.contactsCommonObjects.Telephone;
import com.torsavio.android.xml.handler.WSGBaseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WSGGetProfileViewParser extends WSGBaseParser {

    private static Log log = LogImpl.getInstance();

    /**
     * Returns null if no f1account is found. With several f1account elements only the last one's
     * list is returned, as each one gets a new list.
     */
    public static List parseProfileView(XmlPullParser xmlpullparser) {

        List profileViewList = null;


        try {

            xmlpullparser.nextTag();

            xmlpullparser.require(XmlPullParser.START_TAG, (String) null, "profileview-get-response");

            while (xmlpullparser.next() != XmlPullParser.END_TAG) {

                if (xmlpullparser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                if (!xmlpullparser.getName().equals("f1account")) {
                    skip(xmlpullparser);
                    continue;
                }

                List accountProfiles = new ArrayList();

                xmlpullparser.require(XmlPullParser.START_TAG, (String) null, "f1account");

                while (xmlpullparser.next() != XmlPullParser.END_TAG) {

                    if (xmlpullparser.getEventType() != XmlPullParser.START_TAG) {

                        continue;
                    }

                    String tagName = xmlpullparser.getName();
                    System.out.println("readF1Account ::" + tagName);
                    if (tagName.equals("profileView")) {
                        // Both attributes are read before parseProfileContact advances the parser,
                        // since they are only available on the profileView start tag.
                        String isActive = readAttribute(xmlpullparser, "active");
                        String profileType = readAttribute(xmlpullparser, "profiletype");
                        Contact profileContact = parseProfileContact(xmlpullparser);
                        profileContact.setProfile(true);
                        // Only "true", in any letter case, makes the profile active; any other
                        // value gives false.
                        profileContact.setActive(Boolean.parseBoolean(isActive));
                        profileContact.setProfileType(profileType);
                        System.out.println("readF1Account profileContact " + profileContact);
                        accountProfiles.add(profileContact);
                    } else {
                        skip(xmlpullparser);
                    }
                }

                profileViewList = accountProfiles;
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return profileViewList;
    }

    /**
     * Called with the parser on a profileView start tag, and returns with it on that element's end
     * tag, so the caller's loop goes on with the next sibling. Returns null when the profileView
     * has no profile child; with several profile children it returns the Contact from the last
     * one.
     */
    private static Contact parseProfileContact(XmlPullParser xmlpullparser) throws IOException, XmlPullParserException {
        Contact contact = null;
        String id = null;
        xmlpullparser.require(XmlPullParser.START_TAG, (String) null, "profileView");

        while (xmlpullparser.next() != XmlPullParser.END_TAG) {

            if (xmlpullparser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if(xmlpullparser.getName().equals("profile")){

                // The id comes from the profile start tag and is applied to the Contact only after
                // all its children have been read.
                id = readAttribute(xmlpullparser, "id");
                contact = Contact.create(log);
                xmlpullparser.require(XmlPullParser.START_TAG, (String) null, "profile");

                while (xmlpullparser.next() != XmlPullParser.END_TAG) {

                    if (xmlpullparser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }

                    String tagName = xmlpullparser.getName();

                    // Each listed tag stores the fixed text "default" and calls nextTag to step
                    // onto its end tag, so the loop's next() moves past it; nextTag accepts only
                    // whitespace before that end tag. Tags not listed go to parseContactField.
                    if(tagName.equals("firstname")){
                        contact.setFirstName("default");
                        xmlpullparser.nextTag();
                    } else if(tagName.equals("lastname")){
                        contact.setLastName("default");
                        xmlpullparser.nextTag();
                    } else if (tagName.equals("middlename")){
                        contact.setMiddleName("default");
                        xmlpullparser.nextTag();
                    } else if (tagName.equals("nameprefix")) {
                        contact.setNamePrefix("default");
                        xmlpullparser.nextTag();
                    } else if (tagName.equals("namesuffix")) {
                        contact.setNameSuffix("default");
                        xmlpullparser.nextTag();
                    } else if (tagName.equals("nickname")) {
                        contact.setNickName("default");
                        xmlpullparser.nextTag();
                    } else if (tagName.equals("note")) {
                        contact.setNote("default");
                        xmlpullparser.nextTag();
                    } else if (tagName.equals("orgname")) {
                        contact.setOrgName("default");
                        xmlpullparser.nextTag();
                    } else if (tagName.equals("relationship")) {
                        contact.setRelationship("default");
                        xmlpullparser.nextTag();
                    } else if (tagName.equals("photo")) {
                        contact.setPhoto("default");
                        xmlpullparser.nextTag();
                    } else if (tagName.equals("photoreference")) {
                        contact.setPhotoReference("default");
                        xmlpullparser.nextTag();
                    } else {
                        parseContactField(xmlpullparser, contact, null);
                    }
                    // Re-sorted after every child, so the telephones are ordered by type and then
                    // sort order whenever the loop stops.
                    Collections.sort(contact.getTelephones(), new TelephoneComparator());

                }
                contact.setWsgId(id);

            } else {
                skip(xmlpullparser);
            }
        }

        return contact;
    }


    /**
     * Orders telephones by type, then by sort order when types match, so entries of one type with
     * sort orders 3 and 1 end up as 1, 3.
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
