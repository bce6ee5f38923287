package com.torsavio.syncml.sdk.datacodecs.versit;

import com.torsavio.syncml.sdk.core.SupportedField;
import com.torsavio.syncml.sdk.core.SupportedField$FieldOccurrences;
import com.torsavio.syncml.sdk.database.DatabaseField;
import com.torsavio.syncml.sdk.database.DatabaseFieldImpl;
import com.torsavio.syncml.sdk.database.DatabaseSupportedField;
import com.torsavio.syncml.sdk.database.RecurrencePattern;
import com.torsavio.syncml.sdk.datacodecs.ContentCodec;
import com.torsavio.syncml.sdk.datacodecs.ContentCodecException;
import com.torsavio.syncml.sdk.utils.BufferedReader;
import com.torsavio.syncml.sdk.utils.StringReader;
import com.torsavio.syncml.sdk.utils.StringTokenizerStrict;
import com.torsavio.syncml.sdk.utils.VersitCodecRecurrence;
import com.torsavio.syncml.sdk.utils.VersitDate;
import com.torsavio.syncml.sdk.utils.VersitDateFormat;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.bouncycastle.util.encoders.Base64;

/**
 * Base codec for versit text, driven by a subclass's table of StaticTagEntry rows. Each row maps a
 * name plus exact params to a field id, optional subfield ids and type flags. Encoding keeps
 * per-call state in refCounts, so one instance should not encode on two threads at once.
 */
public abstract class VersitCodec implements ContentCodec {

    /**
     * Bits can be combined in one tag type. Formatting checks binary first; parsing checks
     * date-time, date, recurrence, integer and boolean, then binary.
     */
    private static final int TYPE_FLAG_MULTIVALUED = 0x0001;
    private static final int TYPE_FLAG_DATE_TIME = 0x0002;
    private static final int TYPE_FLAG_DATE = 0x0004;
    private static final int TYPE_FLAG_RECURRENCE = 0x0008;
    private static final int TYPE_FLAG_INTEGER = 0x0010;
    private static final int TYPE_FLAG_BINARY = 0x0040;
    private static final int TYPE_FLAG_MULTIFIELD = 0x0020;
    private static final int TYPE_FLAG_BOOLEAN = 0x0800;
    /**
     * Has effect only when FLAG_USE_REF2 is set in flags.
     */
    private static final int TYPE_FLAG_REF2_PERSIST = 0x0100;

    // encoding options kept in a VersitOptions object
    private static final int OPT_QUOTED_PRINTABLE = 1;
    private static final int OPT_CHARSET_UTF8 = 2;
    private static final int OPT_BASE64 = 4;

    // id of the field that marks an unchanged photo
    private static final int PHOTO_STATE_FIELD_ID = -111;

    private Hashtable<String, Integer> refCounts;

    private StaticTagEntry[] tagEntries;

    private int flags;

    private static final int FLAG_USE_REF2 = 1;
    private static final int FLAG_UTC_DATES = 2;

    protected VersitCodec(StaticTagEntry[] tags) {
        this.tagEntries = tags;
    }

    /**
     * Writes every occurrence line for one field, using only the first tag entry whose field id
     * matches. Values are copied into a local vector because takeFieldValue removes what it
     * consumes; the field's own vector is not changed.
     */
    private String encodeField(DatabaseField field) {
        StringBuilder field_buffer = new StringBuilder();
        Vector values = new Vector();

        if (field.getValue() instanceof Vector) {
            for (Enumeration i = ((Vector) field.getValue()).elements(); i.hasMoreElements();) {
                values.addElement(i.nextElement());
            }
        } else {
            values.addElement(field);
        }

        String value;
        VersitCodec$VersitOptions options;
        int remaining;
        for (int i = 0; i < tagEntries.length; ++i) {
            StaticTagEntry tag = tagEntries[i];

            if (tag.getFieldId() == field.getId()) {

                // For MULTIFIELD tags, each pass consumes one value per subfield id and writes one
                // line. It repeats until encodeValue returns null, which happens once the local
                // vector is empty, or until a pass consumes no value.
                do {
                    value = null;
                    remaining = values.size();
                    // New options for each line, so quoted-printable, UTF-8 and Base64 markers set
                    // while escaping one occurrence do not carry over to the next.
                    options = new VersitCodec$VersitOptions();
                    int[] tags = { field.getId() };

                    if (tag.getSubFieldIds().length > 0) {
                        tags = tag.getSubFieldIds();
                    }

                    try {
                        // The value is built before the name is written because escaping decides
                        // which options go after the params.
                        value = encodeValue(values, tags, tag.getType(), options);
                    } catch (UnsupportedEncodingException uee) {
                    }

                    // If encoding throws, value stays null: this line is dropped and the
                    // multi-field loop ends.
                    if (value != null) {
                        String field_name = appendParams(tag.getName(), tag.getParams());

                        field_buffer.append(field_name);
                        field_buffer.append(options.toString());

                        // Counts are kept per full name including params and restart on every
                        // encode call. Only the second line with the same name gets ";X-REF2"; the
                        // first and any third or later ones do not.
                        if ((tag.getType() & TYPE_FLAG_REF2_PERSIST) != 0 && (flags & FLAG_USE_REF2) != 0) {
                            Integer ref_count = refCounts.get(field_name);

                            if (ref_count == null) {
                                ref_count = 0;
                            }

                            ref_count = ref_count + 1;
                            refCounts.put(field_name, ref_count);

                            if (ref_count.intValue() == 2) {
                                field_buffer.append(";X-REF2");
                            }
                        }

                        field_buffer.append(':');
                        field_buffer.append(trimTrailingSemicolons(value));
                        field_buffer.append("\r\n");
                    }

                } while ((tag.getType() & TYPE_FLAG_MULTIFIELD) != 0 && value != null && values.size() < remaining);

                break;
            }
        }

        return field_buffer.toString();
    }

    /**
     * When encodeFields is 3, the "X-F1-PHOTO-STATE:UNCHANGED" line is written once, right after
     * the first field's lines; an empty list gets no marker. decode maps that line back to field
     * id -111.
     */
    private String encodeFieldsWithPhoto(Vector field_list, int encodeFields) {
        StringBuilder field_buffer = new StringBuilder();
        boolean photoAdded = false;
        for (Enumeration i = field_list.elements(); i.hasMoreElements();) {
            DatabaseFieldImpl field = (DatabaseFieldImpl) i.nextElement();

            field_buffer.append(encodeField(field));
            if (!photoAdded && encodeFields == 3) {
                field_buffer.append("X-F1-PHOTO-STATE:UNCHANGED\r\n");
                photoAdded = true;
            }
        }

        return field_buffer.toString();
    }

