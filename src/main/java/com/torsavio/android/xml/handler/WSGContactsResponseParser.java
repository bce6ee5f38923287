package com.torsavio.android.xml.handler;

import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.android.wsgModel.addressBook.AddressBook;
import com.torsavio.android.wsgModel.addressBook.Operation;
import com.torsavio.android.wsgModel.addressBook.Operations;
import com.torsavio.android.wsgModel.contactsCommonObjects.Contact;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the account's address books (name, last change of contacts and groups, counts) and, for a
 * page of changes, the contacts added, modified and deleted.
 */
public class WSGContactsResponseParser extends WSGBaseParser {

    /** The form of the address books' dates, in UTC. */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static ArrayList<AddressBook> parseContactsResponse(XmlPullParser parser) throws SyncplatformServiceException {
        ArrayList<AddressBook> addressBooks = new ArrayList<AddressBook>();
        AddressBook addressBook = null;
        Operation operation = null;
        String code = null;
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("addressbook")) {
                    addressBook = new AddressBook();
                    addressBook.setAccountName(readAttribute(parser, "name"));
                    String modified = readAttribute(parser, "lastmodified");
                    if (modified != null) {
                        synchronized (DATE_FORMAT) {
                            addressBook.setLastModifiedDate(DATE_FORMAT.parse(modified));
                        }
                    }
                    addressBook.setGroupModifiedDate(readAttribute(parser, "groupmodified"));
                    addressBook.setItemCount(readIntAttribute(parser, "itemcount"));
                    addressBook.setRecycleItemCount(readIntAttribute(parser, "recycleitemcount"));
                    addressBooks.add(addressBook);
                } else if (name.equals("contacts") && addressBook != null) {
                    addressBook.getContactOperations().setTotalCount(readIntAttribute(parser, "totalcount"));
                } else if ((name.equals("ADDS") || name.equals("MODS") || name.equals("DELS")) && addressBook != null) {
                    operation = new Operation(Operations.valueOf(name));
                    addressBook.getContactOperations().getOperationList().add(operation);
                } else if (name.equals("contact") && operation != null) {
                    operation.getContacts().add(parseContact(parser));
                } else if (name.equals("code")) {
                    code = parser.nextText().trim();
                } else if (name.equals("msg")) {
                    String msg = parser.nextText();
                    if (code != null && !code.equals("4000")) {
                        throw new SyncplatformServiceException(Integer.parseInt(code), msg);
                    }
                }
            }
        } catch (XmlPullParserException e) {
            throw new SyncplatformServiceException(ErrorCodes.UNKNOWN_ERROR, e.getMessage());
        } catch (IOException e) {
            throw new SyncplatformServiceException(ErrorCodes.UNKNOWN_ERROR, e.getMessage());
        } catch (ParseException e) {
            throw new SyncplatformServiceException(ErrorCodes.UNKNOWN_ERROR, e.getMessage());
        }
        return addressBooks;
    }

    /** A contact element with its fields; the parser ends on its end tag. */
    public static Contact parseContact(XmlPullParser parser) throws XmlPullParserException, IOException {
        Contact contact = Contact.create(LogImpl.getInstance());
        contact.setWsgId(readAttribute(parser, "id"));
        contact.setGuid(readAttribute(parser, "guid"));
        String version = readAttribute(parser, "version");
        if (version != null) {
            contact.setVersion(Integer.parseInt(version));
        }
        contact.setRecycled(Boolean.parseBoolean(readAttribute(parser, "recycled")));
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                parseContactField(parser, contact, null);
            }
        }
        return contact;
    }
}
