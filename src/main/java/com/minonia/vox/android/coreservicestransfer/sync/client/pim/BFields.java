package com.minonia.vox.android.coreservicestransfer.sync.client.pim;

import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.IFields;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMList;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Field table of a vObject encoder: each field id has its property name, its components, its
 * attribute ids with their names (e.g. 8 = "HOME,VOICE") and whether it takes the PREF flag. load
 * marks the fields that the PIM list supports.
 */
public class BFields implements IFields {

	private static class TField {
		final int id;
		final String name;
		String[] components;
		boolean preferred;
		boolean supported;
		final LinkedHashMap<Integer, String> attributes = new LinkedHashMap<Integer, String>();

		TField(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	private final PIMList pimList;
	private final Map<Integer, TField> byId = new LinkedHashMap<Integer, TField>();
	private final Map<String, TField> byName = new LinkedHashMap<String, TField>();
	private String objectId;
	private boolean loaded;

	/**
	 * @param pimList the list whose supported fields load reads; may be null, then every defined
	 *            field is supported
	 * @param supportedTypes the connector configuration of the encoder
	 */
	public BFields(PIMList pimList, Map<String, String> supportedTypes) {
		this.pimList = pimList;
	}

	public final void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	/**
	 * Defines a field. A second definition of the same id replaces the first.
	 */
	public final void addField(int id, String name) {
		TField field = new TField(id, name);
		byId.put(id, field);
		byName.put(name.toUpperCase(Locale.US), field);
	}

	public final void addAttributes(int id, int attributes, String name) {
		TField field = byId.get(id);
		if (field != null) {
			field.attributes.put(attributes, name);
		}
	}

	public final void setComponents(int id, String[] components) {
		TField field = byId.get(id);
		if (field != null) {
			field.components = components;
		}
	}

	public final void setPreferred(int id, boolean preferred) {
		TField field = byId.get(id);
		if (field != null) {
			field.preferred = preferred;
		}
	}

	/**
	 * Marks each defined field supported when the PIM list supports it. Fails when none is.
	 */
	public final void load() {
		loaded = false;
		for (TField field : byId.values()) {
			field.supported = pimList == null || pimList.isFieldSupported(field.id);
			loaded |= field.supported;
		}
	}

	public final boolean isLoadSuccessfully() {
		return loaded;
	}

	/**
	 * Property name of a field, or null for a field that is not defined.
	 */
	public final String getFieldName(int id) {
		TField field = byId.get(id);
		return field == null ? null : field.name;
	}

	/**
	 * Field id of a property name (any case), or -1.
	 */
	public final int getFieldId(String name) {
		TField field = name == null ? null : byName.get(name.toUpperCase(Locale.US));
		return field == null ? -1 : field.id;
	}

	public final boolean hasPreferred(int id, int attributes) {
		TField field = byId.get(id);
		return field != null && field.preferred;
	}

	/**
	 * Name of an attribute id of a field, e.g. "HOME,VOICE", or null.
	 */
	public final String getAttributesName(int id, int attributes) {
		TField field = byId.get(id);
		return field == null ? null : field.attributes.get(attributes);
	}

	/**
	 * Attribute id whose name holds the same comma-separated types as attributesName, in any order
	 * and case. A field without attributes, or no name, gives 0; an unknown name gives -1.
	 */
	public final int getAttributesId(String fieldName, String attributesName) {
		TField field = fieldName == null ? null : byName.get(fieldName.toUpperCase(Locale.US));
		if (field == null) {
			return -1;
		}
		if (field.attributes.isEmpty() || attributesName == null || attributesName.length() == 0) {
			return 0;
		}
		Set<String> wanted = typeSet(attributesName);
		for (Map.Entry<Integer, String> entry : field.attributes.entrySet()) {
			if (typeSet(entry.getValue()).equals(wanted)) {
				return entry.getKey();
			}
		}
		return -1;
	}

	private static Set<String> typeSet(String names) {
		return new HashSet<String>(Arrays.asList(names.toUpperCase(Locale.US).split(",")));
	}

	/**
	 * A field is supported when it is defined and loaded as supported; attributes other than 0
	 * must be among its attribute ids, the PREF bit (0x80) aside.
	 */
	@Override
	public final boolean isSupported(int id, int attributes) {
		TField field = byId.get(id);
		if (field == null || !field.supported) {
			return false;
		}
		return attributes == 0 || field.attributes.isEmpty()
				|| field.attributes.containsKey(attributes) || field.attributes.containsKey(attributes & ~0x80);
	}

	@Override
	public final boolean[] getSupportedComponents(int id) {
		TField field = byId.get(id);
		if (field == null || field.components == null) {
			return null;
		}
		boolean[] result = new boolean[field.components.length];
		Arrays.fill(result, field.supported);
		return result;
	}

	@Override
	public final boolean hasAttributes(int id) {
		TField field = byId.get(id);
		return field != null && !field.attributes.isEmpty();
	}
}