    private String encodeFields(Vector field_list) {
        StringBuilder field_buffer = new StringBuilder();

        for (Enumeration i = field_list.elements(); i.hasMoreElements();) {
            DatabaseFieldImpl field = (DatabaseFieldImpl) i.nextElement();

            field_buffer.append(encodeField(field));
        }

        return field_buffer.toString();

    }

    /**
     * Extract a single logical line from versit data.
     * 
     * @param br -
     *            versit data to read line from
     * @return logical line of data
     */
    private static String readLogicalLine(BufferedReader br) throws IOException {
        // Physical lines are joined in two cases. A quoted-printable line ending in '=' is a soft
        // break, and the '=' is dropped. A line followed by one starting with a space or tab is a
        // fold. Leading spaces and tabs are removed from every physical line, including the first.
        // Returns null only when the reader is already at end.
        boolean is_encoded = false;
        boolean is_read_complete = false;
        boolean has_data = false;

        String current_line = null;
        StringBuilder logical_line = new StringBuilder();

        current_line = br.readLine();

        while (current_line != null) {
            has_data = true;
            int number_leading_whitespace;
            // until an encoded line has been seen, check each line for encoding
            if (!is_encoded) {
                // Once any physical line of this logical line carries the quoted-printable option
                // text, later lines are treated as encoded too. The check uses the same text the
                // encoder writes for that option.
                is_encoded = current_line.contains(new VersitCodec$VersitOptions(OPT_QUOTED_PRINTABLE).toString());

            }

            for (number_leading_whitespace = 0; number_leading_whitespace < current_line.length(); ++number_leading_whitespace) {
                if (!(current_line.charAt(number_leading_whitespace) == ' ' || current_line.charAt(number_leading_whitespace) == '\t')) {
                    break;
                }
            }

            // only consider a trailing '=' as continuation if we're using Quoted-Printable encoding
            if (is_encoded && current_line.length() > 0 && current_line.charAt(current_line.length() - 1) == '=') {
                logical_line.append(current_line.substring(number_leading_whitespace, current_line.length() - 1));
            } else {
                logical_line.append(current_line.substring(number_leading_whitespace));
                is_read_complete = true;
            }

            // check to see if we need to read in more
            // to do this we mark, peek at the next character and decide if we are done
            if (is_read_complete) {
                // Peeks one character and rewinds, so the next call still sees it. At end of input
                // read() gives -1, which ends the logical line.
                br.mark(2);
                int first = br.read();

                if (first == ' ' || first == '\t') {
                    is_read_complete = false;
                }
                br.reset();
            }

            // if marked as complete then we don't need to read more data
            if (is_read_complete) {
                break;
            } else {
                current_line = br.readLine();
            }
        }

        // return null if we failed to read a line
        return has_data ? logical_line.toString() : null;

    }

    /**
     * parses the string representation of a value into the native type
     * 
     * @param value -
     *            String representation of the value
     * @param type -
     *            flag to indicate which native type it should be parsed to
     * @return Object of the native type parsed
     */
    private Object parseValue(Object value, int type) {
        // Flag precedence matches formatSingleValue. DATE_TIME follows the UTC flag set by
        // setVersion; DATE never parses as UTC.
        String parseMe = (value != null) ? value.toString() : null;

        if ((type & TYPE_FLAG_DATE_TIME) != 0) {
            return VersitDateFormat.parse(parseMe, (flags & FLAG_UTC_DATES) != 0);
        } else if ((type & TYPE_FLAG_DATE) != 0) {
            return VersitDateFormat.parse(parseMe, false);
        } else if ((type & TYPE_FLAG_RECURRENCE) != 0) {
            return VersitCodecRecurrence.parse(parseMe);
        } else if ((type & TYPE_FLAG_INTEGER) != 0) {
            // A non-numeric value throws NumberFormatException, an IllegalArgumentException, which
            // decode turns into a ContentCodecException for the whole data, not just this line.
            return Integer.valueOf(parseMe);
        } else if ((type & TYPE_FLAG_BOOLEAN) != 0) {
             if (parseMe != null) {
                 // Anything other than "true" in any case, including "1", gives false.
                 return parseMe.toLowerCase().equals(String.valueOf(true));
             } else {
                 return null;
             }
        } else if ((type & TYPE_FLAG_BINARY) == 0) {
            return parseMe;
        }

        return value;
    }

    /**
     * appends all of the params to the name
     * 
     * @param name -
     *            base name
     * @param params -
     *            parameters to append
     * @return String name with params appended (all params separated by ';')
     */
    private static String appendParams(String name, String[] params) {
        if (params.length != 0) {
            StringBuilder result_name = new StringBuilder(name);
            for (String param : params) {
                result_name.append(';');
                result_name.append(param);
            }
            return result_name.toString();
        } else {
            return name;
        }
    }

    /**
     * Removes any trailing semi-colons that do not represent empty string values for later parameters. Assumes that semi-colons included as a value character are escaped
     * and thus are not collected by this method.
     * 
     * @return trimmed string
     */
    private static String trimTrailingSemicolons(String input) {
        // Examples: "a;b;;" becomes "a;b". "a\\;;" (an escaped semicolon, then an empty part)
        // becomes "a\\;", keeping the escaped one. ";;" becomes "". An empty string is returned as
        // is.
        char ch = 0;
        int i = input.length();
        while (--i >= 0) {
            ch = input.charAt(i);
            if (ch != ';') {
                break;
            }
        }

        // we have hit the first excaped ";" or the first char that is not ";"
        if (ch == '\\' && (i + 1) != input.length()) {
            ++i;
        }

        return ++i != input.length() ? input.substring(0, i) : input;
    }

