/*
 * Adapts a PIMItem to the value getters and setters of BVObjectEncoder. encodeItem and
 * encodeItemTo store the item, pass it to additionalPIM when one is set, and then call the
 * inherited encode or encodeTo. Getters read from the item, and setters write parsed text back
 * into it. Field ids of 5000 or more go to additionalPIM when it is non-null; all other ids go to
 * the item or to pimList. The item and additionalPIM are shared state that every accessor reads,
 * so the item must be assigned before any setter runs.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.pim;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.sync.client.devices.DeviceFactory;
import com.minonia.vox.android.coreservicestransfer.sync.client.devices.android.AndroidDevice;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.SyncException;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.FieldFullException;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMItem;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMList;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.UnsupportedFieldException;
import com.minonia.vox.android.coreservicestransfer.tools.BUtils;

import java.io.OutputStream;
import java.util.Date;
import java.util.Map;

public abstract class BPimObjectEncoder extends BVObjectEncoder {

	/**
	 * Assigned only by encodeItem and encodeItemTo. The getters return 0, null or false while it
	 * is null, but the setters use it directly.
	 */
	protected PIMItem item = null;
	/**
	 * Field id whose int values are read and written as the words PRIVATE, PUBLIC and CONFIDENTIAL
	 * instead of as numbers.
	 */
	protected int classFieldId;
	protected int privateValue;
	protected int publicValue;
	protected int confidentialValue;
	protected PIMList pimList;
	/**
	 * When non-null, it serves every field id of 5000 or more in place of the item. Nothing in
	 * this class assigns it.
	 */
	protected ListIAdditionalPIM additionalPIM = null;

	/**
	 * The trailing && false makes this false whatever CoreConfig holds, so every debug branch
	 * below is skipped.
	 */
	private static boolean debugLogging = CoreConfig.enabledByDefault && false;

	public BPimObjectEncoder(final PIMList pimList, final String enc,
			final String charSet, final int version, final int type,
			int options, final int serviceType,
			final Map<String, String> params) {
		super(enc, charSet, params);
		this.pimList = pimList;
		// All three class values start at 0, so until they are changed getClassValue can only
		// answer PRIVATE.
		classFieldId = 0;
		privateValue = 0;
		publicValue = 0;
		confidentialValue = 0;
	}

	protected abstract String getObjectId();

	@Override
	protected String getClassValue(final int fieldId, final int fieldDesc,
			final int valuesCount) throws SyncException {
		String retVal = null;
		// Returns the first of PRIVATE, PUBLIC and CONFIDENTIAL whose value matches the item's
		// class field, or null if none matches or there is no item.
		if (fieldDesc == classFieldId) {
			if (item != null) {
				// Only the value at index 0 is checked, and valuesCount is not used. The checks
				// run in order, so when the values are equal the first wins: with privateValue and
				// publicValue both 0, a class value of 0 gives PRIVATE.
				final int classValue = item.getIntFieldAt(classFieldId, 0);
				if (classValue == privateValue) {
					retVal = "PRIVATE";
				} else if (classValue == publicValue) {
					retVal = "PUBLIC";
				} else if (classValue == confidentialValue) {
					retVal = "CONFIDENTIAL";
				}
			}
		} else {
			retVal = super.getClassValue(fieldId, fieldDesc, valuesCount);
		}
		return retVal;
	}

	@Override
	public final BFields getFields() {
		// Built once and then reused. additionalPIM must be assigned before the first call, or its
		// fields are never added.
		if (fields == null) {
			fields = new BFields(pimList, supportedTypes);
			fields.setObjectId(getObjectId());
			DeviceFactory.getInstance();
			AndroidDevice.defineFields(fields, 5);
			if (additionalPIM != null) {
				additionalPIM.initFields(fields);
			}
		}
		return fields;
	}

	@Override
	protected final int[] getFieldIds() {
		int[] fieldIds = null;
		// With no item the result is null rather than an empty array.
		if (item != null) {
			fieldIds = item.getFieldIds();

			if (!(null == additionalPIM)) {
				int nb = additionalPIM.getSupportedFieldsCount();

				if (nb > 0) {
					// tmp holds the item's ids followed by nb free slots. getFieldPosition fills
					// from index fieldIds.length, and its result is used as the count of filled
					// entries. Example: with 10 item ids and nb 3, a result of 12 gives a 12-entry
					// array, and a result of 13 keeps tmp as it is.
					int[] tmp = new int[fieldIds.length + nb];

					System.arraycopy(fieldIds, 0, tmp, 0, fieldIds.length);
					int idx = additionalPIM.getFieldPosition(tmp,
							fieldIds.length);

					if (idx < tmp.length) {
						fieldIds = new int[idx];
						for (int i = 0; i < fieldIds.length; i++) {
							fieldIds[i] = tmp[i];
						}
					} else {
						fieldIds = tmp;
					}
				}

			}
		}
		return fieldIds;
	}

	@Override
	protected final void removeField(final int fieldDesc) {
		if (item != null) {
			try {
				// The int stored under fieldDesc is used as the number of removeField calls. A
				// failure in one call is logged and the loop goes on; the outer catch covers a
				// failure while reading the count.
				int nbFields = item.getIntField(fieldDesc);
				for (int i = 0; nbFields > i; i++) {
					try {
						item.removeField(fieldDesc);
					} catch (Exception ex) {
						android.util.Log.e(CoreConfig.logTag,
								"SYNC - Exception while removing field : "
										+ pimList.getName(), ex);
					}
				}
			} catch (final Exception ex) {
				android.util.Log.e(CoreConfig.logTag,
						"SYNC - Exception while removing field", ex);
			}
		}
	}

	@Override
	public int getFieldType(int fieldId) {
		int fieldType = 0;
		int dataType;
		// Extended ids take their data type from additionalPIM; every other id takes it from
		// pimList.getFieldLimit.
		if ((null != additionalPIM) && (fieldId >= 5000)) {
			dataType = additionalPIM.getFieldDataType(fieldId);
		} else {
			dataType = pimList.getFieldLimit(fieldId);
		}
		// map the PIM data type to the encoder field type
		switch (dataType) {
		// Example: data type 2 maps to field type 3. A data type outside 0 to 5 leaves the field
		// type at 0.
		case 0:
			fieldType = 1;
			break;
		case 1:
			fieldType = 6;
			break;
		case 2:
			fieldType = 3;
			break;
		case 3:
			fieldType = 2;
			break;
		case 4:
			fieldType = 4;
			break;
		case 5:
			fieldType = 5;
			break;
		}
		return fieldType;
	}

	@Override
	protected final int getValueCount(final int fieldDesc) {
		// Without an item every field reports zero values, including extended ids.
		if (item == null) {
			return 0;
		}
		if (additionalPIM != null) {
			if (fieldDesc >= 5000) {
				return additionalPIM.getValuesCount(fieldDesc);
			} else {
				return item.getIntField(fieldDesc);
			}
		} else {
			return item.getIntField(fieldDesc);
		}
	}

	@Override
	protected int getIntValue(final int fieldDesc, final int idx) {
		if (item == null) {
			return 0;
		} else {
			if (additionalPIM != null) {
				if (fieldDesc >= 5000) {
					// For extended ids the int value comes from additionalPIM.getAttributes, not
					// from the item.
					return additionalPIM.getAttributes(fieldDesc, idx);
				} else {
					final int arrayMatch = item.getIntFieldAt(fieldDesc, idx);
					return arrayMatch;
				}
			} else {
				final int arrayMatch = item.getIntFieldAt(fieldDesc, idx);
				return arrayMatch;
			}
		}
	}

	@Override
	protected final byte[] getBinaryValue(final int fieldDesc, final int idx) {
		if (item == null) {
			return null;
		} else {
			// idx is not used, so the whole binary field is returned whatever index is asked for.
			return item.getBinaryField(fieldDesc);
		}
	}

	@Override
	protected final int getItemCount(final int fieldDesc, final int fieldIndex) {
		// Both arguments are ignored; the result is the item's total field count, or 0 without an
		// item.
		return (item == null) ? 0 : item.getFieldCount();
	}

	@Override
	protected final long getDateValue(final int fieldDesc, final int valueIndex) {
		long res = 0;
		if (item == null) {
			return res;
		} else {
			if (additionalPIM != null) {
				if (fieldDesc >= 5000) {
					res = additionalPIM.getDate(fieldDesc, valueIndex);
				} else {
					// Item dates are read by field id alone, so valueIndex only matters for
					// extended ids.
					res = item.getLongField(fieldDesc);
				}
			} else {
				res = item.getLongField(fieldDesc);
			}
		}
		if (debugLogging) {
			android.util.Log.d(CoreConfig.logTag,
					"SYNC - the field " + fieldDesc + " returns the date "
							+ res);
		}
		return res;
	}

	@Override
	protected final String getStringValue(final int fieldDesc, final int fieldIndex) {
		String res = null;
		if (item == null) {
			return res;
		} else {
			if ((additionalPIM != null) && (fieldDesc >= 5000)) {
					res = additionalPIM.getString(fieldDesc, fieldIndex);
			} else {
				res = item.getStringField(fieldDesc, fieldIndex);
			}

		}
		return res;
	}

	@Override
	protected final boolean isFieldSupported(final int fieldDesc) {
		// Without a list every field is reported as unsupported.
		return (pimList == null) ? false : pimList.isWritable(fieldDesc);
	}

	@Override
	public final int getFieldCapacity(final int fieldId) {
		// Returns -1 without a list; otherwise the count is computed against the lazily built
		// fields.
		return (pimList == null) ? -1 : pimList.getItemCountFor(fieldId,
				getFields());
	}

	@Override
	protected final int getFieldAttribute(final int fieldId, final int index) {
		return (pimList == null) ? -1 : pimList.countItems(fieldId, index,
				getFields());
	}

	@Override
	public final int getFieldMaxValues(final int fieldId) {
		// Returns -1 without a list.
		return (pimList == null) ? -1 : pimList.getFieldState(fieldId);
	}

	@Override
	protected final String[] getStringValues(final int fieldDesc,
			final int fieldIndex) {
		String[] res = null;
		if (item == null) {
			return res;
		} else {
			if (additionalPIM != null) {
				if (fieldDesc >= 5000) {
					return additionalPIM.getStringArray(fieldDesc, fieldIndex);
				} else {
					res = item.getStringArrayField(fieldDesc, fieldIndex);
				}
			} else {
				res = item.getStringArrayField(fieldDesc, fieldIndex);
			}
		}
		return res;
	}

	@Override
	protected final String getFieldAsString(final int fieldDesc,
			final int fieldIndex) {
		String res = null;
		if (item == null) {
			return res;
		} else {
			// The text is "true" or "false", reporting whether the field is present, not its
			// value.
			boolean r = item.hasField(fieldDesc);
			res = String.valueOf(r);
		}
		return res;
	}

	@Override
	protected final void setParsedValue(final int fieldDesc, final int idx,
			final String val) {
		if (fieldDesc == classFieldId) {
			// An empty value leaves the class field unchanged. Otherwise the trimmed word is
			// matched without regard to case, and an unknown word is dropped.
			if (val == null || val.length() == 0) {
				return;
			}

			try {
				if ("PRIVATE".equalsIgnoreCase(val.trim())) {
					item.setIntField(classFieldId, idx, privateValue);
				} else if ("PUBLIC".equalsIgnoreCase(val.trim())) {
					item.setIntField(classFieldId, idx, publicValue);
				} else if ("CONFIDENTIAL".equalsIgnoreCase(val.trim())) {
					item.setIntField(classFieldId, idx, confidentialValue);
				} else {
					if (debugLogging) {
						android.util.Log
								.d(CoreConfig.logTag,
										"SYNC - The value "
												+ val
												+ " is not a valid value for the CLASS field");
					}
				}
			} catch (final FieldFullException ex) {
				android.util.Log.e(CoreConfig.logTag,
						"SYNC - Max nb of values reached for field " + classFieldId
								+ " attributes " + idx, ex);
			}

		} else {
			// Any other field treats the text as a decimal int, so non-numeric text makes
			// Integer.parseInt throw NumberFormatException out of this method.
			if (val == null || val.length() == 0) {
				return;
			}
			final int intValue = Integer.parseInt(val);
			try {
				item.setIntField(fieldDesc, idx, intValue);
			} catch (final FieldFullException ex) {
				android.util.Log.e(CoreConfig.logTag, "", ex);
			}
		}
	}

	/**
	 * Not final, so a subclass can parse dates per field; this version ignores fieldDesc.
	 */
	protected Date parseDate(String val, int fieldDesc) {
		return BUtils.parseDate(val, false, false);

	}

	@Override
	protected final void setDateValue(final int fieldDesc, final int idx,
			final String val) {
		// An empty string leaves the date unchanged.
		if (val == null || val.length() == 0) {
			return;
		}

		// parseDate must return a date for any non-empty text that reaches this line, because
		// getTime is called on its result straight away.
		long valToSet = (parseDate(val, fieldDesc)).getTime();

		try {
			if ((additionalPIM != null) && (fieldDesc >= 5000)) {
					additionalPIM.setDate(fieldDesc, 0, idx, valToSet);
			} else {
				item.setLongField(fieldDesc, idx, valToSet);
			}

			if (debugLogging) {
				android.util.Log.d(CoreConfig.logTag, "SYNC - date of field "
						+ fieldDesc + "/" + getFieldName(fieldDesc) + " set to "
						+ valToSet);
			}
		} catch (final FieldFullException ex) {
			android.util.Log.e(CoreConfig.logTag, "", ex);
		} catch (final IllegalArgumentException ex) {
			android.util.Log.e(CoreConfig.logTag, "", ex);
		} catch (final UnsupportedFieldException ex) {
			android.util.Log.e(CoreConfig.logTag, "", ex);
		}
	}

	@Override
	protected final void setStringValue(final int fieldDesc, final int idx,
			final String val) {
		// Extended ids go to additionalPIM with no exception handling, and a null val is passed on
		// instead of being skipped.
		if (!(null == additionalPIM) && (fieldDesc >= 5000)) {
			additionalPIM.setString(fieldDesc, 0, idx, val);
		} else{


		// When the field is full, setStringFieldValue is tried as a second way to store the text,
		// and the full-field error is logged either way.
		try {
			item.setStringField(fieldDesc,idx, val);
		} catch (final FieldFullException ex) {
			try {
				item.setStringFieldValue(fieldDesc, idx, val);
			}catch(Exception ffex){
				android.util.Log.e(CoreConfig.logTag, "SYNC - " + "encoder.pim.BPimObjectEncoder.java" + ".setString --> setString() failed with Excn: ", ex);
			}
			android.util.Log
					.e(CoreConfig.logTag,
							"SYNC - Max nb of values reached for field " + fieldDesc
									+ " attributes " + idx, ex);
		  }
       }
	}

	@Override
	protected void setStringValues(int fieldDesc, int fieldIndex,
			String[] value) {
		// round turns true only when at least one entry is non-empty; a null array or one holding
		// only null or empty strings writes nothing.
		boolean round = false;
		if (null != value) {
			for (int i = 0; i < value.length; i++) {
				if (null != value[i] && value[i].length() > 0) {
					round = true;
					break;
				}
			}
		}
		if (round) {
			int size = 0;

			if (!(null == additionalPIM) && (fieldDesc >= 5000)) {
				size = additionalPIM.getFieldAttributes(fieldDesc);

			} else {
				// The slot count comes from getFieldState. One extra slot is added only when more
				// values arrive than that and isValueSet holds for the list's count for this field
				// (or -1 without a list) at index 0. Example: state 2, three values and isValueSet
				// true give size 3.
				size = item.getList().getFieldState(fieldDesc);
				if (value.length > size) {
					PIMList list = item.getList();

					size = (isValueSet(list == null ? -1 : list
							.getItemCountFor(fieldDesc, getFields()), 0)) ? 
							size + 1
							: size;
				}
			}

			if (size > 0) {
				// Values past size are dropped, and empty or missing entries become null. Example:
				// size 3 and value {"a", ""} give {"a", null, null}.
				String[] arrayToSet = new String[size];
				for (int i = 0; i < arrayToSet.length; i++) {
					if (i < value.length && value[i] != null
							&& value[i].length() > 0) {
						arrayToSet[i] = value[i];
					} else {
						arrayToSet[i] = null;
					}
				}
				try {
					if (!(additionalPIM == null) && (fieldDesc >= 5000)) {
						additionalPIM.setStringArray(fieldDesc, 0, fieldIndex,
								arrayToSet);
					} else {
						item.setStringArrayField(fieldDesc, fieldIndex,
								arrayToSet);
					}

				} catch (final FieldFullException ex) {
					android.util.Log
							.e(CoreConfig.logTag,
									"SYNC - Max nb of values reached for field " + fieldDesc
											+ " attributes " + fieldIndex, ex);
				}
			}
		}
	}

	@Override
	protected final void setBooleanValue(final int fieldDesc, final int idx,
			final String val) {
		if (val == null || val.length() == 0) {
			return;
		}

		// An unsupported field is only logged as a warning, and the value is discarded.
		if (!pimList.isFieldSupported(fieldDesc)) {
			android.util.Log.w(
					CoreConfig.logTag,
					"setBoolean: unsupported field "
							+ fieldDesc);
		} else {
			try {
				// Boolean.parseBoolean gives true only for "true" in any case; any other text
				// stores false.
				final boolean val0 = Boolean.parseBoolean(val);
				item.setBooleanField(fieldDesc, idx, val0);
			} catch (final FieldFullException ex) {
				// When the field is full, the value is written with setBooleanAttribute instead.
				try {
					item.setBooleanAttribute(fieldDesc,
							Boolean.parseBoolean(val));
				}catch (Exception ffex){
					android.util.Log.e(CoreConfig.logTag, "SYNC - " + "encoder.pim.BPimObjectEncoder.java" + ".setString --> setBoolean() failed with Excn: ", ffex);
				}
				android.util.Log.e(CoreConfig.logTag, "SYNC - " + "encoder.pim.BPimObjectEncoder.java" + " ", ex);

				if (debugLogging) {
					android.util.Log
							.d(CoreConfig.logTag,
									"SYNC - Max nb of values reached for field " + fieldDesc
											+ " attributes " + idx);
				}
			}
		}
	}

	@Override
	protected final void setBinaryValue(final int fieldDesc, final int idx,
			final byte[] val) {
		// An empty array leaves the field unchanged. idx is not used, because setBinaryField takes
		// no index.
		if (val == null || val.length == 0) {
			return;
		}

		try {
			item.setBinaryField(fieldDesc, val);
		} catch (final FieldFullException ex) {
			android.util.Log.e(CoreConfig.logTag, "setBinary ", ex);
		} catch (final IllegalArgumentException ex) {
			android.util.Log.e(CoreConfig.logTag, "setBinary ", ex);
		} catch (final UnsupportedFieldException ex) {
			android.util.Log.e(CoreConfig.logTag, "setBinary ", ex);
		}
	}

	/**
	 * Sets the PIM item and encodes it.
	 * 
	 * @param item
	 *            the PIM item to encode
	 * @return the encoded byte array
	 */
	public final byte[] encodeItem(final PIMItem item) throws SyncException {
		// Like encodeItemTo, this hands the item to additionalPIM before encoding.
		this.item = item;
		// additionalPIM gets the same item before encoding, so extended ids are read from the
		// record being encoded.
		if (additionalPIM != null) {
			additionalPIM.setItem2(item);
		}
		return encode();
	}

	public final int encodeItemTo(final boolean append, final byte[] buffer,
			final PIMItem item) throws SyncException {
		// Same hand-over as encodeItem, but the result of encodeTo is returned, writing into
		// buffer and appending when append is true.
		this.item = item;
		if (additionalPIM != null) {
			additionalPIM.setItem2(item);
		}
		return encodeTo(append, buffer);
	}

	@Override
	protected final String formatDate(final long date) {
		return BUtils.formatDateTime(date, true, false, false);
	}

	@Override
	protected void writeFieldData(final int[] currentField, final OutputStream os, int fieldIndex) throws SyncException {
		// nothing
	}

	@Override
	protected boolean hasAdditionalField(final int fieldDesc) {
		// Without additionalPIM no field has additional attributes.
		boolean hasAttributes = !(null == additionalPIM)
				&& additionalPIM.hasAttributes(fieldDesc);
		return hasAttributes;
	}

	@Override
	public boolean isValueSet(int fieldId, int fieldIndex) {
		// Extended ids ask additionalPIM.isSupported; all other ids use the inherited check.
		return (!(null == additionalPIM) && (fieldId >= 5000)) ? additionalPIM
				.isSupported(fieldId, fieldIndex) : super.isValueSet(fieldId, fieldIndex);
	}
}
