package com.torsavio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torsavio.android.wsgModel.contactsCommonObjects.Address;
import com.torsavio.android.wsgModel.contactsCommonObjects.Contact;
import com.torsavio.android.wsgModel.contactsCommonObjects.Email;
import com.torsavio.android.wsgModel.contactsCommonObjects.Im;
import com.torsavio.android.wsgModel.contactsCommonObjects.Telephone;
import com.torsavio.android.wsgModel.contactsCommonObjects.WebPage;
import com.torsavio.android.wsgModel.groups.Groups;

import java.util.List;

/**
 * The cloud address book's helpers: whether the cloud view is on, when it was refreshed, SQL list
 * values, and the WSG XML of each part of a contact (the elements the contacts parser reads).
 */
public final class WSGCloudUtil {

    private WSGCloudUtil() {
    }

    /** The cloud address book is on once the app holds the account's NAB token. */
    public static boolean isCloudSyncEnabled(Context context) {
        return !TextUtils.isEmpty(prefs(context).getString("nab_token", null));
    }

    public static void updateWSGContactRefreshTimestamp(Context context) {
        prefs(context).edit().putLong("wsg_contact_refresh_timestamp", System.currentTimeMillis()).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
    }

    /** The values as a quoted SQL list: 'a','b'. */
    public static String toInClauseValues(List<String> values) {
        StringBuilder list = new StringBuilder();
        for (String value : values) {
            if (list.length() > 0) {
                list.append(',');
            }
            list.append('\'').append(String.valueOf(value).replace("'", "''")).append('\'');
        }
        return list.toString();
    }

    public static void appendNameXml(Contact contact, StringBuilder xml) {
        element(xml, "firstname", contact.getFirstName());
        element(xml, "lastname", contact.getLastName());
        element(xml, "middlename", contact.getMiddleName());
        element(xml, "nameprefix", contact.getNamePrefix());
        element(xml, "namesuffix", contact.getNameSuffix());
    }

    public static void appendAddressXml(Contact contact, StringBuilder xml) {
        for (Address address : contact.getAddresses()) {
            xml.append("<f1:address type=\"").append(escape(address.getType())).append("\">");
            element(xml, "street", address.getStreet());
            element(xml, "city", address.getCity());
            element(xml, "region", address.getRegion());
            element(xml, "postcode", address.getPostalCode());
            element(xml, "country", address.getCountry());
            xml.append("</f1:address>");
        }
    }

    public static void appendPhoneXml(Contact contact, StringBuilder xml) {
        for (Telephone telephone : contact.getTelephones()) {
            xml.append("<f1:tel type=\"").append(escape(telephone.getType())).append("\" index=\"")
                    .append(telephone.getSortOrder()).append("\">").append(escape(telephone.getNumber())).append("</f1:tel>");
        }
    }

    public static void appendEmailXml(Contact contact, StringBuilder xml) {
        for (Email email : contact.getEmails()) {
            typed(xml, "email", email.getType(), email.getAddress());
        }
    }

    public static void appendUrlXml(Contact contact, StringBuilder xml) {
        for (WebPage page : contact.getWebPages()) {
            typed(xml, "url", page.getType(), page.getUrl());
        }
    }

    public static void appendImXml(Contact contact, StringBuilder xml) {
        for (Im im : contact.getIms()) {
            typed(xml, "im", im.getType(), im.getAddress());
        }
    }

    /** The contact keeps no dates. */
    public static void appendDateXml(Contact contact, StringBuilder xml) {
    }

    public static void appendOrganizationXml(Contact contact, StringBuilder xml) {
        element(xml, "orgname", contact.getOrgName());
    }

    public static void appendNoteXml(Contact contact, StringBuilder xml) {
        element(xml, "note", contact.getNote());
    }

    public static void appendRelationXml(Contact contact, StringBuilder xml) {
        element(xml, "relationship", contact.getRelationship());
    }

    public static void appendNicknameXml(Contact contact, StringBuilder xml) {
        element(xml, "nickname", contact.getNickname());
    }

    /** The contact keeps no photo of its own. */
    public static void appendPhotoXml(Contact contact, StringBuilder xml) {
    }

    public static void appendGroupXml(Contact contact, StringBuilder xml) {
        if (contact.getGroupOperation() != null) {
            for (Groups group : contact.getGroupOperation().getGroups()) {
                xml.append("<f1:group id=\"").append(escape(group.getGroupId())).append("\"/>");
            }
        }
    }

    private static void element(StringBuilder xml, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            xml.append("<f1:").append(name).append('>').append(escape(value)).append("</f1:").append(name).append('>');
        }
    }

    private static void typed(StringBuilder xml, String name, String type, String value) {
        xml.append("<f1:").append(name).append(" type=\"").append(escape(type)).append("\">").append(escape(value))
                .append("</f1:").append(name).append('>');
    }

    private static String escape(String value) {
        return value == null ? "" : TextUtils.htmlEncode(value);
    }
}
