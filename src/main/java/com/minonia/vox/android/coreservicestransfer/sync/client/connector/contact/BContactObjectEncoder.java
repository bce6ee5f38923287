/*
 * Turns contact items into vCard text and parses vCard attributes back, by overriding hooks of
 * BPimObjectEncoder with contact-specific rules. The constructor supplies the BEGIN/VERSION header
 * and the END footer, and the superclass calls back into the value, attribute and date hooks here.
 * Bit 0x80 in an attribute index marks a preferred entry. It is stripped before value lookups,
 * written as a ",PREF" suffix on output and restored from that suffix on input. Field 105 is
 * handled on both sides: its single stored string is split into two parts for output, and field
 * 106 is written from it when absent.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.connector.contact;

import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.SyncException;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.BPimObjectEncoder;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.ListIAdditionalPIM;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMList;
import com.minonia.vox.android.coreservicestransfer.tools.BUtils;

import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class BContactObjectEncoder extends BPimObjectEncoder {

    public static class TStringField {
    }

    public BContactObjectEncoder(final String cardVersion, final PIMList pim, final Map<String, String> values,
            final ListIAdditionalPIM additionalPIM, final boolean photoAttributeOverride) {
        // The header embeds the version string unchanged, so "3.0" yields
        // "BEGIN:VCARD\r\nVERSION:3.0\r\n"; the four zeros go to the superclass as given.
        super(pim, "BEGIN:VCARD\r\nVERSION:" + cardVersion + "\r\n", "END:VCARD\r\n", 0, 0, 0, 0, values);
        // Only version 3.0, compared case-insensitively, switches the charset to UTF-8; other
        // versions keep the superclass default.
        if (cardVersion.compareToIgnoreCase("3.0") == 0) {
            charset = "UTF-8";
        }
        this.additionalPIM = additionalPIM;
        this.photoAttributeOverride = photoAttributeOverride;
        // With allowPreferred off, parseAttributesId recognises PREF only as a trailing ",PREF"
        // suffix.
        allowPreferred = false;
    }

    @Override
    protected final String getObjectId() {
        return "contactinfos";
    }

    /**
     * Looks the value up with the flag removed, so 0x88 is checked as 0x08. For field 110 with
     * photoAttributeOverride on, any index is checked as 1, e.g. 0x82 becomes 1.
     */
    @Override
    public final boolean isValueSet(int field, int index) {
        // Strip the PREF bit before looking up the value.
        if ((index & 0x80) != 0) {
            index &= ~0x80;
        }

        if (field == 110) {
            if (photoAttributeOverride) {
                index = 1;
            }
        }
        return super.isValueSet(field, index);
    }

    /**
     * Field 105 is reported as type 5 whatever the superclass says; every other field keeps the
     * superclass type.
     */
    @Override
    public final int getFieldType(int field) {
        switch (field) {
            case 105:
                return 5;
            default:
                return super.getFieldType(field);
        }
    }

    /**
     * Keeps the 0x80 flag only when fields report a preferred attribute for this field and the
     * still-flagged index; e.g. 0x88 with no preferred entry returns 0x08. Field 125 with exactly
     * 0x80 is exempt and returned as is. With fields null the flag is kept.
     */
    @Override
    protected final int getIntValue(int field, int index) {
        index = super.getIntValue(field, index);

        // Clear the PREF flag if the field has no preferred attribute.
        if ((index & 0x80) != 0) {
            if ((fields != null) && !fields.hasPreferred(field, index) && !(field == 125 && index == 0x80)) {
                index &= ~0x80;
            }
        }

        return index;
    }

    /**
     * Returns null when no fields are set. A flagged index is looked up without the flag and then
     * suffixed, so 0x88 naming "HOME" gives "HOME,PREF", and an unnamed index gives "PREF" alone.
     * Field 125 with exactly 0x80 is looked up directly.
     */
    @Override
    protected final String buildAttributesName(int field, int index) {
        String name = null;

        if (getFields() != null) {
            if ((index & 0x80) != 0 && !(field == 125 && index == 0x80)) {
                String attr = fields.getAttributesName(field, index & ~0x80);
                name = (attr != null) ? (attr + ",PREF") : "PREF";
            } else {
                // Mirrors isValueSet, so with the override on the photo attribute name comes from
                // index 1.
                if (field == 110) {
                    if (photoAttributeOverride) {
                        index = 1;
                    }
                }
                name = fields.getAttributesName(field, index);
            }
        }
        return name;
    }

    /**
     * Returns -1 when no fields are set; otherwise it returns the id from fields, with 0x80 ORed
     * in when PREF is found.
     */
    @Override
    protected final int parseAttributesId(final String fieldName, final String attributesName) {
        int id = -1;
        if (getFields() != null) {
            // Special case for "PREF" type.
            if (attributesName != null) {
                // Drops the five characters of ",PREF", so "WORK,PREF" resolves "WORK" and returns
                // its id | 0x80.
                if (attributesName.endsWith(",PREF")) {
                    String real = attributesName.substring(0, attributesName.length() - 5);
                    return fields.getAttributesId(fieldName, real) | 0x80;
                } else if (allowPreferred) {
                    if (attributesName.indexOf("PREF") != -1) {
                        String real = attributesName.replace(",PREF", "");
                        real = real.replace("PREF,", "");
                        if (real.equals("PREF")) {
                            real = null;
                        }
                        return fields.getAttributesId(fieldName, real) | 0x80;
                    }
                }
            }
            id = fields.getAttributesId(fieldName, attributesName);
        }
        return id;
    }

    /**
     * Fields 105, 109, 101 and 118 are built here and all others go to the superclass; a null
     * result means no value for that field.
     */
    @Override
    protected final String getClassValue(int clazz, int field, int index) throws SyncException {
        String value = null;

        switch (field) {
            case 105:
                if (index == 0) {
                    if (item != null) {
                        value = buildFormattedName();
                    }
                }
                break;

            // Only the first element of the string array is used, passed through encodeText; a
            // null or empty organisation gives null.
            case 109:
                if (index == 0) {
                    if (item != null) {
                        String[] array = item.getStringArrayField(field, index);
                        String org = array[0];
                        if ((org != null) && (org.length() > 0)) {
                            value = encodeText(org);
                        }
                    }
                }
                break;
            case 101:
            case 118:
                // A stored value of 0 means no date and yields null.
                long v = item.getLongField(field);

                if (v != 0) {
                    value = BUtils.formatDateTime(v, false, false, true);
                    // A five-character result is taken as lacking a year: its first character is
                    // dropped and the current calendar year is put in front.
                    if (value.length() == 5)  // no year
                    {
                        StringBuilder strValue = new StringBuilder();
                        strValue.append(value.substring(1));
                        Calendar cal = Calendar.getInstance();

                        strValue.insert(0, cal.get(Calendar.YEAR));
                        value = strValue.toString();
                    }
                }
                break;
            default:
                value = super.getClassValue(clazz, field, index);
                break;
        }

        return value;
    }

    /**
     * Both branches call BUtils.parseDate with false for both flags, so date fields 101 and 118
     * parse without a time part, the same as every other field.
     */
    @Override
    protected final Date parseDate(final String value, final int field) {
        Date date = null;

        switch (field) {
            case 101:
            case 118: {
                final boolean time = false;
                date = BUtils.parseDate(value, false, time);
            }
                break;
            default: {
                date = BUtils.parseDate(value, false, false);
            }
                break;
        }
        return date;
    }

    /**
     * For field 105 the two parts are joined in reverse order as one string, e.g. {"Doe", "John"}
     * becomes "John Doe". With only one usable part, the first is trimmed and stored alone. An
     * empty first part gives a leading space, e.g. {"", "John"} stores " John". Other fields go to
     * the superclass.
     */
    @Override
    protected final void setStringValues(final int field, final int index, final String[] values) {
        switch (field) {
            case 105:
                if ((values.length == 1) || (values[1] == null) || (values[1].length() == 0)) {
                    super.setStringValue(field, index, values[0].trim());
                } else {
                    if ((values[0] == null) || (values[0].length() == 0)) {
                        super.setStringValue(field, index, " " + values[1].trim());
                    } else {
                        super.setStringValue(field, index, values[1].trim() + " " + values[0].trim());
                    }
                }
                break;
            default:
                super.setStringValues(field, index, values);
                break;
        }
    }

    /**
     * Splits the stored field 105 string at its first space into two encoded parts joined by ';'.
     * For "John Doe" a readable pimList gives "John;Doe" and otherwise "Doe;John". A name without
     * a space is returned as stored, without encoding, and a null or empty name gives null.
     */
    private String buildFormattedName() throws SyncException {
        String name = item.getStringField(105, 0);
        if ((name != null) && (name.length() > 0)) {
            int space = name.indexOf(' ');
            if (space != -1) // If name contain only lastname/firstname with one word, do nothing.
            {
                if (pimList.isReadable()) {
                    name = encodeText(name.substring(0, space)) + ';' + encodeText(name.substring(space + 1).trim());
                } else {
                    name = encodeText(name.substring(space + 1).trim()) + ';' + encodeText(name.substring(0, space));
                }
            }
        } else {
            name = null;
        }

        return name;
    }

    /**
     * Fields 100, 105, 106 and 109 report true here, but only 105 produces output in
     * writeFieldData below.
     */
    @Override
    protected final boolean hasAdditionalField(final int field) {
        switch (field) {
            case 100:
            case 105:
            case 106:
            case 109:
                return true;
            default:
                return super.hasAdditionalField(field);
        }
    }

    /**
     * When field 105 is written and 106 is not among fieldValues, field 106 is also written at
     * index 0 with the split name from buildFormattedName.
     */
    @Override
    protected final void writeFieldData(final int[] fieldValues, OutputStream out, int field) throws SyncException {
        switch (field) {
            case 105:
                boolean found = false;
                for (int aFieldValue : fieldValues) {
                    if (aFieldValue == 106) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    super.writeField(out, 106, 0, buildFormattedName(), null, null);
                }
                break;
            default:
                break;
        }
    }
}