    /**
     * Generate a string containing the escaped VERSIT codec representation of the fields with ids passed.
     * 
     * @return escaped string containing all of the fields
     */
    private String encodeValue(Vector values, int[] fields, int type, VersitCodec$VersitOptions options) throws UnsupportedEncodingException {
        // Returns null only for an empty vector; that null is what stops encodeField's multi-field
        // loop.
        if (values.isEmpty()) {
            return null;
        }

        StringBuilder valueBuilder = new StringBuilder();
        Object value;
        for (int i = 0; i < fields.length; ++i) {
            // for multi-valued fields or fields with a single associated
            // field pass the entire list
            if ((type & TYPE_FLAG_MULTIVALUED) != 0) {
                value = values;
            } else {
                value = takeFieldValue(values, fields[i]);
            }

            if (value != null) {
                valueBuilder.append(formatValue(value, type, options));
            }

            // A separator is written even when a subfield has no value, so positions stay fixed.
            // With three subfields and only the middle one present the result is ";x;", which is
            // trimmed later to ";x".
            if (i + 1 < fields.length) {
                valueBuilder.append(';');
            }
        }
        return valueBuilder.toString();
    }

    /**
     * create the string value of the value passed
     * 
     * <p>
     * this method is required to deal with the fact that the value passed may be a vector of similarly typed values
     * </p>
     * 
     * @param value -
     *            value to format
     * @param type -
     *            type of encoding to use
     * @param options -
     *            encoding options
     * @return escaped string value of all of the values specified by the value parameter
     */
    private static String formatValue(Object value, int type, VersitCodec$VersitOptions options) throws UnsupportedEncodingException {
        StringBuilder value_buffer = new StringBuilder();

        // Items are joined with ';' and each is escaped on its own, so an escaped ';' inside an
        // item is not taken as a separator.
        if ((type & TYPE_FLAG_MULTIVALUED) != 0) {
            Vector values = (Vector) value;
            for (Enumeration value_enum = values.elements(); value_enum.hasMoreElements();) {
                value_buffer.append(formatSingleValue(value_enum.nextElement(), type, options));

                if (value_enum.hasMoreElements()) {
                    value_buffer.append(';');
                }
            }
        } else {
            value_buffer.append(formatSingleValue(value, type, options));
        }

        return value_buffer.toString();
    }

    private static String formatSingleValue(Object value, int type, VersitCodec$VersitOptions options) throws UnsupportedEncodingException {
        // Binary values are always Base64-encoded here and mark the line with the Base64 option,
        // which decodeValue checks before anything else.
        if ((type & TYPE_FLAG_BINARY) != 0) {
            // binary data needs to be Base64 encoded
            byte[] valueBytes = (byte[]) value;
            options.setOption(OPT_BASE64);

            if (options.hasOption(OPT_BASE64)) {
                options.setOption(OPT_BASE64);
                return new String(Base64.encode(valueBytes));
            } else {
                return new String(valueBytes);
            }
        }

        String stringValue;
        // Flags are checked in a fixed order, so a type with both DATE_TIME and DATE is formatted
        // as date-time. A plain Date is formatted as local time; only a VersitDate can ask for
        // UTC.
        if ((type & TYPE_FLAG_DATE_TIME) != 0) {
            stringValue = (value instanceof VersitDate) ? VersitDateFormat.formatDateTime((Date) value, ((VersitDate) value).isUTC()) : VersitDateFormat.formatDateTime((Date) value, false);
        } else if ((type & TYPE_FLAG_DATE) != 0) {
            stringValue = (value instanceof VersitDate) ? VersitDateFormat.formatDate((Date) value, ((VersitDate) value).isUTC()) : VersitDateFormat.formatDate((Date) value, false);
        } else if ((type & TYPE_FLAG_RECURRENCE) != 0) {
            stringValue = VersitCodecRecurrence.format((RecurrencePattern) value);
        } else if ((type & TYPE_FLAG_INTEGER) != 0) {
            stringValue = value.toString();
        } else if ((type & TYPE_FLAG_BOOLEAN) != 0) {
            // Booleans are written as "TRUE" or "FALSE"; parseValue accepts either case on read.
            stringValue = value.toString().toUpperCase();
        } else {
            // A type without any of the flags above must hold a String here, or the cast fails.
            stringValue = (String) value;
        }

        return escapeValue(stringValue, options);
    }

    // specified by versit escaping characters that need escaping in the
    // corresponding text format

    private static final String ESC_CHARS = ";\\";
    private static final String ESC_CHR = "=";
    /**
     * Counts output characters: each =XX escape counts three and each backslash escape two.
     */
    private static final int LINE_LENGTH = 60;

    /**
     * escapes any escape characters in the value passed
     * 
     * @param value -
     *            value to be escaped
     * @return escaped string
     */
    private static String escapeValue(String value, VersitCodec$VersitOptions options) throws UnsupportedEncodingException {
        int charCount = 0;
        StringBuilder letterBuffer = new StringBuilder();
        byte[] val = value.getBytes("UTF-8");

        // A UTF-8 byte count that differs from the char count means at least one non-ASCII
        // character, so the line is tagged with the UTF-8 charset option.
        if (value.length() != val.length) {
            options.setOption(OPT_CHARSET_UTF8);
        }

        for (int i = 0; i < val.length; ++i) {
            byte currentChar = val[i];

            // escapes any characters that are not printable
            if (currentChar < 32 || currentChar > 126 || currentChar == 0x3D) {
                options.setOption(OPT_QUOTED_PRINTABLE);
                letterBuffer.append(ESC_CHR);
                // Bytes are signed, so masking with 0xFF gives 0..255. Values below 0x10 get a
                // leading zero, so every escape is exactly '=' plus two upper-case hex digits: a
                // tab (0x09) becomes "=09" and byte 0xE9 becomes "=E9".
                letterBuffer.append((((currentChar & 0xFF) < 0x10) ? "0" + Integer.toHexString((currentChar & 0xFF)) : Integer.toHexString((currentChar & 0xFF))).toUpperCase());

                charCount += 3;
            } else {

                // Only ';' and '\\' get a backslash. The tokenizers used when parsing are built
                // with '\\' as their escape argument, so an unescaped ';' would split the value
                // into separate parts on read.
                if (ESC_CHARS.indexOf(currentChar) != -1) {
                    letterBuffer.append('\\');
                    ++charCount;
                }

                letterBuffer.append((char) currentChar);
                ++charCount;
            }

            // fold long lines, but never right before whitespace
            if (charCount > LINE_LENGTH && i + 1 < val.length && val[i + 1] != ' ' && val[i + 1] != '\t') {
                letterBuffer.append("\r\n\t");
                charCount = 0;
            }

        }

        // A line-feed byte is escaped as "=0A" and then turned into a plain ';' here. A literal
        // '=' in the value has already become "=3D", so only escaped line feeds are hit. Example:
        // "a\nb" becomes "a;b", and "a\r\nb" becomes "a=0D;b".
        return letterBuffer.toString().replaceAll("=0A", ";");
    }

