package com.minonia.vox.android.coreservicestransfer.sync.client.pim;

import android.util.Base64;

import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.SyncException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Text codec of vObjects (vCard 2.1 style): encode writes the item's fields between the header
 * and the footer, one property line each ("TEL;HOME;VOICE:123"); encodeTo parses such text back
 * onto the item. Subclasses read and write the item through the accessors below; the field table
 * (getFields) names the properties and their attributes. Field types: 1 binary, 2 int, 3 date,
 * 4 text, 5 list of components separated by ';', 6 boolean.
 */
public abstract class BVObjectEncoder {

	protected static final int TYPE_BINARY = 1;
	protected static final int TYPE_INT = 2;
	protected static final int TYPE_DATE = 3;
	protected static final int TYPE_STRING = 4;
	protected static final int TYPE_STRING_ARRAY = 5;
	protected static final int TYPE_BOOLEAN = 6;

	private static final String CRLF = "\r\n";

	/**
	 * Built by getFields; null until then.
	 */
	protected BFields fields;
	protected Map<String, String> supportedTypes;
	/**
	 * Charset of text values that are not plain ASCII; it is named in their CHARSET parameter.
	 */
	protected String charset = "UTF-8";
	/**
	 * When set, a PREF type anywhere in the types of a property marks it preferred.
	 */
	protected boolean allowPreferred = true;
	/**
	 * When set, every PHOTO is written and read with the attributes of index 1.
	 */
	protected boolean photoAttributeOverride;

	private final String header;
	private final String footer;
	private final BQPEncoder qpDecoder = new BQPEncoder();

	/**
	 * @param header the text before the fields, e.g. "BEGIN:VCARD\r\nVERSION:2.1\r\n"
	 * @param footer the text after them, e.g. "END:VCARD\r\n"
	 * @param params the connector configuration
	 */
	public BVObjectEncoder(String header, String footer, Map<String, String> params) {
		this.header = header;
		this.footer = footer;
		this.supportedTypes = params;
	}

	public abstract BFields getFields();

	/** Ids of the fields the item holds. */
	protected abstract int[] getFieldIds();

	protected abstract void removeField(int fieldId);

	public abstract int getFieldType(int fieldId);

	protected abstract int getValueCount(int fieldId);

	/** The int value of a field, or the attribute id of its value at index. */
	protected abstract int getIntValue(int fieldId, int index);

	protected abstract byte[] getBinaryValue(int fieldId, int index);

	protected abstract int getItemCount(int fieldId, int index);

	protected abstract long getDateValue(int fieldId, int index);

	protected abstract String getStringValue(int fieldId, int index);

	protected abstract boolean isFieldSupported(int fieldId);

	public abstract int getFieldCapacity(int fieldId);

	protected abstract int getFieldAttribute(int fieldId, int index);

	public abstract int getFieldMaxValues(int fieldId);

	protected abstract String[] getStringValues(int fieldId, int index);

	protected abstract String getFieldAsString(int fieldId, int index);

	protected abstract void setParsedValue(int fieldId, int attributes, String value);

	protected abstract void setDateValue(int fieldId, int attributes, String value);

	protected abstract void setStringValue(int fieldId, int attributes, String value);

	protected abstract void setStringValues(int fieldId, int attributes, String[] values);

	protected abstract void setBooleanValue(int fieldId, int attributes, String value);

	protected abstract void setBinaryValue(int fieldId, int attributes, byte[] value);

	protected abstract String formatDate(long date);

	/**
	 * Text of a value that the subclass builds itself, or null to write the stored value.
	 */
	protected String getClassValue(int fieldType, int fieldId, int index) throws SyncException {
		return null;
	}

	/**
	 * Called after the values of a field are written, to add what the field implies.
	 */
	protected void writeFieldData(int[] fieldIds, OutputStream out, int fieldId) throws SyncException {
	}

	/**
	 * True for fields whose components are all written, empty ones included (N, ADR).
	 */
	protected boolean hasAdditionalField(int fieldId) {
		return false;
	}

