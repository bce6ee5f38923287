/*
 * Converts vectors of database fields to and from an XML document, driven by a table of field
 * mappings and a map from element ids to tag names. Encoding writes a root element named by the
 * first mapping and then each field as an element. Fields whose mapping has flag 0x80 are gathered
 * at the end under a wrapper element (id 99) as name/value pairs (ids 98 and 97). Decoding walks
 * the same structure with the pull parser and resolves tag names back to field ids. Each call
 * resets the shared parser or serializer with setInput or setOutput, so overlapping calls on one
 * instance would interfere.
 */
package com.torsavio.syncml.sdk.datacodecs.xml;

import com.torsavio.syncml.sdk.core.SupportedField;
import com.torsavio.syncml.sdk.database.DatabaseField;
import com.torsavio.syncml.sdk.database.DatabaseFieldImpl;
import com.torsavio.syncml.sdk.database.DatabaseSupportedField;
import com.torsavio.syncml.sdk.datacodecs.ContentCodec;
import com.torsavio.syncml.sdk.datacodecs.ContentCodecException;
import com.torsavio.syncml.sdk.utils.VersitDate;
import com.torsavio.syncml.sdk.utils.VersitDateFormat;
import com.torsavio.syncml.sdk.xmlpull.ElementsMap;
import com.torsavio.syncml.sdk.xmlpull.XmlPullParserV2;
import com.torsavio.syncml.sdk.xmlpull.XmlSerializerV2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class XmlCodec implements ContentCodec {
    protected final XmlPullParser parser;
    protected final XmlSerializer serializer;
    /**
     * Order matters: mappings[0] names the root element, and the first-pass writer and parseField
     * stop at the first mapping that matches.
     */
    protected final FieldMapping[] mappings;
    /**
     * Resolves element ids to tag names; ids 99, 98 and 97 name the extended-field wrapper, its
     * name element and its value element.
     */
    protected final ElementsMap elementsMap;

    public XmlCodec(XmlSerializer serializer, XmlPullParser parser, FieldMapping mappings[], ElementsMap elementsMap) {
        this.parser = parser;
        this.serializer = serializer;
        this.mappings = mappings;
        this.elementsMap = elementsMap;
    }

    @Override
    public final Vector decode(byte input[]) throws ContentCodecException {
        ByteArrayInputStream bais = new ByteArrayInputStream(input);
        Vector fields = new Vector();
        try {
            // Passing a null encoding lets the parser detect the encoding from the input bytes.
            parser.setInput(bais, null);
            fields = parseElements();
            bais.close();
        } catch (XmlPullParserException xppe) {
            throw new ContentCodecException("xml codec exception", xppe);
        } catch (IOException ioe) {
            throw new ContentCodecException("xml codec io exception", ioe);
        }
        return fields;
    }

    @Override
    public byte[] encode(Vector fields) throws ContentCodecException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            serializer.setOutput(baos, null);
            // Writes an XML declaration with UTF-8 encoding and standalone set to true.
            serializer.startDocument("UTF-8", true);
            // With an empty mappings array this throws ArrayIndexOutOfBoundsException before
            // anything is written.
            serializer.startTag(null, elementsMap.getElementName(mappings[0].getElementId()));

            // Example: fields with ids 1 (plain mapping) and 5 (flag 0x80) produce the root, an
            // element for field 1, then wrapper 99 holding a 98 element with field 5's tag name
            // and a 97 element with its value.
            writeFields(fields);

            serializer.endTag(null, elementsMap.getElementName(mappings[0].getElementId()));
            serializer.endDocument();
        } catch (IOException ioe) {
            throw new ContentCodecException("xml codec exception", ioe);
        }
        return baos.toByteArray();
    }

	@Override
	public byte[] encodeLimited(Vector dataList, int maxSize){
		return null;
	}
	
    @Override
    public final Vector toSupportedFields(Vector fields) throws ContentCodecException {
        Vector sfields = new Vector();
        for (int i = 0; i < mappings.length; i++) {
            DatabaseSupportedField field = findFieldById(fields, mappings[i].getFieldId());
            if (field != null) {
                SupportedField sfield = new SupportedField();
                String tagName = elementsMap.getElementName(mappings[i].getElementId());
                if (tagName == null) {
                    throw new ContentCodecException("field " + mappings[i].getFieldId() + " missing in elements map");
                }
                sfield.setName(tagName);
                sfield.setDataType(field.getDataType());
                sfield.setSize(field.getSize());
                sfield.setValueList(field.getValueList());
                sfields.addElement(sfield);
            }
        }
        return sfields;
    }

    /**
     * Linear search that returns the first element with the id, or null; every element must be a
     * DatabaseSupportedField or the cast throws.
     */
    private static DatabaseSupportedField findFieldById(Vector fields, int fieldId) {
        Enumeration e = fields.elements();
        while (e.hasMoreElements()) {
            DatabaseSupportedField sfield = (DatabaseSupportedField)e.nextElement();
            if (sfield.getFieldId() == fieldId) {
                return sfield;
            }
        }
        return null;
    }

    /**
     * Standard fields are written in input order, and flagged fields always come after them in
     * input order, wherever they sat in the input. A field with no matching mapping is skipped in
     * both passes.
     */
    private void writeFields(Vector fields) throws IOException {
        Vector extFields = new Vector();
        Enumeration e = fields.elements();

        // first pass, standard fields only
        while (e.hasMoreElements()) {
            DatabaseField field = (DatabaseField)e.nextElement();

            // find field mapping
            for (int i = 0; i < mappings.length; ++i) {
                if (field.getId() == mappings[i].getFieldId()) {
                    // extended field?
                    if ((mappings[i].getFlags() & 0x80) != 0) {
                        // save for later
                        extFields.addElement(field);
                    } else {
                        // write field
                        serializer.startTag(null, elementsMap.getElementName(mappings[i].getElementId()));
                        writeValue(field, mappings[i]);
                        serializer.endTag(null, elementsMap.getElementName(mappings[i].getElementId()));
                    }

                    // Stopping at the first mapping for this id means each field is written or
                    // deferred only once in this pass.
                    break;
                }
            }
        }

        // write extended fields if present
        if (extFields.size() > 0) {
            // general extended field wrapper element
            serializer.startTag(null, elementsMap.getElementName(99));

            e = extFields.elements();
            while (e.hasMoreElements()) {
                DatabaseField field = (DatabaseField)e.nextElement();
                // find field mapping
                for (int i = 0; i < mappings.length; ++i) {
                    // There is no break here, so every mapping with this field id emits its own
                    // name/value pair, not only the first.
                    if (field.getId() == mappings[i].getFieldId()) {
                        // name element
                        serializer.startTag(null, elementsMap.getElementName(98));
                        // The name element carries the field's own tag name as text, which
                        // parseExtendedFields matches back against mappings flagged 0x80.
                        serializer.text(elementsMap.getElementName(mappings[i].getElementId()));
                        serializer.endTag(null, elementsMap.getElementName(98));

                        // value element
                        serializer.startTag(null, elementsMap.getElementName(97));
                        writeValue(field, mappings[i]);
                        serializer.endTag(null, elementsMap.getElementName(97));
                    }
                }
            }

            serializer.endTag(null, elementsMap.getElementName(99));
        }
    }

    /**
     * Flag 0x40 is tested before 4, so a mapping with both is written as binary.
     */
    private void writeValue(DatabaseField field, FieldMapping mapping) throws IOException {
        // binary value
        if ((mapping.getFlags() & 0x40) != 0) {
            // XmlSerializerV2 has its own binary writer; a plain serializer gets the bytes decoded
            // with the platform default charset.
            if (serializer instanceof XmlSerializerV2) {
                ((XmlSerializerV2)serializer).writeBinary((byte[])field.getValue());
            } else {
                serializer.text(new String((byte[])field.getValue()));
            }
       } else if ((mapping.getFlags() & 4) != 0) {
            // date/time value
            if(field.getValue() instanceof VersitDate) {
                // A VersitDate keeps its UTC flag, while any other Date is formatted as non-UTC.
                serializer.text(VersitDateFormat.format((Date)field.getValue(), ((VersitDate)field.getValue()).isUTC()));
            } else {
                serializer.text(VersitDateFormat.format((Date)field.getValue(), false));
            }
        } else {
            // Every other flag, including 0x10 integer, falls back to toString, so a null value
            // throws NullPointerException.
            serializer.text(field.getValue().toString());
        }
    }

    /**
     * Expects the exact shape encode writes. Each helper leaves the parser on the event after the
     * element it consumed, which keeps this loop on start tags. Whitespace between elements comes
     * back as TEXT, ends the loop early, and makes the END_DOCUMENT check fail.
     */
    private Vector parseElements() throws ContentCodecException, IOException, XmlPullParserException {
        Vector fields = new Vector();

        // expect root document element
        parser.next();
        // The first next() moves from START_DOCUMENT to the root start tag, which must carry the
        // first mapping's tag name.
        parser.require(XmlPullParser.START_TAG, null, elementsMap.getElementName(mappings[0].getElementId()));

        parser.next();
        while (parser.getEventType() == XmlPullParser.START_TAG) {
            if (parser.getName().equals(elementsMap.getElementName(99))) {
                parseExtendedFields(fields);
            } else {
                fields.addElement(parseField());
            }
        }

        // The loop exits on the root end tag, so the event after it must be END_DOCUMENT.
        parser.next();
        parser.require(XmlPullParser.END_DOCUMENT, null, null);

        return fields;
    }

    /**
     * Reads name/value pairs until the wrapper end tag. Each name must equal the tag name of a
     * mapping flagged 0x80, otherwise decoding fails.
     */
    private void parseExtendedFields(Vector fields) throws ContentCodecException, IOException, XmlPullParserException {
        parser.next();
        while (parser.getEventType() == XmlPullParser.START_TAG) {
            if (!parser.getName().equals(elementsMap.getElementName(98))) {
                throw new ContentCodecException("expected XName element");
            }
            // readText consumes the name text and leaves the parser on the name end tag; the
            // next() below moves it to the value start tag.
            String name = readText();
            if (name == null) {
                throw new ContentCodecException("no name for extended element");
            } else {
                parser.next();
            }

            // find field by name
            FieldMapping mapping = null;
            for (int i = 0; i < mappings.length; ++i) {
                if ((mappings[i].getFlags() & 0x80) != 0 &&
                    elementsMap.getElementName(mappings[i].getElementId()).equals(name))
                {
                    mapping = mappings[i];
                    break;
                }
            }
            if (mapping == null) {
                throw new ContentCodecException("unknown extended field: " + name);
            }

            // read element
            if (!parser.getName().equals(elementsMap.getElementName(97))) {
                throw new ContentCodecException("expected XVal element");
            }
            // readValue leaves the parser on the value end tag, and next() moves it to the
            // following pair or to the wrapper end tag.
            Object value = readValue(mapping);
            parser.next();

            if (value == null) {
                throw new ContentCodecException("no value for extended element");
            }

            DatabaseFieldImpl field = new DatabaseFieldImpl(mapping.getFieldId(), value);
            fields.addElement(field);
        }
        // Steps past the wrapper end tag so parseElements sees the next sibling or the root end
        // tag.
        parser.next();
    }

    /**
     * Matches the current tag name against every mapping regardless of flags, so an extended field
     * written as a plain element still decodes. Reads its value and leaves the parser past the
     * element's end tag.
     */
    private DatabaseField parseField() throws ContentCodecException, IOException, XmlPullParserException {
        DatabaseFieldImpl field = null;

        String name = parser.getName();
        FieldMapping mapping = null;
        for (int i = 0; i < mappings.length; ++i) {
            if (name.equals(elementsMap.getElementName(mappings[i].getElementId()))) {
                mapping = mappings[i];

                // value
                Object value = readValue(mapping);

                if (value == null) {
                    throw new ContentCodecException("no value for element: " + name);
                }

                field = new DatabaseFieldImpl(mapping.getFieldId(), value);
                break;
            }
        }

        if (field == null) {
            throw new ContentCodecException("unknown element: " + name);
        } else {
            parser.next();
        }

        return field;
    }

    /**
     * Uses the same flag order as writeValue: 0x40, then 4, then 0x10, otherwise plain text. Each
     * branch consumes exactly one text event and ends on the end tag, so an empty element fails
     * require instead of yielding null. Non-numeric text under 0x10 throws NumberFormatException,
     * which decode does not wrap.
     */
    private Object readValue(FieldMapping mapping) throws IOException, XmlPullParserException {
        Object value;
        if ((mapping.getFlags() & 0x40) != 0) {
            // binary value
            parser.next();
            parser.require(XmlPullParser.TEXT, null, null);
            if (parser instanceof XmlPullParserV2) {
                value = ((XmlPullParserV2)parser).readBinary();
            } else {
                // getBytes uses the platform default charset, matching the fallback in writeValue.
                value = parser.getText().getBytes();
            }

            parser.next();
        } else if ((mapping.getFlags() & 4) != 0) {
            // date/time value
            value = VersitDateFormat.parse(readText(), false);
        } else if ((mapping.getFlags() & 0x10) != 0) {
            // integer value
            value = Integer.valueOf(readText());
        } else {
            value = readText();
        }

        return value;
    }

    /**
     * Must be called with the parser on a start tag. For <n>abc</n> it moves to TEXT "abc", then
     * to the END_TAG of n, and returns "abc".
     */
    private String readText() throws IOException, XmlPullParserException {
        parser.next();
        parser.require(XmlPullParser.TEXT, null, null);
        String text = parser.getText();
        parser.next();
        return text;
    }

	@Override
	public final Vector parseStrings(String first, String second) {
		return null;
	}
}