    /**
     * Get the Object representing the value associated with the field id passed
     * 
     * @param fieldId -
     *            id of the field to take
     * @return Object representing the value
     */
    private static Object takeFieldValue(Vector fields, int fieldId) {
        // Removes the first entry with the id, so repeated ids yield successive occurrences on
        // later calls. Returns null when none is left.
        for (int i = 0; i < fields.size(); ++i) {
            DatabaseField field = (DatabaseField) fields.elementAt(i);
            if (field.getId() == fieldId) {
                fields.removeElementAt(i);
                return field.getValue();
            }
        }
        return null;
    }

    private DatabaseField parseField(StringBuffer name, Vector params, StringBuffer valueBuffer, VersitCodec$VersitOptions options) throws UnsupportedEncodingException {
        DatabaseField parsedField = null;

        // iterate through the available tags to find a match
        for (StaticTagEntry tag : tagEntries) {
            // Takes the first tag whose name and params both match exactly. With no match the
            // result is null and decode drops the line.
            if (tag.getName().equals(name.toString()) && paramsMatch(params, tag.getParams())) {

                // An empty value still yields a field, with a null value, rather than no field.
                if (valueBuffer.length() == 0) {
                    parsedField = new DatabaseFieldImpl(tag.getFieldId(), null);
                }

                // these fields do not create a single vector value from multiple fields so simply strip the
                // encoding from the string and create the object directly using the tag info.
                else if (tag.getSubFieldIds().length == 0) {
                    parsedField = createField(tag.getFieldId(), tag.getType(), options, valueBuffer.toString());
                } else {
                    // create a vector containing all of the sub fields

                    Vector subtag_vector = new Vector();
                    StringTokenizerStrict tokenizer = new StringTokenizerStrict(valueBuffer.toString(), ';', '\\');

                    String[] valueParts = new String[tag.getSubFieldIds().length];

                    // Tokens beyond the tag's subfield count are ignored and empty tokens create
                    // no subfield, so subfields are identified by id, not by position in the
                    // vector.
                    for (int valueIndex = 0; valueIndex < tag.getSubFieldIds().length && tokenizer.hasMoreTokens(); ++valueIndex) {

                        String subtag_value = tokenizer.nextToken();

                        if (subtag_value.length() != 0) {
                            DatabaseField subField = createField(tag.getSubFieldIds()[valueIndex], tag.getType(), options, subtag_value);

                            valueParts[valueIndex] = subtag_value;

                            if (subField != null) {
                                subtag_vector.addElement(subField);
                            }
                        }
                    }
                    // When every part is empty the field's value is null, the same as for an empty
                    // value.
                    Vector containerField = subtag_vector.isEmpty() ? null : subtag_vector;

                    parsedField = new DatabaseFieldImpl(tag.getFieldId(), containerField);
                }
                // we are done with the appropriate tag so break
                break;
            }
        }
        return parsedField;
    }
    
    /**
     * Same tag lookup as parseField, but returns display text: each non-null part preceded by a
     * space, so a non-empty result starts with a space. Returns "" when no tag matches or the tag
     * has no subfields.
     */
    private String parseFieldName(StringBuffer name, Vector params, StringBuffer valueBuffer, VersitCodec$VersitOptions options) throws UnsupportedEncodingException {
    	String parsedFieldName = "";

        // iterate through the available tags to find a match
        for (StaticTagEntry tag : tagEntries) {
            if (tag.getName().equals(name.toString()) && paramsMatch(params, tag.getParams())) {

                if (valueBuffer.length() == 0) {
                    new DatabaseFieldImpl(tag.getFieldId(), null);
                }

                // these fields do not create a single vector value from multiple fields so simply strip the
                // encoding from the string and create the object directly using the tag info.
                else if (tag.getSubFieldIds().length == 0) {
                    // The field built here is discarded. The value is still parsed, so a value
                    // that fails to parse throws here just as in parseField.
                    createField(tag.getFieldId(), tag.getType(), options, valueBuffer.toString());
                } else {
                    new Vector();
                    StringTokenizerStrict tokenizer = new StringTokenizerStrict(valueBuffer.toString(), ';', '\\');

                    String[] valueParts = new String[tag.getSubFieldIds().length];

                    for (int valueIndex = 0; valueIndex < tag.getSubFieldIds().length && tokenizer.hasMoreTokens(); ++valueIndex) {

                        String subtag_value = tokenizer.nextToken();
                        valueParts[valueIndex] = subtag_value;
                    }

                    // For N, parts at index 3 and up come first in reverse order, then parts 1, 2
                    // and 0: "Last;First;Middle;Pre;Suf" gives " Suf Pre First Middle Last". This
                    // needs the N tag to have at least three subfield ids. Parts from index 3 are
                    // appended even when empty, which adds an extra space.
                    if (name.toString().equals("N")) {

                        for (int i = valueParts.length - 1; i > 2; i--) {
                            if (valueParts[i] != null)
                                parsedFieldName += " " + valueParts[i];

                        }
                        if (valueParts[1] != null && valueParts[1].length() != 0)
                            parsedFieldName += " " + valueParts[1];
                        if (valueParts[2] != null && valueParts[2].length() != 0)
                            parsedFieldName += " " + valueParts[2];
                        if (valueParts[0] != null && valueParts[0].length() != 0)
                            parsedFieldName += " " + valueParts[0];
                    } else {

                        for (String part : valueParts) {
                            if (part != null)
                                parsedFieldName += " " + part;
                        }
                    }

                }
                // we are done with the appropriate tag so break
                break;
            }
        }
        return parsedFieldName;
    }