	/**
	 * Whether a value of the field with these attributes is supported.
	 */
	public boolean isValueSet(int fieldId, int attributes) {
		return getFields() != null && fields.isSupported(fieldId, attributes);
	}

	protected String buildAttributesName(int fieldId, int attributes) {
		return getFields() == null ? null : fields.getAttributesName(fieldId, attributes);
	}

	protected int parseAttributesId(String fieldName, String attributesName) {
		return getFields() == null ? -1 : fields.getAttributesId(fieldName, attributesName);
	}

	public final String getFieldName(int fieldId) {
		return getFields() == null ? null : fields.getFieldName(fieldId);
	}

	/**
	 * Escapes the separators of vObject text: backslash and ';'.
	 */
	public final String encodeText(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("\\", "\\\\").replace(";", "\\;");
	}

	/**
	 * Writes the item.
	 */
	public final byte[] encode() throws SyncException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(header.getBytes("US-ASCII"));
			int[] ids = getFieldIds();
			if (ids != null) {
				for (int fieldId : ids) {
					if (getFieldName(fieldId) != null) {
						writeValues(out, fieldId);
						writeFieldData(ids, out, fieldId);
					}
				}
			}
			out.write(footer.getBytes("US-ASCII"));
		} catch (IOException e) {
			throw new SyncException(SyncException.BAD_FORMAT, e.getMessage());
		}
		return out.toByteArray();
	}

	private void writeValues(OutputStream out, int fieldId) throws SyncException {
		int type = getFieldType(fieldId);
		int count = getValueCount(fieldId);
		for (int index = 0; index < count; index++) {
			int attributes = 0;
			String attributesName = null;
			if (fields.hasAttributes(fieldId)) {
				attributes = getIntValue(fieldId, index);
				if (!isValueSet(fieldId, attributes)) {
					continue;
				}
				attributesName = buildAttributesName(fieldId, attributes);
			}
			String value = getClassValue(type, fieldId, index);
			byte[] binary = null;
			if (value == null) {
				switch (type) {
				case TYPE_BINARY:
					binary = getBinaryValue(fieldId, index);
					break;
				case TYPE_INT:
					value = String.valueOf(getIntValue(fieldId, index));
					break;
				case TYPE_DATE:
					long date = getDateValue(fieldId, index);
					value = date == 0 ? null : formatDate(date);
					break;
				case TYPE_STRING_ARRAY:
					value = joinComponents(getStringValues(fieldId, index), hasAdditionalField(fieldId));
					break;
				case TYPE_BOOLEAN:
					value = getFieldAsString(fieldId, index);
					break;
				default:
					value = encodeText(getStringValue(fieldId, index));
					break;
				}
			}
			if ((value != null && value.length() > 0) || (binary != null && binary.length > 0)) {
				writeField(out, fieldId, attributes, value, attributesName, binary);
			}
		}
	}

	private String joinComponents(String[] values, boolean all) {
		if (values == null) {
			return null;
		}
		int last = values.length - 1;
		while (!all && last >= 0 && (values[last] == null || values[last].length() == 0)) {
			last--;
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; i <= last; i++) {
			if (i > 0) {
				text.append(';');
			}
			if (values[i] != null) {
				text.append(encodeText(values[i]));
			}
		}
		return text.toString().replace(";", "").length() == 0 ? null : text.toString();
	}

	/**
	 * Writes one property line. Binary values go out in BASE64; text that is not plain printable
	 * ASCII goes out QUOTED-PRINTABLE in the encoder's charset.
	 */
	protected final void writeField(OutputStream out, int fieldId, int attributes, String value,
			String attributesName, byte[] binary) throws SyncException {
		StringBuilder line = new StringBuilder(getFieldName(fieldId));
		if (attributesName == null && attributes != 0) {
			attributesName = buildAttributesName(fieldId, attributes);
		}
		if (attributesName != null) {
			for (String type : attributesName.split(",")) {
				line.append(';').append(type);
			}
		}
		try {
			if (binary != null) {
				line.append(";ENCODING=BASE64:").append(Base64.encodeToString(binary, Base64.NO_WRAP)).append(CRLF);
			} else if (isPlainAscii(value)) {
				line.append(':').append(value);
			} else {
				line.append(";ENCODING=QUOTED-PRINTABLE;CHARSET=").append(charset).append(':');
				for (byte b : value.getBytes(charset)) {
					int c = b & 0xFF;
					if (c >= 32 && c < 127 && c != '=') {
						line.append((char) c);
					} else {
						line.append('=').append(String.format(Locale.US, "%02X", c));
					}
				}
			}
			line.append(CRLF);
			out.write(line.toString().getBytes("US-ASCII"));
		} catch (IOException e) {
			throw new SyncException(SyncException.BAD_FORMAT, e.getMessage());
		}
	}

	private static boolean isPlainAscii(String value) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 32 || c >= 127) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Parses the vObject in buffer onto the item. Unless append is set, the item's fields are
	 * cleared first. Properties that the field table does not know, or whose attributes it does
	 * not support, are skipped.
	 *
	 * @return the number of values set
	 * @throws SyncException ITEM_PARSING_ERROR when the text is not a vObject framed by the header
	 *             and footer, or a line is not "name[;params]:value"
	 */
	public final int encodeTo(boolean append, byte[] buffer) throws SyncException {
		if (buffer == null) {
			throw new SyncException(SyncException.ITEM_PARSING_ERROR, "no data");
		}
		List<String> lines = unfold(new String(buffer, java.nio.charset.StandardCharsets.ISO_8859_1));
		String begin = firstLine(header);
		String end = firstLine(footer);
		int first = lines.indexOf(begin);
		int last = lines.lastIndexOf(end);
		if (first < 0 || last < first) {
			throw new SyncException(SyncException.ITEM_PARSING_ERROR, "not a " + begin + " object");
		}
		if (getFields() == null) {
			throw new SyncException(SyncException.ITEM_PARSING_ERROR, "no field table");
		}
		if (!append) {
			int[] ids = getFieldIds();
			if (ids != null) {
				for (int id : ids) {
					removeField(id);
				}
			}
		}
		int count = 0;
		for (int i = first + 1; i < last; i++) {
			if (parseLine(lines.get(i))) {
				count++;
			}
		}
		return count;
	}

	private static String firstLine(String text) {
		int eol = text.indexOf('\r');
		return (eol < 0 ? text : text.substring(0, eol)).trim().toUpperCase(Locale.US);
	}

	/**
	 * Splits text into logical lines: a line starting with a space or tab continues the one
	 * before, and a quoted-printable line ending in '=' continues on the next. Lines outside a
	 * value are upper-cased when they are the framing lines, so they can be found.
	 */
	private static List<String> unfold(String text) {
		List<String> lines = new ArrayList<String>();
		StringBuilder current = null;
		for (String raw : text.split("\r\n|\n|\r", -1)) {
			if (current != null && raw.length() > 0 && (raw.charAt(0) == ' ' || raw.charAt(0) == '\t')) {
				current.append(raw.substring(1));
				continue;
			}
			if (current != null && current.length() > 0 && current.charAt(current.length() - 1) == '='
					&& current.toString().toUpperCase(Locale.US).contains("QUOTED-PRINTABLE")) {
				current.setLength(current.length() - 1);
				current.append(raw);
				continue;
			}
			if (current != null) {
				lines.add(framing(current.toString()));
			}
			current = new StringBuilder(raw);
		}
		if (current != null && current.length() > 0) {
			lines.add(framing(current.toString()));
		}
		return lines;
	}

	private static String framing(String line) {
		String upper = line.trim().toUpperCase(Locale.US);
		return upper.startsWith("BEGIN:") || upper.startsWith("END:") ? upper : line;
	}

	/**
	 * @return true when a value was set
	 */
	private boolean parseLine(String line) throws SyncException {
		if (line.trim().length() == 0) {
			return false;
		}
		int colon = line.indexOf(':');
		if (colon <= 0) {
			throw new SyncException(SyncException.ITEM_PARSING_ERROR, "bad line: " + line);
		}
		String[] params = line.substring(0, colon).split(";");
		String name = params[0].trim();
		int dot = name.indexOf('.');
		if (dot >= 0) {
			name = name.substring(dot + 1);
		}
		int fieldId = fields.getFieldId(name);
		if (fieldId < 0 || name.equalsIgnoreCase("VERSION")) {
			return false;
		}
		String encoding = null;
		String valueCharset = charset;
		StringBuilder types = new StringBuilder();
		for (int i = 1; i < params.length; i++) {
			String param = params[i].trim();
			int eq = param.indexOf('=');
			String key = eq < 0 ? "TYPE" : param.substring(0, eq).trim().toUpperCase(Locale.US);
			String value = eq < 0 ? param : param.substring(eq + 1).trim();
			if (key.equals("ENCODING")) {
				encoding = value.toUpperCase(Locale.US);
			} else if (key.equals("CHARSET")) {
				valueCharset = value;
			} else if (key.equals("TYPE")) {
				if (types.length() > 0) {
					types.append(',');
				}
				types.append(value.toUpperCase(Locale.US));
			}
		}
		byte[] raw = line.substring(colon + 1).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		int type = getFieldType(fieldId);
		if (type == TYPE_BINARY || "BASE64".equals(encoding) || "B".equals(encoding)) {
			raw = decodeBase64(raw);
		} else if ("QUOTED-PRINTABLE".equals(encoding) || "QP".equals(encoding)) {
			raw = qpDecoder.encode(raw, 0, raw.length);
			if (raw == null) {
				return false;
			}
		}
		int attributes = 0;
		if (fields.hasAttributes(fieldId)) {
			attributes = parseAttributesId(name, types.length() == 0 ? null : types.toString());
			if (attributes < 0) {
				attributes = 0;
			}
		}
		if (!isValueSet(fieldId, attributes)) {
			return false;
		}
		if (type == TYPE_BINARY) {
			setBinaryValue(fieldId, attributes, raw);
			return true;
		}
		String value;
		try {
			value = new String(raw, valueCharset);
		} catch (UnsupportedEncodingException e) {
			throw new SyncException(SyncException.ITEM_PARSING_ERROR, "charset " + valueCharset);
		}
		switch (type) {
		case TYPE_INT:
			setParsedValue(fieldId, attributes, value.trim());
			break;
		case TYPE_DATE:
			setDateValue(fieldId, attributes, value.trim());
			break;
		case TYPE_STRING_ARRAY:
			setStringValues(fieldId, attributes, splitComponents(value));
			break;
		case TYPE_BOOLEAN:
			setBooleanValue(fieldId, attributes, value.trim());
			break;
		default:
			setStringValue(fieldId, attributes, decodeText(value));
			break;
		}
		return true;
	}

	private byte[] decodeBase64(byte[] raw) throws SyncException {
		try {
			return Base64.decode(raw, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new SyncException(SyncException.ITEM_PARSING_ERROR, "bad BASE64 value");
		}
	}

	/**
	 * Splits at each ';' not escaped by a backslash; empty components give null.
	 */
	private static String[] splitComponents(String value) {
		List<String> parts = new ArrayList<String>();
		BStringTokenizer tokenizer = new BStringTokenizer(value, ";", true);
		while (tokenizer.hasMoreElements()) {
			String part = (String) tokenizer.nextElement();
			parts.add(part == null ? null : decodeText(part));
		}
		if (parts.isEmpty()) {
			parts.add(decodeText(value));
		}
		return parts.toArray(new String[parts.size()]);
	}

	private static String decodeText(String text) {
		StringBuilder result = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				char next = text.charAt(++i);
				result.append(next == 'n' || next == 'N' ? '\n' : next);
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}
}
