package com.torsavio.syncml.sdk.datacodecs.versit;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Contacts as vCard 2.1 ("text/x-vcard"), with the field ids of the contacts database: name 1
 * (parts: 2 last, 3 first, 4 middle, 5 prefix, 6 suffix), note 8, organization 18 (19 company, 20
 * department), title 21, phones 26-32 and 35, e-mails 50-52, addresses 16, 17 and 917 (parts 40-46,
 * post box to country), instant messengers 89-96, favourite 86, send to voicemail 87, photo 501,
 * groups 502 and the group list 9.
 */
public class VersitCodecContacts extends VersitCodec {
    private static final int MULTIVALUED = 0x0001;
    private static final int BINARY = 0x0040;
    private static final int BOOLEAN = 0x0800;

    private static final String[] NONE = {};
    private static final int[] SIMPLE = {};
    private static final int[] NAME_PARTS = { 2, 3, 4, 5, 6 };
    private static final int[] ORG_PARTS = { 19, 20 };
    private static final int[] ADR_PARTS = { 40, 41, 42, 43, 44, 45, 46 };

    private static final StaticTagEntry[] TAGS = {
        new StaticTagEntry("N", NONE, 1, NAME_PARTS, 0),
        new StaticTagEntry("ORG", NONE, 18, ORG_PARTS, 0),
        new StaticTagEntry("TITLE", NONE, 21, SIMPLE, 0),
        new StaticTagEntry("TEL", new String[] { "CELL" }, 35, SIMPLE, 0),
        new StaticTagEntry("TEL", new String[] { "HOME" }, 29, SIMPLE, 0),
        new StaticTagEntry("TEL", new String[] { "WORK" }, 27, SIMPLE, 0),
        new StaticTagEntry("TEL", new String[] { "WORK", "FAX" }, 26, SIMPLE, 0),
        new StaticTagEntry("TEL", new String[] { "HOME", "FAX" }, 28, SIMPLE, 0),
        new StaticTagEntry("TEL", new String[] { "PAGER" }, 31, SIMPLE, 0),
        new StaticTagEntry("TEL", new String[] { "VOICE" }, 30, SIMPLE, 0),
        new StaticTagEntry("TEL", new String[] { "X-F1-OTHER" }, 32, SIMPLE, 0),
        new StaticTagEntry("EMAIL", new String[] { "INTERNET", "HOME" }, 51, SIMPLE, 0),
        new StaticTagEntry("EMAIL", new String[] { "INTERNET", "WORK" }, 52, SIMPLE, 0),
        new StaticTagEntry("EMAIL", new String[] { "INTERNET" }, 50, SIMPLE, 0),
        new StaticTagEntry("ADR", new String[] { "HOME" }, 17, ADR_PARTS, 0),
        new StaticTagEntry("ADR", new String[] { "WORK" }, 16, ADR_PARTS, 0),
        new StaticTagEntry("ADR", new String[] { "X-F1-OTHER" }, 917, ADR_PARTS, 0),
        new StaticTagEntry("NOTE", NONE, 8, SIMPLE, 0),
        new StaticTagEntry("X-F1-CHAT", new String[] { "X-F1-AIM" }, 89, SIMPLE, 0),
        new StaticTagEntry("X-F1-CHAT", new String[] { "X-F1-MSN" }, 92, SIMPLE, 0),
        new StaticTagEntry("X-F1-CHAT", new String[] { "X-F1-YAHOO" }, 91, SIMPLE, 0),
        new StaticTagEntry("X-F1-CHAT", new String[] { "X-F1-SKYPE" }, 95, SIMPLE, 0),
        new StaticTagEntry("X-F1-CHAT", new String[] { "X-F1-QQ" }, 96, SIMPLE, 0),
        new StaticTagEntry("X-F1-CHAT", new String[] { "X-F1-GTALK" }, 93, SIMPLE, 0),
        new StaticTagEntry("X-F1-CHAT", new String[] { "X-F1-ICQ" }, 90, SIMPLE, 0),
        new StaticTagEntry("X-F1-CHAT", new String[] { "X-F1-JABBER" }, 94, SIMPLE, 0),
        new StaticTagEntry("X-F1-FAVORITE", NONE, 86, SIMPLE, BOOLEAN),
        new StaticTagEntry("X-F1-VOICEMAIL", NONE, 87, SIMPLE, BOOLEAN),
        new StaticTagEntry("PHOTO", NONE, 501, SIMPLE, BINARY),
        new StaticTagEntry("X-F1-GROUPS", NONE, 502, SIMPLE, MULTIVALUED),
        new StaticTagEntry("CATEGORIES", NONE, 9, SIMPLE, MULTIVALUED),
    };

    private static final String HEADER = "BEGIN:VCARD\r\nVERSION:2.1\r\n";
    private static final String FOOTER = "END:VCARD\r\n";

    public VersitCodecContacts() {
        super(TAGS);
    }

    /** The fields' lines between the vCard's BEGIN, VERSION and END lines. */
    @Override
    public byte[] encode(Vector records) {
        return wrap(super.encode(records));
    }

    @Override
    public byte[] encodeLimited(Vector records, int encodeFields) {
        return wrap(super.encodeLimited(records, encodeFields));
    }

    /** ISO-8859-1 maps each byte to one char and back, so the body's bytes pass through unchanged. */
    private static byte[] wrap(byte[] body) {
        return (HEADER + new String(body, StandardCharsets.ISO_8859_1) + FOOTER).getBytes(StandardCharsets.ISO_8859_1);
    }
}