    /**
     * Compares parameter sets to determine equivalence.
     * 
     * @param actual_params -
     *            params to compare
     * @param tag_params -
     *            set of params to compare against
     * @return <B>true</B> if param sets are equivalent
     */
    private static boolean paramsMatch(Vector actual_params, String[] tag_params) {
        // dont match params lists with potentially different values if lengths are not equla
        if (actual_params.size() != tag_params.length) {
            // Order and case matter: params [A, B] do not match [B, A].
            return false;
        }

        for (int i = 0; i < tag_params.length; ++i) {
            if (!actual_params.elementAt(i).equals(tag_params[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Creates a <I>DatabaseField</I> Object representing the original data
     * 
     * @param fieldId -
     *            id of the field
     * @param type -
     *            type encoding of the data
     * @param options -
     *            encoding options
     * @param valueBuffer -
     *            buffer to be parsed
     * @return new <I>DatabaseField</I> representing the parsed data, or null if there is no data
     * @throws UnsupportedEncodingException -
     *             if the data cannot be decoded
     */
    private DatabaseField createField(int fieldId, int type, VersitCodec$VersitOptions options, String valueBuffer) throws UnsupportedEncodingException {
        // if there is no data no field is created
        if (valueBuffer == null || valueBuffer.length() == 0) {
            return null;
        } else if ((type & TYPE_FLAG_MULTIVALUED) != 0) {
            Vector subtag_vector = new Vector();
            StringTokenizerStrict tokenizer = new StringTokenizerStrict(valueBuffer, ';', '\\');

            while (tokenizer.hasMoreTokens()) {
                subtag_vector.addElement(parseValue(decodeValue(tokenizer.nextToken(), options, type), type));
            }

            return new DatabaseFieldImpl(fieldId, subtag_vector);
        } else {
            return new DatabaseFieldImpl(fieldId, parseValue(decodeValue(valueBuffer, options, type), type));
        }
    }

    /**
     * Base64 takes priority over every other decoding. For non-binary types the decoded bytes
     * become a String in the platform default charset.
     */
    private static Object decodeValue(String toDecode, VersitCodec$VersitOptions opts, int type) throws UnsupportedEncodingException {
        if (opts.hasOption(OPT_BASE64)) {
            if ((type & TYPE_FLAG_BINARY) != 0) {
                return Base64.decode(toDecode);
            } else {
                return new String(Base64.decode(toDecode));
            }
        } else if (toDecode == null || toDecode.length() == 0) {
            return toDecode;
        } else {
            // need to loop over the entire string checking for escaping
            byte[] decodedBytes = new byte[toDecode.length()];
            int iter = 0;
            int index = 0;

            // Each char is cast to a byte, so this path expects ASCII text. The collected bytes
            // are decoded as UTF-8 at the end, which rebuilds multi-byte characters from their =XX
            // escapes.
            while (iter < toDecode.length()) {
                byte ch = (byte) toDecode.charAt(iter);

                // A backslash takes the next character literally; a backslash as the very last
                // character is kept.
                if (ch == '\\' && iter < toDecode.length() - 1) {
                    ch = (byte) toDecode.charAt(++iter);
                } else if (ch == '=' && opts.hasOption(OPT_QUOTED_PRINTABLE)) {
                    ch = (byte) (Integer.valueOf(toDecode.substring(iter + 1, iter + 3), 16)).intValue();
                    iter += 2;
                }

                decodedBytes[index++] = ch;

                ++iter;
            }
            return new String(decodedBytes, 0, index, "UTF-8");
        }
    }

    /**
     * Create parse line with encoding options, name, list of parameters, and value buffer set.
     * 
     * @param line -
     *            line to be parsed
     * @return parsed line
     */
    private VersitCodec$ParsedLine parseLine(String line) {
        // Returns null for a line with no ':', and callers skip such lines. The value is
        // everything after the first ':', so later colons stay in the value.
        Vector params = new Vector();
        StringBuffer name = new StringBuffer();
        StringBuffer valueBuffer = new StringBuffer();
        VersitCodec$VersitOptions options = new VersitCodec$VersitOptions();

        int colon_loc = line.indexOf(':');
        if (colon_loc == -1) {
            return null;
        }

        valueBuffer.append(line.substring(colon_loc + 1));

        StringTokenizerStrict tokenizer = new StringTokenizerStrict(line.substring(0, colon_loc), ';');

        name.append(tokenizer.nextToken());

        // WARNING: we do not do checking on the encoding type
        while (tokenizer.hasMoreTokens()) {
            String nextParam = tokenizer.nextToken();
            // options are not added to the parameters, and
            // X-REF2 is not added either when REF2 is in use
            if (!options.parseOption(nextParam)
                    && !(nextParam.startsWith("X-REF2") && (flags & FLAG_USE_REF2) != 0) ) {
                params.addElement(nextParam);
            }
        }

        return new VersitCodec$ParsedLine(name, params, valueBuffer, options);
    }

    /**
     * Lets subclasses add supported fields before the ones built from the tag table.
     */
    protected void initSupportedFields(Vector supportedFields) {
    }

    /**
     * parse through all fields that are both defined and supported with complete field definitions for all of the fields. This assumes that when consolidating multiple fields to
     * a single field definition only the order of the multiple values is configurable.
     */
    @Override
    public final Vector<SupportedField> toSupportedFields(Vector definedFields) {
        // table to collect the supported fields by their name
        Hashtable supportedFieldsTable = new Hashtable();
        // table to collect the field orders
        Hashtable supportedOrdersTable = new Hashtable();
        // table to collect the field size limits
        Hashtable supportedMaxSizeTable = new Hashtable();
        // table to collect the boolean flag of each field
        Hashtable supportedMaxOccTable = new Hashtable();
        // table to collect vector of field occurrences by field name
        Hashtable fieldOccurrenceTable = new Hashtable();
        // table to collect the max occurrence of fields without params
        Hashtable supportedOccuranceErrorCodeTable = new Hashtable();

        // vector of SupportedField objects to return to the caller
        Vector supportedFields = new Vector();

        // Entries added by subclasses come first. The rest follow in Hashtable key order, not tag
        // table order.
        initSupportedFields(supportedFields);

        // loop through each possible field to see if it has been defined
        for (StaticTagEntry staticTag : tagEntries) {
            // determine if the current field id is in the defined field vector
            DatabaseSupportedField definedField = findSupportedField(definedFields, staticTag.getFieldId());

            // if the current field is in the defined fields vector add its info
            if (definedField != null) {
                // get the StaticTagEntry name
                String fieldName = staticTag.getName();
                // get the stored params for this field id
                Vector paramsVector = (Vector) supportedFieldsTable.get(fieldName);

                // if there are no params create the vector
                if (paramsVector == null) {
                    paramsVector = new Vector();
                }

                // add in the paramaters of the staticTagEntry associated with this field id
                if (staticTag.getParams().length != 0) {
                    paramsVector.addElement(staticTag.getParams());

                    // Tags that are both REF2_PERSIST and MULTIFIELD also list their params with
                    // X-REF2 appended, matching the marker encodeField writes on a second
                    // occurrence.
                    if ((staticTag.getType() & (TYPE_FLAG_REF2_PERSIST | TYPE_FLAG_MULTIFIELD)) == (TYPE_FLAG_REF2_PERSIST | TYPE_FLAG_MULTIFIELD) && (flags & FLAG_USE_REF2) != 0) {
                        String[] ref2Params = new String[staticTag.getParams().length + 1];
                        System.arraycopy(staticTag.getParams(), 0, ref2Params, 0, staticTag.getParams().length);
                        ref2Params[staticTag.getParams().length] = "X-REF2";
                        paramsVector.addElement(ref2Params);
                    }

                }
                // add the field order information. Enumerations are a comma delimited list
                if (staticTag.getSubFieldIds().length != 0 && definedField.getCompoundFields().length != 0) {
                    int[] fieldCompoundElements = definedField.getCompoundFields();
                    StringBuilder elementOrder = new StringBuilder();

                    // loop through defined fields to find staticTag's ordering information
                    for (int i = 0; i < fieldCompoundElements.length; i++) {
                        int order = -1;

                        // loop through the staticTag's field id list
                        for (int y = 0; y < staticTag.getSubFieldIds().length; y++) {

                            // if the current field ids match then we found the staticTag's order information
                            if (fieldCompoundElements[i] == staticTag.getSubFieldIds()[y]) {
                                order = y;
                                break;
                            }
                        }

                        // if we found the staticTag's order information
                        if (order != -1) {
                            elementOrder.append(order);

                            // if this is not the last item append a comma
                            if (i + 1 < fieldCompoundElements.length) {
                                elementOrder.append(',');
                            }
                        }
                    }

                    // store this in the supportedOrdersTable
                    supportedOrdersTable.put(fieldName, elementOrder.toString());
                }

                // store or update the params for this field name
                supportedFieldsTable.put(fieldName, paramsVector);

                // store or update the max size for this field
                Integer maxSize = (Integer) supportedMaxSizeTable.get(fieldName);

                // use the defined max size if none (or 0) is stored yet
                if ((maxSize == null) || (maxSize.intValue() == 0)) {
                    maxSize = definedField.getMaxSize();
                }
                // add or update supported field max size
                supportedMaxSizeTable.put(fieldName, maxSize);

                Boolean maxValSize=(Boolean)supportedMaxOccTable.get(fieldName);
                // The first no-truncate flag seen for a name wins.
                if(maxValSize ==null){
                    supportedMaxOccTable.put(fieldName, definedField.getNoTruncate());
                }

                // store or update the staticTag occurrence value
                if (definedField.getMaxOccur() > 0) {
                    // With params, each param set keeps its own max occurrence. Without params a
                    // single value is kept, the last one seen.
                    if (staticTag.getParams().length != 0) {
                        SupportedField$FieldOccurrences occurrence = new SupportedField$FieldOccurrences(staticTag.getParams(), definedField.getMaxOccur());
                          Vector value = (Vector) fieldOccurrenceTable.get(fieldName);

                        if (value == null) {
                            value = new Vector();
                        }

                        value.addElement(occurrence);
                        fieldOccurrenceTable.put(fieldName, value);
                    } else {
                        supportedOccuranceErrorCodeTable.put(fieldName, definedField.getMaxOccur());
                    }
                }

            }
        }

        // build the SupportedField objects and finish the type checking

        // loop through all of the fields which are supported
        Enumeration supportedFieldsEnum = supportedFieldsTable.keys();

        while (supportedFieldsEnum.hasMoreElements()) {
            String currentFieldName = (String) supportedFieldsEnum.nextElement();
            SupportedField newSupportedField = new SupportedField();

            // set the name of this SupportedField object
            newSupportedField.setName(currentFieldName);

            // Get the params for the current field name
            Vector paramsVector = (Vector) supportedFieldsTable.get(currentFieldName);

            // if there are supported params for this field
            if (paramsVector != null) {
                Hashtable paramsLookupTable = new Hashtable();
                Enumeration paramsVectorEnum = paramsVector.elements();

                // loop through each param and build a hashtable with a unique key being the params string
                // and the value is the Array
                while (paramsVectorEnum.hasMoreElements()) {
                    StringBuilder value = new StringBuilder();
                    String[] tempStringArray = (String[]) paramsVectorEnum.nextElement();

                    // turn the Array back into a string
                    for (int i = 0; i < tempStringArray.length; i++) {
                        value.append(tempStringArray[i]);

                        if (i + 1 < tempStringArray.length) {
                            value.append(',');
                        }
                    }
                    // Param sets are deduplicated by their comma-joined text, so repeats from
                    // entries sharing a name appear once. The resulting order follows the
                    // Hashtable, not insertion order.
                    paramsLookupTable.put(value.toString(), tempStringArray);
                }

                // copy the hashtable to a vector and add it to the current SupportField object
                Vector tempParamsVector = new Vector();
                Enumeration paramsLookupTableEnum = paramsLookupTable.elements();

                // collect the params into a vector to add to the SupportedField object
                while (paramsLookupTableEnum.hasMoreElements()) {
                    tempParamsVector.addElement(paramsLookupTableEnum.nextElement());
                }

                // if there is at least one set of params in this vector add it to the SupportedField object
                if (tempParamsVector.size() > 0) {
                    newSupportedField.setParams(tempParamsVector);
                }
            }

            // Get the order information and add it to the current SupportedField object
            String elementOrders = (String) supportedOrdersTable.get(currentFieldName);

            if (elementOrders != null) {
                newSupportedField.setFieldOrder(elementOrders);
            }

            // Get the max size information and add it to the current SupportedField object
            Integer maxSize = (Integer) supportedMaxSizeTable.get(currentFieldName);

            if (maxSize != null && maxSize.intValue() != 0) {
                newSupportedField.setMaxSize(maxSize.intValue());
            }

            Boolean maxOcc = (Boolean) supportedMaxOccTable.get(currentFieldName);

            if (maxOcc != null) {
                newSupportedField.setNoTruncate(maxOcc.booleanValue());
            }

            // Get the max occurrence information and add it to the current SupportedField object
            Integer errorCodeInfo = (Integer) supportedOccuranceErrorCodeTable.get(currentFieldName);

            if (errorCodeInfo != null && errorCodeInfo.intValue() != 0) {
                newSupportedField.setMaxOccur(errorCodeInfo.intValue());
            }

            // Get the Occurance for this field, if it exists, and add it to the SupportedField object
            Vector occuranceVector = (Vector) fieldOccurrenceTable.get(currentFieldName);

            if (occuranceVector != null) {
                newSupportedField.setOccurrences(occuranceVector);
            }

            // add the new SupportedField object to the supportedFields vector
            supportedFields.addElement(newSupportedField);
        }

        return supportedFields;
    }

    /**
     * Loops through a vector of DatabaseSupportedField objects and returns the one with a matching ID or null if none exist
     * 
     * @param attributeVec - a vector of DatabaseSupportedField objects
     * @param ID - field id to look for
     * @return DatabaseSupportedField the object in the vector with the matching ID
     */
    private static DatabaseSupportedField findSupportedField(Vector attributeVec, int ID) {
        DatabaseSupportedField tempAttr = null;

        // Returns the first entry with the id.
        for (Enumeration e = attributeVec.elements(); e.hasMoreElements();) {
            tempAttr = (DatabaseSupportedField) e.nextElement();
            if (tempAttr.getFieldId() == ID) {
                return tempAttr;
            }
        }

        return null;
    }

    // decodes content
    @Override
    public final Vector<DatabaseField> decode(byte[] data) throws ContentCodecException {
        Vector records = new Vector();
        // convert into an iterable format
        BufferedReader reader = new BufferedReader(new StringReader(data));
        try {
            // read a logical line of data
            String currentLine = readLogicalLine(reader);

            while (currentLine != null) {
                // parse the extracted line
                VersitCodec$ParsedLine tokenValue = parseLine(currentLine);
                if (tokenValue == null) {
                    currentLine = readLogicalLine(reader);
                    continue;
                }
                try {
                    DatabaseField field;
                    // The photo-state marker line becomes a field with id -111 and an empty value
                    // instead of going through the tag table.
                    if (tokenValue.getName().toString().equals("X-F1-PHOTO-STATE") && tokenValue.getValue().toString().equals("UNCHANGED"))
                        field = new DatabaseFieldImpl(PHOTO_STATE_FIELD_ID, "");
                    else
                        field = parseField(tokenValue.getName(), tokenValue.getParams(), tokenValue.getValue(), tokenValue.getOptions());
                    // Lines that match no tag are dropped. A line with an unsupported encoding is
                    // skipped, while IO and argument errors, including bad numbers, abort the
                    // whole decode.
                    if (field != null) {
                        records.addElement(field);
                    }
                } catch (UnsupportedEncodingException uee) {
                }

                currentLine = readLogicalLine(reader);
            }
            return records;
        } catch (IOException ioe) {
            throw new ContentCodecException("failed to decode", ioe);
        } catch (IllegalArgumentException ile) {
            throw new ContentCodecException("failed to decode", ile);
        }
    }
    
    /**
     * Builds display strings describing the fields of the versit data, each prefixed with the given action.
     */
    @Override
    public final Vector parseStrings(String data, String action) throws ContentCodecException {

        // Builds one display string per recognised line, such as "<action> <name> <type> :
        // <value>", or "Deleted ..." when the value is empty. Lines parseField does not recognise
        // give nothing. Identical strings are added only once.
        Vector records = new Vector();
        // convert into an iterable format
        BufferedReader reader = new BufferedReader(new StringReader(data));
        try {
            // read a logical line of data
            String currentLine = readLogicalLine(reader);

            while (currentLine != null) {
                // parse the extracted line
                VersitCodec$ParsedLine tokenValue = parseLine(currentLine);
                try {
                    DatabaseField field;

                    // display text for this field, null if nothing should be shown
                    String fieldToInsert = null;
                	
                    if (tokenValue == null) {
                        currentLine = readLogicalLine(reader);
                        continue;
                    } else if (tokenValue.getName().toString().equals("X-F1-PHOTO-STATE") && tokenValue.getValue().toString().equals("UNCHANGED")) {
                        field = new DatabaseFieldImpl(PHOTO_STATE_FIELD_ID, "");
                    } else {
                        field = parseField(tokenValue.getName(), tokenValue.getParams(), tokenValue.getValue(), tokenValue.getOptions());
                    }
                    if (field != null) {
                        // Uses the raw value text, not the decoded field, so backslash and =XX
                        // escapes are shown as written.
                        String fieldValue = tokenValue.getValue().toString();
                        String fieldName = tokenValue.getName().toString();
                        String tempName = tokenValue.getParams().toString();
                        // Params print as "[A, B]". The brackets are removed and everything after
                        // the first character is lower-cased, so [HOME] gives "Home" and
                        // [X-F1-CELL] gives "X-f1-cell", which toLabel turns into "Cell".
                        String fieldType = tempName.substring(1, tempName.length() - 1);

                        if(fieldType.length() != 0) {
                            fieldType = fieldType.substring(0, 1) + fieldType.substring(1).toLowerCase();
                            if(fieldType.contains("X-f1-"))
                                fieldType = toLabel(fieldType);
                        }
                        // Semicolons between parts become spaces, or ", " for X-F1-GROUPS. An
                        // escaped ';' is replaced too, and its backslash remains.
                        if (fieldValue.length() != 0) {
                            if (fieldName.equals("X-F1-GROUPS")) // to display groups
                                fieldValue = fieldValue.replaceAll(";", ", ");
                            else
                                fieldValue = fieldValue.replaceAll(";", " ");
                        }
                        
                        //if the current field is a Name
                    	if (fieldName.equals("N")) {
                            // The result looks like "DISP_NAME Suf Pre First Middle Last", with
                            // the space coming from parseFieldName. The action is not included.
                            fieldToInsert = "DISP_NAME" + parseFieldName(tokenValue.getName(),
                                    tokenValue.getParams(), tokenValue.getValue(),
                                    tokenValue.getOptions()); 
                        } else if (fieldName.equals("X-f1-favorite")) {
                        	//Skip the favorite flag
                        } else if (fieldName.equals("URL")) {
                            if (fieldValue.length() != 0)
                                fieldToInsert = action + " " + fieldName + " " + fieldType + " : " + fieldValue;
                            else
                                fieldToInsert = "Deleted " + fieldName + " " + fieldType + " : ";
                        } else {
                            //Capitalize for Presentation
                            fieldName = fieldName.substring(0, 1) + fieldName.substring(1).toLowerCase();

                        	if (fieldName.equals("Tel")) {
                                if (fieldValue.length() != 0)
                                    fieldToInsert = action + " " + fieldType + " #: " + fieldValue;
                                else
                                    fieldToInsert = "Deleted " + fieldType + " #: ";
                            } else if (fieldName.equals("Org")) {
                                fieldName = "Organization";
                                if (fieldValue.length() != 0)
                                    fieldToInsert = action + " " + fieldName + " : " + fieldValue;
                                else
                                    fieldToInsert = "Deleted" + " " + fieldName + " : ";
                            } else if (fieldName.equals("Email")) {
                                //Capitalize field type if it contains a label
                            	if(fieldType.contains(", ")) {
                                    // Type text such as "Internet, x-f1-work" becomes "Internet
                                    // Work". Only the first two entries are used.
                                    String[] fT = fieldType.split(", ");
                                    if(fT[1].contains("x-f1-"))
                                        fT[1] = toLabel(fT[1]);
                                    else
                                        fT[1] = fT[1].substring(0, 1).toUpperCase() + fT[1].substring(1);
                                    fieldType = fT[0] + " " + fT[1];
                                }
                                if (fieldValue.length() != 0)
                                    fieldToInsert = action + " " + fieldName + " " + fieldType + " : " + fieldValue;
                                else
                                    fieldToInsert = "Deleted " + fieldName + " " + fieldType + " : ";
                            } else if (fieldName.equals("Adr")) {
                                // Address parts are joined in stored order and trimmed. If every
                                // part is empty the line is reported as deleted.
                                fieldToInsert = parseFieldName(tokenValue.getName(), tokenValue.getParams(), tokenValue.getValue(), tokenValue.getOptions());
                            	fieldToInsert = fieldToInsert.trim();
                                fieldName = "Address";
                                if (fieldToInsert.length() != 0)
                                    fieldToInsert = action + " " + fieldName + " " + fieldType + " : " + fieldToInsert;
                                else
                                    fieldToInsert = "Deleted " + fieldName + " " + fieldType + " : ";
                            } else if (fieldName.equals("Bday")){
                                //Rename
                                fieldName = "Birthday";
                                if (fieldValue.length() != 0) {
                                    // A yyyyMMdd value is shown as yyyy-MM-dd. If parsing fails,
                                    // formatDate returns null and the text ends in "null".
                                    fieldValue = formatDate(fieldValue);
                                    fieldToInsert = action + " " + fieldName + " : " + fieldValue;
                                } else
                                    fieldToInsert = "Deleted" + " " + fieldName + " : ";
                            } else if (fieldName.equals("X-f1-favorite") || fieldName.equals("Label")) {//Skip fields with this encoding... 
                        	} else if (fieldName.contains("X-f1-")) {
                            	
                                //Capture Label
                                fieldName = toLabel(fieldName);

                                //Format Anniversary Field
                                if (fieldName.equals("Anniversary")) {
                                    if (fieldValue.length() != 0) {
                                        fieldValue = formatDate(fieldValue); 
                                        fieldToInsert = action + " " + fieldName + " : " + fieldValue;
                                    } else
                                        fieldToInsert = "Deleted " + fieldName + " : ";
                                } else if (fieldName.equals("Chat")) {
                                    if (fieldValue.length() != 0)
                                        fieldToInsert = action + " " + fieldName + " " + fieldType + " : " + fieldValue;
                                    else
                                        fieldToInsert = "Deleted " + fieldName + " " + fieldType + " : ";
                                } else {
                                    if (fieldValue.length() != 0)
                                        fieldToInsert = action + " " + fieldName + " : " + fieldValue;
                                    else
                                        fieldToInsert = "Deleted " + fieldName + " : ";
                                }
                            } else if (fieldValue.length() != 0)
                                fieldToInsert = action + " " + fieldName + " : " + fieldValue;
                            else
                                fieldToInsert = "Deleted " + fieldName + " : ";   
                        }
                        
                    	if(fieldToInsert != null) {
                    		if(!records.contains(fieldToInsert)){
                    			records.add(fieldToInsert);
                    		}
                    	}
                    }
                } catch (UnsupportedEncodingException uee) {
                }
                currentLine = readLogicalLine(reader);
            }
            return records;
        } catch (IOException ioe) {
            throw new ContentCodecException("failed to decode", ioe);
        } catch (IllegalArgumentException ile) {
            throw new ContentCodecException("failed to decode", ile);
        }
    }  
    
    /**
     * Returns null when the text cannot be parsed. SimpleDateFormat is lenient by default, so
     * out-of-range digits roll over instead of failing.
     */
    private static String formatDate(String dateToFormat) {
        String dateFormatted = null;
        Date db = null;
        SimpleDateFormat dateParse = null;
        try {

            dateParse = new SimpleDateFormat("yyyyMMdd");
            db = dateParse.parse(dateToFormat);
            dateParse.applyPattern("yyyy-MM-dd");
            dateFormatted = dateParse.format(db);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateFormatted;
    }
    private static String toLabel(String place) {
    	// Returns only the third '-'-separated part, with its first letter upper-cased:
    	// "X-f1-cell" gives "Cell". Needs at least three parts, or the array index fails.
    	String[] temp = place.split("-");
		temp[2] = temp[2].substring(0, 1).toUpperCase() + temp[2].substring(1);
		place = temp[2];
		return place;
    }
    /**
     * refCounts exists only during an encode call, so REF2 counting starts fresh each time. Bytes
     * use the platform default charset; escaped values are pure ASCII.
     */
    @Override
    public byte[] encode(Vector records) {
        // clear out the ref map before encoding
        refCounts = new Hashtable();
        String encoded_string = encodeFields(records);

        // clear out the reference object
        refCounts = null;

        return encoded_string.getBytes();
    }

    @Override
    public byte[] encodeLimited(Vector records, int encodeFields) {
        refCounts = new Hashtable();
        String encodeString = encodeFieldsWithPhoto(records, encodeFields);

        // clear out the reference object
        refCounts = null;

        return encodeString.getBytes();
    }

    /**
     * Any call, whatever the number, turns on UTC parsing of date-time values. Nothing here turns
     * it off again.
     */
    @Override
    public final void setVersion(int major) {
        // the version value itself is not used
        flags |= FLAG_UTC_DATES;
    }
}
