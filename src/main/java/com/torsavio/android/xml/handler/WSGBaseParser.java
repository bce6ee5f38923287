package com.torsavio.android.xml.handler;

import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.android.wsgModel.Status;
import com.torsavio.android.wsgModel.contactsCommonObjects.Address;
import com.torsavio.android.wsgModel.contactsCommonObjects.Contact;
import com.torsavio.android.wsgModel.contactsCommonObjects.Email;
import com.torsavio.android.wsgModel.contactsCommonObjects.Im;
import com.torsavio.android.wsgModel.contactsCommonObjects.Telephone;
import com.torsavio.android.wsgModel.contactsCommonObjects.WebPage;
import com.torsavio.android.wsgModel.groups.GroupOperation;
import com.torsavio.android.wsgModel.groups.Groups;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reading steps shared by the WSG parsers: skip an element, read its text, its attributes, and a
 * contact's field elements.
 */
public class WSGBaseParser {

    /** Skips the element the parser is on, with all it holds. */
    public static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            default:
                break;
            }
        }
    }

    /** The text of the element the parser is on; the parser ends on its end tag. */
    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    public static int readInt(XmlPullParser parser) throws IOException, XmlPullParserException {
        return Integer.parseInt(readText(parser).trim());
    }

    public static String readAttribute(XmlPullParser parser, String name) {
        return parser.getAttributeValue(null, name);
    }

    public static int readIntAttribute(XmlPullParser parser, String name) {
        String value = readAttribute(parser, name);
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * Reads one field element of a contact (names, note, organisation, relationship, telephones,
     * emails, IMs, web pages, addresses, groups); other elements are skipped.
     */
    public static void parseContactField(XmlPullParser parser, Contact contact, Object unused)
            throws IOException, XmlPullParserException {
        String tag = parser.getName();
        if (tag.equals("firstname")) {
            contact.setFirstName(readText(parser));
        } else if (tag.equals("lastname")) {
            contact.setLastName(readText(parser));
        } else if (tag.equals("middlename")) {
            contact.setMiddleName(readText(parser));
        } else if (tag.equals("nameprefix")) {
            contact.setNamePrefix(readText(parser));
        } else if (tag.equals("namesuffix")) {
            contact.setNameSuffix(readText(parser));
        } else if (tag.equals("nickname")) {
            contact.setNickName(readText(parser));
        } else if (tag.equals("note")) {
            contact.setNote(readText(parser));
        } else if (tag.equals("orgname")) {
            contact.setOrgName(readText(parser));
        } else if (tag.equals("relationship")) {
            contact.setRelationship(readText(parser));
        } else if (tag.equals("tel")) {
            Telephone telephone = new Telephone();
            telephone.setType(readAttribute(parser, "type"));
            String index = readAttribute(parser, "index");
            if (index != null) {
                telephone.setSortOrder(Integer.parseInt(index));
            }
            String id = readAttribute(parser, "id");
            if (id != null) {
                telephone.setId(Integer.parseInt(id));
            }
            telephone.setNumber(readText(parser));
            contact.getTelephones().add(telephone);
        } else if (tag.equals("email")) {
            Email email = new Email();
            email.setType(readAttribute(parser, "type"));
            email.setAddress(readText(parser));
            contact.getEmails().add(email);
        } else if (tag.equals("im")) {
            Im im = new Im();
            im.setType(readAttribute(parser, "type"));
            im.setAddress(readText(parser));
            contact.getIms().add(im);
        } else if (tag.equals("url")) {
            WebPage page = new WebPage();
            page.setType(readAttribute(parser, "type"));
            page.setUrl(readText(parser));
            contact.getWebPages().add(page);
        } else if (tag.equals("address")) {
            Address address = new Address();
            address.setType(readAttribute(parser, "type"));
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String part = parser.getName();
                String text = readText(parser);
                if (part.equals("street")) {
                    address.setStreet(text);
                } else if (part.equals("city")) {
                    address.setCity(text);
                } else if (part.equals("region")) {
                    address.setRegion(text);
                } else if (part.equals("postcode")) {
                    address.setPostalCode(text);
                } else if (part.equals("country")) {
                    address.setCountry(text);
                }
            }
            contact.getAddresses().add(address);
        } else if (tag.equals("group")) {
            if (contact.getGroupOperation() == null) {
                contact.setGroupOperation(new GroupOperation());
            }
            Groups group = new Groups();
            group.setGroupId(readAttribute(parser, "id"));
            contact.getGroupOperation().getGroups().add(group);
            skip(parser);
        } else {
            skip(parser);
        }
    }

    /**
     * Reads the code and message of a reply; a code other than 4000 is thrown with its message.
     */
    public static Status parseStatus(XmlPullParser parser) throws SyncplatformServiceException {
        Status status = new Status();
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("code")) {
                    status.setCode(Integer.parseInt(parser.nextText().trim()));
                } else if (parser.getName().equals("msg")) {
                    status.setMessage(parser.nextText());
                    if (status.getCode() != 4000) {
                        throw new SyncplatformServiceException(status.getCode(), status.getMessage());
                    }
                }
            }
        } catch (XmlPullParserException e) {
            throw new SyncplatformServiceException(ErrorCodes.UNKNOWN_ERROR, e.getMessage());
        } catch (IOException e) {
            throw new SyncplatformServiceException(ErrorCodes.UNKNOWN_ERROR, e.getMessage());
        }
        return status;
    }
}
