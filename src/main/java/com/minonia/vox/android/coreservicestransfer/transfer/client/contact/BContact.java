/*
 * Holds one contact from the Android contacts provider and exposes it to the transfer layer
 * through numeric property ids. loadOthers fills the fields from three content-resolver queries:
 * the raw contact ids, then the aggregate contact row, then every data row of those raw contacts.
 * It throws PIMException when nothing usable was found. The getters turn stored provider type
 * codes into flag values with toAndroidType or buildTypeFlags, and the setters turn incoming flag
 * values back into type codes with toTypeIndex, appending entries through addType or
 * setStringArrayField. The static lookup tables and the IFields passed to loadOthers decide which
 * rows are kept.
 */
package com.minonia.vox.android.coreservicestransfer.transfer.client.contact;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.sync.client.devices.android.AndroidDevice;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.TDataType;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.IFields;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMException;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMList;
import com.minonia.vox.android.coreservicestransfer.tools.IoUtils;
import com.minonia.vox.android.coreservicestransfer.tools.VersionTools;
import com.minonia.vox.android.coreservicestransfer.transfer.client.Contact;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Instances are either loaded from the provider (id >= 0, then loadOthers) or built up through the
 * set methods, and the get methods read whichever fields those paths filled.
 */
public class BContact implements Contact {
	private static final boolean debug = false;

	// Android phone types that are synchronized
	private static final Integer[] phoneTypeValues = {
		2, 1, 3, 4, 5, 6, 7, 9, 11, 13, 17, 18, 8, 10, 12, 14, 15, 16, 19, 20, 0
	};

	/**
	 * Each *TypeValues array lists the provider type codes accepted for one kind of data.
	 * initLookups copies them into the SparseBooleanArray of the same name, and loadOthers drops
	 * any row whose code is not in that lookup. Only membership is tested, so the order inside an
	 * array does not matter.
	 */
	private static final Integer[] emailTypeValues = {
		3, 1, 2, 4, 0
	};

	private static final Integer[] postalTypeValues = {
		3, 1, 2, 0
	};

	private static final Integer[] imTypeValues = {
		3, 1, 2
	};

	private static final Integer[] websiteTypeValues = {
		1, 2, 3, 4, 5, 6, 7
	};

	private static final Integer[] relationTypeValues = {
		1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 0
	};

	private static final Integer[] eventTypeValues = {
		2, 0
	};

	/**
	 * Holds 22 ids, and getFieldIds sizes its scratch array from this length. That method can emit
	 * at most 21 ids because 1400 is never emitted, so the array cannot overflow and is always
	 * trimmed.
	 */
	public static final int[] propertyIds = {
		105, 106, 107, 109, 116, 108, 114, 103, 100, 101, 118, 117, 110, 1315, 1100, 1400, 1410, 122, 123, 124, 125, 126
	};

	/**
	 * SparseBooleanArray.get returns false for a key that was never put, so any type code outside
	 * the matching array reads as not accepted.
	 */
	protected static final SparseBooleanArray phoneTypes = new SparseBooleanArray(phoneTypeValues.length);
	protected static final SparseBooleanArray emailTypes = new SparseBooleanArray(emailTypeValues.length);
	protected static final SparseBooleanArray imTypes = new SparseBooleanArray(imTypeValues.length);
	protected static final SparseBooleanArray postalTypes = new SparseBooleanArray(postalTypeValues.length);
	protected static final SparseBooleanArray websiteTypes = new SparseBooleanArray(websiteTypeValues.length);
	protected static final SparseBooleanArray relationTypes = new SparseBooleanArray(relationTypeValues.length);
	protected static final SparseBooleanArray eventTypes = new SparseBooleanArray(eventTypeValues.length);

	static {
		// Static initializers run in textual order, so this call comes after the arrays and
		// lookups above exist; moving the block above those fields would hand initLookups null
		// references.
		initLookups();
	}

	/**
	 * Used as the raw contact id when uri is built, and as the contact id in the first two
	 * loadOthers queries; getId returns it as a decimal string.
	 */
	public long id;
	protected String displayName;
	protected String sortKey;
	protected String organizationName;
	protected String organizationTitle;
	protected String nickname;
	protected String note;
	/**
	 * For multi-valued entries, type holds the provider type code (not the flag value), label the
	 * main value, name the custom label and required the primary mark. The getters treat a null
	 * array and an empty one alike.
	 */
	protected TDataType[] phones;
	protected TDataType[] emails;
	/**
	 * For IM entries, mimeType holds the protocol number as a string and category holds the custom
	 * protocol; buildTypeFlags parses mimeType back into high bits.
	 */
	protected TDataType[] imAddresses;
	/**
	 * Each address keeps its seven parts in this order: label PO box, mimeType neighborhood,
	 * category street, format city, defaultValue region, extra postcode and description country.
	 * getStringArrayField and setStringArrayField use the same order for elements 0 to 6.
	 */
	protected TDataType[] postalAddresses;
	protected String birthday;
	protected String anniversary;
	protected TDataType[] relations;
	protected TDataType[] websites;
	protected TDataType[] events;
	/**
	 * Name parts are stored as label family, mimeType given, category middle, format prefix and
	 * defaultValue suffix, which are elements 0 to 4 of property 106.
	 */
	protected TDataType structuredName;
	protected String phoneticGivenName;
	protected String phoneticFamilyName;
	protected String phoneticMiddleName;
	protected Context context;
	/**
	 * Raw image bytes; getIntFieldAt(110) checks the first eight bytes to report the image kind.
	 */
	protected byte[] photo;
	/**
	 * Set by setBinaryField and reset by removeField; loadOthers fills photo without touching it.
	 */
	protected int photoLength = 0;
	protected BContactList contactList;
	/**
	 * Read from the aggregate row in loadOthers. hasField(1315) reports it, and
	 * setBooleanAttribute(1315) writes 1 or 0.
	 */
	protected int starred;
	protected Uri uri;
	/**
	 * Written by setChanged; no method in this class reads it.
	 */
	protected boolean changed;

	/**
	 * A negative id leaves uri null, which makes loadOthers return at once, so such an instance
	 * gets its data through the set methods instead.
	 */
	public BContact(final Context a_Context, final long a_Id, final BContactList a_ContactList) {
		context = a_Context;
		id = a_Id;

		contactList = a_ContactList;

		if (id >= 0) {
			uri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, id);
		}
	}

	private static void initLookups() {
		for (int i = 0; i < phoneTypeValues.length; ++i) {
			phoneTypes.put(phoneTypeValues[i], true);
		}

		for (int i = 0; i < emailTypeValues.length; ++i) {
			emailTypes.put(emailTypeValues[i], true);
		}

		for (int i = 0; i < postalTypeValues.length; ++i) {
			postalTypes.put(postalTypeValues[i], true);
		}

		for (int i = 0; i < imTypeValues.length; ++i) {
			imTypes.put(imTypeValues[i], true);
		}

		for (int i = 0; i < websiteTypeValues.length; ++i) {
			websiteTypes.put(websiteTypeValues[i], true);
		}

		for (int value : relationTypeValues) {
			relationTypes.put(value, true);
		}

		for (int value : eventTypeValues) {
			eventTypes.put(value, true);
		}
	}

	/**
	 * Returns the single-valued string field for a property id, or null for ids without one; the
	 * public two-argument version decides which ids reach here.
	 */
	private String getStringField(int a_PropertyId) {
		switch (a_PropertyId) {
			case 1410:
				return sortKey;
			case 116:
				return organizationTitle;
			case 105:
				return displayName;
			case 122:
				return phoneticGivenName;
			case 123:
				return phoneticFamilyName;
			case 124:
				return phoneticMiddleName;
			case 107:
				return nickname;
			case 108:
				return note;
		}

		return null;
	}

	/**
	 * a_Index is ignored for single-valued ids. For multi-valued ids it selects an entry and
	 * returns its label, or null when the index is past the end. The entry count for the same id
	 * comes from getIntField.
	 */
	@Override
	public final String getStringField(final int a_PropertyId, final int a_Index) {
		String value = null;

		switch (a_PropertyId) {
			case 1410:
			case 116:
			case 105:
			case 122:
			case 123:
			case 124:
			case 107:
				value = getStringField(a_PropertyId);
				break;
			case 108:
				value = getStringField(a_PropertyId);

				// Below SDK level 5 the brand string is used instead of the manufacturer. Either
				// is lower-cased and then compared ignoring case, so only the letters matter.
				String brand = (VersionTools.getSdkVersion() >= 5 ? Build.MANUFACTURER.toLowerCase() : Build.BRAND.toLowerCase());
				if (brand.equalsIgnoreCase("HTC")) {
					// On matching devices everything from the first <HTCData> marker onward is
					// cut, so "Call back<HTCData>x" comes back as "Call back". The note must be
					// non-null here, since indexOf is called on it.
					int idx = value.indexOf("<HTCData>");
					if (idx >= 0) {
						value = value.substring(0, idx);
					}
				}

				break;
			case 114:
			case 103:
			case 100:
			case 1100:
			case 117:
			case 125:
			case 126:
				TDataType[] values = getTypeArray(a_PropertyId);
				if (values != null && values.length > a_Index) {
					value = values[a_Index].label;
				}
				break;
		}

		return value;
	}

	/**
	 * Maps a multi-valued property id to its backing array. setTypeArray is the write side for the
	 * same seven ids, and any other id gives null.
	 */
	private TDataType[] getTypeArray(final int a_PropertyId) {
		switch (a_PropertyId) {
			case 114:
				return phones;
			case 103:
				return emails;
			case 100:
				return postalAddresses;
			case 1100:
				return imAddresses;
			case 117:
				return websites;
			case 125:
				return relations;
			case 126:
				return events;
		}

		return null;
	}

	/**
	 * Turns an incoming flag value into the provider type code kept in TDataType.type, undoing
	 * toAndroidType. Example for 114: state 144 (16 | 0x80) loses the 0x80 bit, 16 maps to code 2,
	 * and toAndroidType(114, 2) gives 16 again.
	 */
	private static int toTypeIndex(final int a_PropertyId, final int a_AndroidType) {
		// The 0x80 bit is stripped before matching, except when a relation state is exactly 0x80.
		// Relation flag 128 is that same bit, so the value is kept and maps to code 8.
		final int androidType = (a_PropertyId == 125 && a_AndroidType == 0x80) ? a_AndroidType : a_AndroidType & ~0x80;
		switch (a_PropertyId) {
			case 100:
				switch (androidType) {
					case 8:
						return 1;
					case 32:
						return 3;
					case 512:
						return 2;
					case 131072:
						return 0;
				}
				break;
			case 103:
				switch (androidType) {
					case 8:
						return 1;
					case 16:
						return 4;
					case 32:
						return 3;
					case 512:
						return 2;
					case 131072:
						return 0;
				}
				break;
			case 114:
				switch (androidType) {
					case 1:
						return 19;
					case 2:
						return 9;
					case 8:
						return 1;
					case 12:
						return 5;
					case 16:
						return 2;
					case 32:
						return 7;
					case 36:
						return 13;
					case 64:
						return 6;
					case 512:
						return 3;
					case 516:
						return 4;
					case 528:
						return 17;
					case 576:
						return 18;
					case 1024:
						return 11;
					case 2048:
						return 8;
					case 4096:
						return 12;
					case 4608:
						return 10;
					case 8192:
						return 14;
					case 16384:
						return 15;
					case 32768:
						return 16;
					case 65536:
						return 20;
					case 131072:
						return 0;
				}
				break;
			case 117:
				switch (androidType) {
					case 1:
						return 1;
					case 2:
						return 2;
					case 4:
						return 3;
					case 8:
						return 4;
					case 16:
						return 6;
					case 32:
						return 7;
					case 512:
						return 5;
				}
				break;
			case 125:
				switch (androidType) {
					case 1:
						return 1;
					case 2:
						return 2;
					case 4:
						return 3;
					case 8:
						return 4;
					case 16:
						return 5;
					case 64:
						return 7;
					case 128:
						return 8;
					case 512:
						return 9;
					case 1024:
						return 10;
					case 2048:
						return 11;
					case 4096:
						return 12;
					case 8192:
						return 13;
					case 16384:
						return 14;
					case 32768:
						return 6;
					case 131072:
						return 0;
				}
				break;
			case 126:
				switch (androidType) {
					case 1:
						return 1;
					case 2:
						return 3;
					case 32:
						return 2;
					case 131072:
						return 0;
				}
				break;
			case 1100:
				// IM states also carry protocol bits above 0xffff, so only the low 16 bits pick
				// the type: 0x40000008 gives 8 and then code 1.
				switch (0xffff & androidType) {
					case 8:
						return 1;
					case 32:
						return 3;
					case 512:
						return 2;
				}
				break;
		}

		// Unknown ids and unknown flags both give 0, the same code that flag 131072 gives for
		// several ids, so an unrecognized flag is stored as that code.
		return 0;
	}

	/**
	 * Maps a stored provider type code to the flag value that getIntFieldAt reports and
	 * IFields.isSupported checks. Example: phone code 2 gives 16 and code 19 gives 1. Codes
	 * missing from a table give 0.
	 */
	private static int toAndroidType(final int a_PropertyId, final int a_TypeIndex) {
		switch (a_PropertyId) {
			case 100:
				switch (a_TypeIndex) {
					case 0:
						return 131072;
					case 1:
						return 8;
					case 2:
						return 512;
					case 3:
						return 32;
				}
				break;
			case 103:
				switch (a_TypeIndex) {
					case 0:
						return 131072;
					case 1:
						return 8;
					case 2:
						return 512;
					case 3:
						return 32;
					case 4:
						return 16;
				}
				break;
			// Nickname (107) and organization (109) codes are mapped only for the support checks
			// in loadOthers; no getter reports them.
			case 107:
				switch (a_TypeIndex) {
					case 0:
						return 131072;
					case 1:
						return 1;
					case 2:
						return 2;
					case 3:
						return 4;
					case 4:
						return 8;
					case 5:
						return 16;
				}
				break;
			case 109:
				switch (a_TypeIndex) {
					case 0:
						return 131072;
					case 1:
						return 512;
					case 2:
						return 32;
				}
				break;
			case 114:
				switch (a_TypeIndex) {
					case 0:
						return 131072;
					case 1:
						return 8;
					case 2:
						return 16;
					case 3:
						return 512;
					case 4:
						return 516;
					case 5:
						return 12;
					case 6:
						return 64;
					case 7:
						return 32;
					case 8:
						return 2048;
					case 9:
						return 2;
					case 10:
						return 4608;
					case 11:
						return 1024;
					case 12:
						return 4096;
					case 13:
						return 36;
					case 14:
						return 8192;
					case 15:
						return 16384;
					case 16:
						return 32768;
					case 17:
						return 528;
					case 18:
						return 576;
					case 19:
						return 1;
					case 20:
						return 65536;
				}
				break;
			// Websites have no entry for code 0, so it maps to 0. websiteTypeValues also leaves 0
			// out, so such rows are not loaded.
			case 117:
				switch (a_TypeIndex) {
					case 1:
						return 1;
					case 2:
						return 2;
					case 3:
						return 4;
					case 4:
						return 8;
					case 5:
						return 512;
					case 6:
						return 16;
					case 7:
						return 32;
				}
				break;
			case 125:
				switch (a_TypeIndex) {
					case 0:
						return 131072;
					case 1:
						return 1;
					case 2:
						return 2;
					case 3:
						return 4;
					case 4:
						return 8;
					case 5:
						return 16;
					case 6:
						return 32768;
					case 7:
						return 64;
					case 8:
						return 128;
					case 9:
						return 512;
					case 10:
						return 1024;
					case 11:
						return 2048;
					case 12:
						return 4096;
					case 13:
						return 8192;
					case 14:
						return 16384;
				}
				break;
			case 126:
				switch (a_TypeIndex) {
					case 0:
						return 131072;
					case 1:
						return 1;
					case 2:
						return 32;
					case 3:
						return 2;
				}
				break;
		}

		return 0;
	}

	/**
	 * Builds the IM flag value. The type code picks a low bit (1 gives 8, 2 gives 512, 3 gives 32,
	 * other codes none), and the protocol number in a_Label adds one high bit. The same routine
	 * serves the support check in loadOthers and getIntFieldAt(1100), so both see identical flags.
	 */
	private static int buildTypeFlags(final int a_TypeIndex, final String a_Label) {
		int flags = 0;

		switch (a_TypeIndex) {
			case 1:
				flags = 8;
				break;
			case 2:
				flags = 512;
				break;
			case 3:
				flags = 32;
				break;
		}

		// The IM protocol is encoded in the upper bits
		if (a_Label != null) {
			// The label is the protocol number stored as a string in mimeType. It must parse as an
			// integer or parseInt throws NumberFormatException. Numbers outside 0..8 add no bits.
			// Example: type 1 with label "3" gives 8 | 0x40000000. setStringFieldValue maps 0x40000000
			// back to protocol 3, so the value round-trips.
			switch (Integer.parseInt(a_Label)) {
				case 0:
					flags |= 0x100000;
					break;
				case 1:
					flags |= 0x800000;
					break;
				case 2:
					flags |= 0x4000000;
					break;
				case 3:
					flags |= 0x40000000;
					break;
				case 4:
					flags |= 0x20000000;
					break;
				case 5:
					flags |= 0x10000000;
					break;
				case 6:
					flags |= 0x200000;
					break;
				case 7:
					flags |= 0x400000;
					break;
				case 8:
					flags |= 0x80000000;
					break;
			}
		}

		return flags;
	}

	/**
	 * Stores a rebuilt array back into the field for the id. Ids outside the seven multi-valued
	 * ones are ignored, and the array passed in is then dropped.
	 */
	private void setTypeArray(final int a_PropertyId, final TDataType[] a_Value) {
		switch (a_PropertyId) {
			case 114:
				phones = a_Value;
				break;
			case 103:
				emails = a_Value;
				break;
			case 125:
				relations = a_Value;
				break;
			case 117:
				websites = a_Value;
				break;
			case 100:
				postalAddresses = a_Value;
				break;
			case 1100:
				imAddresses = a_Value;
				break;
			case 126:
				events = a_Value;
				break;
		}
	}

	/**
	 * Returns the flag value of entry a_Index, or 0 when the index is out of range or the id is
	 * not handled. Example: a primary entry with code 2 gives 16 | 0x80 = 144. For 110 the index
	 * is ignored.
	 */
	@Override
	public final int getIntFieldAt(final int a_PropertyId, final int a_Index) {
		int value = 0;

		switch (a_PropertyId) {
			case 114:
			case 103:
			case 100:
			case 117:
			case 125:
			case 126: {
				TDataType[] values = getTypeArray(a_PropertyId);
				if (values != null && values.length > a_Index) {
					value = toAndroidType(a_PropertyId, values[a_Index].type);
					if (values[a_Index].required) {
						// 0x80 marks a primary entry. It is the same bit that setStringFieldValue and
						// setStringArrayField read as preferred.
						value = value | 0x80;
					}
				}
			} break;
			case 110: {
				final byte[] kPngSignature = {-119, 80, 78, 71, 13, 10, 26, 10};

				// PNG images report 2, any other image 1
				if (photo != null && photo.length > 0) {
					// A photo shorter than the signature cannot match, and this check also keeps
					// the comparison loop inside the array.
					boolean png = photo.length >= kPngSignature.length;
					for (int i = 0; png && i < kPngSignature.length; ++i) {
						png = photo[i] == kPngSignature[i];
					}
					if (png) {
						value = 2;
					} else {
						value = 1;
					}
				}
			} break;
			case 1100: {
				TDataType[] values = getTypeArray(a_PropertyId);
				if (values != null && values.length > a_Index) {
					// IM flags come from buildTypeFlags instead of toAndroidType, so the protocol
					// bits kept in mimeType are included.
					value = buildTypeFlags(values[a_Index].type, values[a_Index].mimeType);
					if (values[a_Index].required) {
						value = value | 0x80;
					}
				}
			} break;
		}

		return value;
	}

	/**
	 * Lists the ids that hold data, in a fixed order, followed by 1315 and 1410. Example: a
	 * contact with a display name and one phone gives [105, 114, 1315, 1410].
	 */
	@Override
	public final int[] getFieldIds() {
		int[] values = new int[propertyIds.length];
		int length = 0;

		if (displayName != null && displayName.length() > 0) {
			values[length++] = 105;
		}

		// structuredName counts as present once the object exists, even if all of its parts are
		// empty.
		if (structuredName != null) {
			values[length++] = 106;
		}

		if (nickname != null && nickname.length() > 0) {
			values[length++] = 107;
		}

		if (organizationName != null && organizationName.length() > 0) {
			values[length++] = 109;
		}

		if (organizationTitle != null && organizationTitle.length() > 0) {
			values[length++] = 116;
		}

		if (phones != null && phones.length > 0) {
			values[length++] = 114;
		}

		if (emails != null && emails.length > 0) {
			values[length++] = 103;
		}

		if (imAddresses != null && imAddresses.length > 0) {
			values[length++] = 1100;
		}

		if (note != null && note.length() > 0) {
			values[length++] = 108;
		}

		if (postalAddresses != null && postalAddresses.length > 0) {
			values[length++] = 100;
		}

		if (birthday != null && birthday.length() > 0) {
			values[length++] = 101;
		}

		if (relations != null && relations.length > 0) {
			values[length++] = 125;
		}

		if (events != null && events.length > 0) {
			values[length++] = 126;
		}

		if (anniversary != null && anniversary.length() > 0) {
			values[length++] = 118;
		}

		if (websites != null && websites.length > 0) {
			values[length++] = 117;
		}

		if (phoneticGivenName != null && phoneticGivenName.length() > 0) {
			values[length++] = 122;
		}

		if (phoneticFamilyName != null && phoneticFamilyName.length() > 0) {
			values[length++] = 123;
		}

		if (phoneticMiddleName != null && phoneticMiddleName.length() > 0) {
			values[length++] = 124;
		}

		if (photo != null && photo.length > 0) {
			values[length++] = 110;
		}

		// 1315 and 1410 are always listed, even when sortKey is empty, in which case
		// getIntField(1410) returns 0.
		values[length++] = 1315;

		values[length++] = 1410;

		// Adjust the array size if needed.
		if (length < values.length) {
			int[] temp = values;

			values = new int[length];
			for (int i = 0; i < values.length; ++i) {
				values[i] = temp[i];
			}
		}

		return values;
	}

	/**
	 * Returns how many values an id holds: the array length for multi-valued ids, 1 or 0 for
	 * single-valued ones, 1 for 1315 whatever starred is, and 0 for ids not listed.
	 */
	@Override
	public final int getIntField(final int a_PropertyId) {
		// Starts at 1 so that 1315, whose case sets nothing, reports one value; the default case
		// resets it to 0.
		int value = 1;

		switch (a_PropertyId) {
			case 114:
				value = (phones == null || phones.length == 0 ? 0 : phones.length);
				break;
			case 103:
				value = (emails == null || emails.length == 0 ? 0 : emails.length);
				break;
			case 100:
				value = (postalAddresses == null || postalAddresses.length == 0 ? 0 : postalAddresses.length);
				break;
			case 105:
				value = (displayName == null || displayName.length() == 0 ? 0 : 1);
				break;
			case 106:
				value = (structuredName == null ? 0 : 1);
				break;
			case 107:
				value = (nickname == null || nickname.length() == 0 ? 0 : 1);
				break;
			case 1410:
				value = (TextUtils.isEmpty(sortKey) ? 0 : 1);
				break;
			case 109:
				value = (organizationName == null || organizationName.length() == 0 ? 0 : 1);
				break;
			case 116:
				value = (organizationTitle == null || organizationTitle.length() == 0 ? 0 : 1);
				break;
			case 108:
				value = (note == null || note.length() == 0 ? 0 : 1);
				break;
			case 1100:
				// Testing only for null gives the same count as the longer checks above, since an
				// empty array has length 0.
				value = (imAddresses == null ? 0 : imAddresses.length);
				break;
			case 101:
				value = (birthday == null || birthday.length() == 0 ? 0 : 1);
				break;
			case 118:
				value = (anniversary == null || anniversary.length() == 0 ? 0 : 1);
				break;
			case 125:
				value = (relations == null ? 0 : relations.length);
				break;
			case 126:
				value = (events == null ? 0 : events.length);
				break;
			case 117:
				value = (websites == null ? 0 : websites.length);
				break;
			case 122:
				value = (phoneticGivenName == null || phoneticGivenName.length() == 0 ? 0 : 1);
				break;
			case 123:
				value = (phoneticFamilyName == null || phoneticFamilyName.length() == 0 ? 0 : 1);
				break;
			case 124:
				value = (phoneticMiddleName == null || phoneticMiddleName.length() == 0 ? 0 : 1);
				break;
			case 110:
				value = (photo == null || photo.length == 0 ? 0 : 1);
				break;
			case 1315:
				break;
			default:
				value = 0;
				break;
		}

		return value;
	}

	@Override
	public final String getId() {
		return Long.toString(id);
	}

	/**
	 * Every call through this wrapper passes a flag value from toAndroidType or buildTypeFlags,
	 * not a provider type code.
	 */
	private static boolean isSupported(final IFields a_IFields, final int a_PropertyId, final int a_Format) {
		return a_IFields.isSupported(a_PropertyId, a_Format);
	}

	/**
	 * Appends an entry unless TDataType.matches finds an equal one already in the list, so
	 * repeated provider rows collapse into the first one read. The scan is linear in the list
	 * size.
	 */
	private static void addUnique(ArrayList<TDataType> a_Items, final TDataType a_TDataItem) {
		for (TDataType item : a_Items) {
			if (item.matches(a_TDataItem)) {
				return;
			}
		}

		a_Items.add(a_TDataItem);
	}

	/**
	 * Single-valued fields keep the first value seen. Multi-valued rows are filtered by the
	 * lookups and by a_IFields, collected in lists and turned into arrays at the end. Throws
	 * PIMException with code 12 when every loaded field is empty.
	 */
	public final void loadOthers(final IFields a_IFields) throws PIMException {
		if (uri == null) {
			return;
		}

		// A null cursor here skips the whole load, including the empty-item check, so the method
		// returns without error.
		Cursor data = context.getContentResolver().query(
				RawContacts.CONTENT_URI
		,	  new String[] {
						RawContacts._ID
				}
		,	  RawContacts.CONTACT_ID + "=?"
		,	  new String[] {
						String.valueOf(this.id)
				}
		,	  null
		);

		if (data != null) {
			StringBuilder idList = new StringBuilder();
			boolean first = true;

			// Builds a selection such as Data.RAW_CONTACT_ID IN(12,15) from the ids found; with no
			// raw contacts the parentheses stay empty.
			idList.append(Data.RAW_CONTACT_ID + " IN(");
			while (data.moveToNext()) {
				if (first) {
					first = false;
				} else {
					idList.append(",");
				}

				idList.append(data.getLong(0));
			}

			data.close();
			data = null;
			idList.append(")");

			// The aggregate row supplies displayName, starred and the photo references. A missing
			// row or a null cursor only logs, and the load goes on with the data rows.
			data = context.getContentResolver().query(
					Contacts.CONTENT_URI
			,	  new String[] {
						Contacts.DISPLAY_NAME
					,	Contacts.PHOTO_FILE_ID
					,	Contacts.PHOTO_THUMBNAIL_URI
					,	Contacts.STARRED
				}
			,	  Contacts._ID + "=?"
			,	  new String[] {
						String.valueOf(this.id)
				}
			,	  null
			);
			if (data != null) {
				if (data.moveToFirst()) {
					displayName = data.getString(0);

					final long photoFileId = data.getLong(1);
					starred = data.getInt(3);

					// The full-size photo is tried first, with contactList.lastSyncId passed as
					// its size limit; the thumbnail is the fallback when that gives nothing.
					if (photoFileId > 0 && contactList.usePhoto && VersionTools.getSdkVersion() >= 14) {
						photo = getDataDisplayPhoto(photoFileId, contactList.lastSyncId);
					}

					if (photo == null) {
						photo = getDataThumbnailPhoto(data.getString(2), this.id);
					}
				} else {
					if (CoreConfig.enabledByDefault) {
						Log.e(CoreConfig.logTag, "BContact - query for displayname Failed for contactId = " + this.id);
					}
				}
				data.close();
				data = null;
			} else {
				if (CoreConfig.enabledByDefault) {
					Log.e(CoreConfig.logTag, "BContact - query for displayname Failed for contactId = " + this.id);
				}
			}

			String query = idList.toString();
			if (CoreConfig.enabledByDefault) {
				Log.d(CoreConfig.logTag, "BContact - query = " + query + " for contactId = " + this.id);
			}

			// Every column read below, such as family name, phone number, type or label, is a
			// provider alias for one of these projected columns, which is why getColumnIndex finds
			// it. A column outside this projection would give index -1.
			data = context.getContentResolver().query(
					Data.CONTENT_URI
			,	  new String[] {
						Data.MIMETYPE
					,	Data.IS_PRIMARY
					,	Data.DATA1
					,	Data.DATA2
					,	Data.DATA3
					,	Data.DATA4
					,	Data.DATA5
					,	Data.DATA6
					,	Data.DATA7
					,	Data.DATA8
					,	Data.DATA9
					,	Data.DATA10
					,	Data.DATA14
					,	Data.DATA15
				}
			,	  query
			,	  null
			,	  null
			);

			if (data != null) {
				ArrayList<TDataType> phoneNumbers = null;
				ArrayList<TDataType> emailAdds = null;
				// The local websites, relations and events lists hide the fields of the same
				// names; the fields are assigned through this. after the loop.
				ArrayList<TDataType> websites = null;
				ArrayList<TDataType> addresses = null;
				ArrayList<TDataType> imAdresses = null;
				ArrayList<TDataType> relations = null;
				ArrayList<TDataType> events = null;

				try {
					// An empty result skips the loop, the array building and the additionalPIM
					// call, but finally still closes the cursor.
					if (data.moveToFirst()) {
						do {
							final String mimeType = data.getString(data.getColumnIndex(Data.MIMETYPE));

							if (StructuredName.CONTENT_ITEM_TYPE.equalsIgnoreCase(mimeType)) {
								// Only the first structured-name row fills structuredName; later
								// rows can still supply phonetic parts that are still null.
								if (structuredName == null) {
									structuredName = new TDataType();

									structuredName.label = data.getString(data.getColumnIndex(StructuredName.FAMILY_NAME));
									structuredName.mimeType = data.getString(data.getColumnIndex(StructuredName.GIVEN_NAME));
									structuredName.category = data.getString(data.getColumnIndex(StructuredName.MIDDLE_NAME));
									structuredName.format = data.getString(data.getColumnIndex(StructuredName.PREFIX));
									structuredName.defaultValue = data.getString(data.getColumnIndex(StructuredName.SUFFIX));
								}

								if (a_IFields.isSupported(122, 0) && phoneticGivenName == null) {
									phoneticGivenName = data.getString(data.getColumnIndex(
											StructuredName.PHONETIC_GIVEN_NAME));
								}
								if (a_IFields.isSupported(123, 0) && phoneticFamilyName == null) {
									phoneticFamilyName = data.getString(data.getColumnIndex(
											StructuredName.PHONETIC_FAMILY_NAME));
								}
								if (a_IFields.isSupported(124, 0) && phoneticMiddleName == null) {
									phoneticMiddleName = data.getString(data.getColumnIndex(
											StructuredName.PHONETIC_MIDDLE_NAME));
								}
							} else if (Nickname.CONTENT_ITEM_TYPE.equalsIgnoreCase(mimeType)) {
								if (a_IFields.isSupported(107, 0) && nickname == null) {
									// With attributes, the nickname type code, which is
									// Nickname.TYPE_DEFAULT when empty, is turned into a flag that
									// must be supported. Without attributes, any nickname row is
									// taken.
									if (a_IFields.hasAttributes(107)) {
										String strData = data.getString(data.getColumnIndex(Nickname.TYPE));
										int type = toAndroidType(107,
												(strData == null || strData.length() == 0
										   		? Nickname.TYPE_DEFAULT
									      		: data.getInt(data.getColumnIndex(Nickname.TYPE))));
										if (isSupported(a_IFields, 107, type)) {
											nickname = data.getString(data.getColumnIndex(Nickname.NAME));
										}
									} else {
										nickname = data.getString(data.getColumnIndex(Nickname.NAME));
									}
								}
							} else if (Organization.CONTENT_ITEM_TYPE.equalsIgnoreCase(mimeType)) {
								// The first organization row that passes sets name and title
								// together. Later rows are skipped once either of them is
								// non-null.
								if (organizationName == null && organizationTitle == null) {

									if (a_IFields.hasAttributes(109)) {
										String strData = data.getString(data.getColumnIndex(Organization.TYPE));
										int type = toAndroidType(109,
												(strData == null || strData.length() == 0
											  	? Organization.TYPE_WORK
										  		: data.getInt(data.getColumnIndex(Organization.TYPE))));
										if (isSupported(a_IFields, 109, type)) {
											organizationName = data.getString(data.getColumnIndex(Organization.COMPANY));
											organizationTitle = data.getString(data.getColumnIndex(Organization.TITLE));
										}
									} else {
										organizationName = data.getString(data.getColumnIndex(Organization.COMPANY));
										organizationTitle = data.getString(data.getColumnIndex(Organization.TITLE));
									}
								}
							} else if (Note.CONTENT_ITEM_TYPE.equalsIgnoreCase(mimeType)) {
								if (a_IFields.isSupported(108, 0) && note == null) {
									note = data.getString(data.getColumnIndex(Note.NOTE));
								}
							} else if (Phone.CONTENT_ITEM_TYPE.equalsIgnoreCase(mimeType)) {
								if (phoneNumbers == null) {
									phoneNumbers = new ArrayList<TDataType>(data.getCount());
								}

								TDataType phoneData = new TDataType();

								String strData = data.getString(data.getColumnIndex(Phone.TYPE));
								// An empty phone type becomes TYPE_MOBILE only when the list's
								// manageEmptyPhoneType is on; otherwise getInt reads the empty
								// column.
								if ((strData == null || strData.length() == 0) && contactList.manageEmptyPhoneType) {
									phoneData.type = Phone.TYPE_MOBILE;
								} else {
									phoneData.type = data.getInt(data.getColumnIndex(Phone.TYPE));
								}

								// A phone is kept only when its code is in phoneTypes and its flag
								// value is supported; a refused row is dropped without error.
								if (phoneTypes.get(phoneData.type)
								&&	isSupported(a_IFields, 114, toAndroidType(114, phoneData.type))) {
									phoneData.required = data.getInt(data.getColumnIndex(Phone.IS_PRIMARY)) == 1;
									phoneData.label = data.getString(data.getColumnIndex(Phone.NUMBER));
									phoneData.name = data.getString(data.getColumnIndex(Phone.LABEL));

									if (phoneData.type == Phone.TYPE_CUSTOM) {
										phoneData.name = data.getString(data.getColumnIndex(Phone.LABEL));
									}

									addUnique(phoneNumbers, phoneData);
								}
							} else if (Email.CONTENT_ITEM_TYPE.equalsIgnoreCase(mimeType)) {
								if (emailAdds == null) {
									emailAdds = new ArrayList<TDataType>(data.getCount());
								}

								TDataType emailData = new TDataType();

								String strData = data.getString(data.getColumnIndex(Email.TYPE));
								// Email rows always turn an empty type into TYPE_OTHER; unlike
								// phones, no list setting is checked.
								if (strData == null || strData.length() == 0) {
									emailData.type = Email.TYPE_OTHER;
								} else {
									emailData.type = data.getInt(data.getColumnIndex(Email.TYPE));
								}

								if (emailTypes.get(emailData.type)
								&&	isSupported(a_IFields, 103, toAndroidType(103, emailData.type))) {
									emailData.required = data.getInt(data.getColumnIndex(Email.IS_PRIMARY)) == 1;
									emailData.label = data.getString(data.getColumnIndex(Email.DATA));
									emailData.name = data.getString(data.getColumnIndex(Email.LABEL));

									if (emailData.type == Email.TYPE_CUSTOM) {
										emailData.name = data.getString(data.getColumnIndex(Email.LABEL));
									}

									addUnique(emailAdds, emailData);
								}
							} else if (CommonDataKinds.Im.CONTENT_ITEM_TYPE.equalsIgnoreCase(mimeType)) {
								if (imAdresses == null) {
									imAdresses = new ArrayList<TDataType>(data.getCount());
								}

								TDataType imData = new TDataType();

								// The IM type is read with no empty check. The protocol string
								// stored in mimeType must parse as an integer, because
								// buildTypeFlags parses it in the check below.
								imData.type = data.getInt(data.getColumnIndex(CommonDataKinds.Im.TYPE));
								imData.mimeType = data.getString(data.getColumnIndex(CommonDataKinds.Im.PROTOCOL));
								imData.category = data.getString(data.getColumnIndex(CommonDataKinds.Im.CUSTOM_PROTOCOL));

								// The IM support check includes the protocol bits from mimeType, so
								// the same type can be accepted for one protocol and refused for
								// another.
								if (imTypes.get(imData.type)
								&&	isSupported(a_IFields, 1100,
										buildTypeFlags(imData.type, imData.mimeType))) {
									imData.required = data.getInt(data.getColumnIndex(CommonDataKinds.Im.IS_PRIMARY)) == 1;
									imData.label = data.getString(data.getColumnIndex(CommonDataKinds.Im.DATA));

									addUnique(imAdresses, imData);
								}
							} else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equalsIgnoreCase(mimeType)) {
								if (addresses == null) {
									addresses = new ArrayList<TDataType>(data.getCount());
								}

								TDataType addressData = new TDataType();

								// Address rows get no default for an empty type; the code read is
								// checked against postalTypes like the other kinds.
								addressData.type = data.getInt(data.getColumnIndex(CommonDataKinds.StructuredPostal.TYPE));

								if (postalTypes.get(addressData.type)
								&&	isSupported(a_IFields, 100,
										toAndroidType(100, addressData.type))) {
									addressData.required = data.getInt(data.getColumnIndex(CommonDataKinds.StructuredPostal.IS_PRIMARY)) == 1;
									addressData.label = data.getString(data.getColumnIndex(CommonDataKinds.StructuredPostal.POBOX));
									addressData.mimeType = data.getString(data.getColumnIndex(CommonDataKinds.StructuredPostal.NEIGHBORHOOD));
									addressData.category = data.getString(data.getColumnIndex(CommonDataKinds.StructuredPostal.STREET));
									addressData.format = data.getString(data.getColumnIndex(CommonDataKinds.StructuredPostal.CITY));
									addressData.defaultValue = data.getString(data.getColumnIndex(CommonDataKinds.StructuredPostal.REGION));
									addressData.extra = data.getString(data.getColumnIndex(CommonDataKinds.StructuredPostal.POSTCODE));
									addressData.description = data.getString(data.getColumnIndex(CommonDataKinds.StructuredPostal.COUNTRY));

									addUnique(addresses, addressData);
								}
							} else if (Photo.CONTENT_ITEM_TYPE.equalsIgnoreCase(mimeType)) {
								// When the aggregate step found no photo, the file id of this row
								// is tried for the full-size image, and the PHOTO blob column is
								// the last fallback. The first photo found is kept.
								if (a_IFields.isSupported(110, 0)) {
									if (contactList.usePhoto && VersionTools.getSdkVersion() >= 14) {
										if (photo == null) {
											final long photoFileId = data.getLong(data.getColumnIndex(Photo.PHOTO_FILE_ID));
											photo = getDataDisplayPhoto(photoFileId, contactList.lastSyncId);
										}
									}
									if (photo == null) {
										photo = data.getBlob(data.getColumnIndex(Photo.PHOTO));
									}
								}
							} else if (Website.CONTENT_ITEM_TYPE.equalsIgnoreCase(mimeType)) {
								if (a_IFields.isSupported(117, 0)) {
									if (websites == null) {
										websites = new ArrayList<TDataType>(data.getCount());
									}

									TDataType webData = new TDataType();

									String strData = data.getString(data.getColumnIndex(Website.TYPE));
									if (strData == null || strData.length() == 0) {
										webData.type = Website.TYPE_OTHER;
									} else {
										webData.type = data.getInt(data.getColumnIndex(Website.TYPE));
									}

									if (websiteTypes.get(webData.type)
									&&	isSupported(a_IFields, 117, toAndroidType(117, webData.type))) {
										webData.required = data.getInt(data.getColumnIndex(Website.IS_PRIMARY)) == 1;
										webData.label = data.getString(data.getColumnIndex(Website.URL));

										addUnique(websites, webData);
									}
								}
							} else if (Relation.CONTENT_ITEM_TYPE.equalsIgnoreCase(mimeType)) {
								// Relations and events are appended with add rather than
								// addUnique, so identical rows give repeated entries.
								if (a_IFields.isSupported(125, 0)) {
									if (relations == null) {
										relations = new ArrayList<TDataType>(data.getCount());
									}

									TDataType relationData = new TDataType();
									String strData = data.getString(data.getColumnIndex(Relation.TYPE));
									if (strData == null || strData.length() == 0) {
										relationData.type = Relation.TYPE_ASSISTANT;
									} else {
										relationData.type = data.getInt(data.getColumnIndex(Relation.TYPE));
									}

									if (relationTypes.get(relationData.type)
									&&	isSupported(a_IFields, 125,
											toAndroidType(125, relationData.type))) {
										relationData.label = data.getString(data.getColumnIndex(Relation.NAME));
										if (relationData.type == Relation.TYPE_CUSTOM) {
											relationData.name = data.getString(data.getColumnIndex(Relation.LABEL));
										}

										relations.add(relationData);
									}
								}
							} else if (Event.CONTENT_ITEM_TYPE.equalsIgnoreCase(mimeType)) {
								// Birthday and anniversary rows fill their own fields when 101 or
								// 118 is supported. Otherwise they fall into the generic events
								// branch, where eventTypes decides whether they are kept.
								if (data.getInt(data.getColumnIndex(Event.TYPE)) == Event.TYPE_BIRTHDAY
								&&	a_IFields.isSupported(101, 0)) {
									if (birthday == null) {
										birthday = data.getString(data.getColumnIndex(Event.START_DATE));
									}
								} else if (data.getInt(data.getColumnIndex(Event.TYPE)) == Event.TYPE_ANNIVERSARY
								&&		 a_IFields.isSupported(118, 0)) {
									if (anniversary == null) {
										anniversary = data.getString(data.getColumnIndex(Event.START_DATE));
									}
								} else {
									// A generic event is kept only when 126 is supported, its code
									// is in eventTypes and its flag is supported; an empty type
									// becomes TYPE_OTHER.
									if (a_IFields.isSupported(126, 0)) {
										if (events == null) {
											events = new ArrayList<TDataType>(data.getCount());
										}

										TDataType eventData = new TDataType();
										String strData = data.getString(data.getColumnIndex(Event.TYPE));
										if (strData == null || strData.length() == 0) {
											eventData.type = Event.TYPE_OTHER;
										} else {
											eventData.type = data.getInt(data.getColumnIndex(Event.TYPE));
										}

										if (eventTypes.get(eventData.type)
										&&	 isSupported(a_IFields, 126,
												toAndroidType(126, eventData.type))) {

											eventData.label = data.getString(data.getColumnIndex(Event.START_DATE));

											if (eventData.type == Event.TYPE_CUSTOM) {
												eventData.name = data.getString(data.getColumnIndex(Event.LABEL));
											}

											events.add(eventData);
										}
									}
								}
							}
						} while (data.moveToNext());

						// An array is replaced only when at least one entry was accepted, so a
						// field that already held entries keeps them when the rows give none.
						if (phoneNumbers != null && phoneNumbers.size() > 0) {
							phones = new TDataType[phoneNumbers.size()];
							phoneNumbers.toArray(phones);
						}

						if (emailAdds != null && emailAdds.size() > 0) {
							emails = new TDataType[emailAdds.size()];
							emailAdds.toArray(emails);
						}

						if (imAdresses != null && imAdresses.size() > 0) {
							imAddresses = new TDataType[imAdresses.size()];
							imAdresses.toArray(imAddresses);
						}

						if (addresses != null && addresses.size() > 0) {
							postalAddresses = new TDataType[addresses.size()];
							addresses.toArray(postalAddresses);
						}

						if (websites != null && websites.size() > 0) {
							this.websites = new TDataType[websites.size()];
							websites.toArray(this.websites);
						}

						if (relations != null && relations.size() > 0) {
							this.relations = new TDataType[relations.size()];
							relations.toArray(this.relations);
						}

						if (events != null && events.size() > 0) {
							this.events = new TDataType[events.size()];
							events.toArray(this.events);
						}

						// The extra loader gets this contact and the cursor, which is already past
						// the last row, before finally closes the cursor.
						if (contactList.additionalPIM != null) {
							contactList.additionalPIM.loadContactData(this, data);
						}
					}
				} finally {
					data.close();
					data = null;
				}
			}

			// The contact is rejected when every loaded field is empty. displayName and starred
			// are not part of the test, so a contact with only a display name still throws.
			if (	 (structuredName == null
					  || (TextUtils.isEmpty(structuredName.label) && TextUtils.isEmpty(structuredName.mimeType)
					  &&  TextUtils.isEmpty(structuredName.category) && TextUtils.isEmpty(structuredName.format)
					  &&  TextUtils.isEmpty(structuredName.defaultValue)))
				&&  (postalAddresses == null || postalAddresses.length == 0)
				&&  (phones == null || phones.length == 0)
				&&  (emails == null || emails.length == 0)
				&&  (imAddresses == null || imAddresses.length == 0)
				&&  (websites == null || websites.length == 0)
				&&  (relations == null || relations.length == 0)
				&&  (events == null || events.length == 0)
				&&  anniversary == null
				&&  birthday == null
				&&  photo == null
				&&  organizationName == null
				&&  organizationTitle == null
				&&  note == null
				&&  nickname == null
				&&  TextUtils.isEmpty(phoneticGivenName)
				&&  TextUtils.isEmpty(phoneticFamilyName)
				&&  TextUtils.isEmpty(phoneticMiddleName)) {
				Log.e(CoreConfig.logTag, "loadOthers - empty item");
				throw new PIMException("This Item is invalid",
						12,
						Long.toString(id));
			}
		}
	}

	/**
	 * Returns a new array one longer than a_In, with an added entry holding the given type code,
	 * value, primary mark and name; a null or empty input gives a one-element array. The new entry
	 * is always last, and duplicates are not checked. Callers must store the result with
	 * setTypeArray.
	 */
	private static TDataType[] addType(
			TDataType[] a_In
	,		final int a_Format
	,		final String a_Data
	,		final boolean a_Preferred
	,		final String a_Data2) {
		TDataType[] result = null;
		int index = -1;

		if (a_In == null || a_In.length == 0) {
			index = 0;
			a_In = new TDataType[1];
			a_In[0] = new TDataType();
		}

		// index stays -1 only when a_In had entries. The copy loop then leaves it at a_In.length,
		// which is the slot of the new entry.
		if (index == -1) {
			result = new TDataType[a_In.length + 1];
			for (index = 0; index < a_In.length; ++index) {
				result[index] = a_In[index];
			}

			result[index] = new TDataType();
		} else {
			result = a_In;
		}

		result[index].type = a_Format;
		result[index].label = a_Data;
		result[index].required = a_Preferred;
		result[index].name = a_Data2;

		return result;
	}

	/**
	 * Only 110 is stored; other ids are ignored.
	 */
	@Override
	public final void setBinaryField(final int a_PropertyId, final byte[] a_Value) {
		switch (a_PropertyId) {
			case 110:
				photo = a_Value;
				// A null value leaves photoLength unchanged; removeField resets both.
				if (photo != null) {
					photoLength = photo.length;
				}
				break;
		}
	}

	/**
	 * a_State is ignored, and only 1315 has an effect, through setBooleanAttribute.
	 */
	@Override
	public final void setBooleanField(final int a_PropertyId, final int a_State, final boolean a_Value) {
		setBooleanAttribute(a_PropertyId, a_Value);
	}

	/**
	 * Birthday and anniversary are kept as formatted strings, and getLongField converts them back
	 * with parseBirthday.
	 */
	@Override
	public final void setLongField(final int a_PropertyId, final int a_State, final long a_Value) {
		switch (a_PropertyId) {
			case 101:
				birthday = AndroidDevice.formatBirthday(a_Value);
				break;
			case 118:
				anniversary = AndroidDevice.formatBirthday(a_Value);
				break;
		}
	}

	/**
	 * Every call is ignored; no int field can be set.
	 */
	@Override
	public final void setIntField(final int a_PropertyId, final int a_State, final int a_Value) {
	}

	@Override
	public final void setStringField(final int a_PropertyId, final int a_State, final String a_Value) {
		setStringFieldValue(a_PropertyId, a_State, a_Value);
	}

	/**
	 * 109 takes the company from element 0, 100 appends an address from exactly seven elements and
	 * 106 replaces the name from exactly five. 114, 103, 125 and 126 append an entry from element
	 * 0 with an optional name in element 1. Null arrays and wrong lengths are ignored.
	 */
	@Override
	public final void setStringArrayField(final int a_PropertyId, final int a_State, final String[] a_Value) {
		// Example: state 0x88 for an email sets preferred; toTypeIndex then strips 0x80, and flag
		// 8 gives code 1.
		final boolean preferred = (a_State & 0x80) > 0;
		if (a_PropertyId == 109 && a_Value != null) {
			// Only the company is set, since organizationTitle comes from
			// setStringFieldValue(116); a_Value must have at least one element.
			organizationName = a_Value[0];
		} else if (a_PropertyId == 100 && a_Value != null && a_Value.length == 7) {
			// Uses the same append steps as addType, written out here because an address fills
			// seven fields instead of two.
			TDataType[] values = getTypeArray(a_PropertyId);
			TDataType[] result;
			int index = -1;

			// The type index comes from the state with the preferred bit removed. The preferred
			// bit is kept separately in required.
			int type = toTypeIndex(a_PropertyId, a_State);
			if (values == null || values.length == 0) {
				index = 0;
				values = new TDataType[1];
				values[0] = new TDataType();
			}

			if (index == -1) {
				result = new TDataType[values.length + 1];
				for (index = 0; index < values.length; index++) {
					result[index] = values[index];
				}

				result[index] = new TDataType();
			} else {
				result = values;
			}

			result[index].type = type;
			result[index].label = a_Value[0];
			result[index].mimeType = a_Value[1];
			result[index].category = a_Value[2];
			result[index].format = a_Value[3];
			result[index].defaultValue = a_Value[4];
			result[index].extra = a_Value[5];
			result[index].description = a_Value[6];
			result[index].required = preferred;

			setTypeArray(a_PropertyId, result);
		} else if (a_PropertyId == 106 && a_Value != null && a_Value.length == 5) {
			// A new object replaces any earlier name, so all five parts are overwritten, null ones
			// included.
			structuredName = new TDataType();

			structuredName.label = a_Value[0];
			structuredName.mimeType = a_Value[1];
			structuredName.category = a_Value[2];
			structuredName.format = a_Value[3];
			structuredName.defaultValue = a_Value[4];
		} else if ((a_PropertyId == 114 ||
					a_PropertyId == 103 ||
					a_PropertyId == 125 ||
					a_PropertyId == 126) &&
				    a_Value != null && a_Value.length > 0) {
			setTypeArray(a_PropertyId
			,	  addType(getTypeArray(a_PropertyId)
				  ,		toTypeIndex(a_PropertyId, a_State)
				  ,		a_Value[0]
				  ,		preferred
				  ,		(a_Value.length > 1 ? a_Value[1] : null)));
		}
	}

	public final void setChanged(final boolean a_Modified) {
		changed = a_Modified;
	}

	/**
	 * Has no effect; both arguments are ignored.
	 */
	@Override
	public final void applyFields(final IFields a_IFields, final boolean a_ModificationOnly) {
	}

	@Override
	public final byte[] getBinaryField(final int a_PropertyId) {
		switch (a_PropertyId) {
			case 110:
				return photo;
		}

		return null;
	}

	/**
	 * Only 1315 is answered, true when starred is 1; any other id gives false even when it holds
	 * data.
	 */
	@Override
	public final boolean hasField(final int a_PropertyId) {
		boolean value = false;

		switch (a_PropertyId) {
			case 1315:
				value = (starred == 1);
				break;
		}

		return value;
	}

	/**
	 * Dates are parsed from the stored strings, and ids other than 101 and 118 give 0.
	 */
	@Override
	public final long getLongField(final int a_PropertyId) {
		long value;

		switch (a_PropertyId) {
			case 101:
				value = AndroidDevice.parseBirthday(birthday);
				break;
			case 118:
				value = AndroidDevice.parseBirthday(anniversary);
				break;
			default:
				value = 0L;
				break;
		}

		return value;
	}

	/**
	 * Returns 0 whatever the contact holds; getFieldIds and getIntField give the real counts.
	 */
	@Override
	public final int getFieldCount() {
		return 0;
	}

	@Override
	public final PIMList getList() {
		return contactList;
	}

	/**
	 * Mirrors setStringArrayField: 114, 103, 125 and 126 return [label, name], 109 returns one
	 * element, 106 returns five parts and 100 returns seven. The first three kinds return nulls
	 * inside the array when data or the index is missing, 100 returns null instead, and other ids
	 * return null.
	 */
	@Override
	public final String[] getStringArrayField(final int a_PropertyId, final int a_Index) {
		String[] data = null;

		if (a_PropertyId == 114
		||	a_PropertyId == 103
		||	a_PropertyId == 125
		||	a_PropertyId == 126) {
			data = new String[2];
			TDataType[] arrayItems = getTypeArray(a_PropertyId);
			if (arrayItems != null && arrayItems.length > a_Index) {
				data[0] = arrayItems[a_Index].label;
				data[1] = arrayItems[a_Index].name;
			}
		} else if (a_PropertyId == 109) {
			data = new String[1];
			if (organizationName != null) {
				data[0] = organizationName;
			}
		} else if (a_PropertyId == 100) {
			TDataType[] arrayItems = getTypeArray(a_PropertyId);
			if (arrayItems != null && arrayItems.length > a_Index) {
				data = new String[7];
				data[0] = arrayItems[a_Index].label;
				data[1] = arrayItems[a_Index].mimeType;
				data[2] = arrayItems[a_Index].category;
				data[3] = arrayItems[a_Index].format;
				data[4] = arrayItems[a_Index].defaultValue;
				data[5] = arrayItems[a_Index].extra;
				data[6] = arrayItems[a_Index].description;
			}
		} else if (a_PropertyId == 106) {
			data = new String[5];

			if (structuredName != null) {
				data[0] = structuredName.label;
				data[1] = structuredName.mimeType;
				data[2] = structuredName.category;
				data[3] = structuredName.format;
				data[4] = structuredName.defaultValue;
			}
		}

		return data;
	}

	/**
	 * Only the photo can be removed, under id 110 or 8, and both the bytes and photoLength are
	 * cleared.
	 */
	@Override
	public final void removeField(final int a_PropertyId) {
		if (a_PropertyId == 110
		||	a_PropertyId == 8) {
			photo = null;
			photoLength = 0;
		}
	}

	@Override
	public final void setBooleanAttribute(final int a_PropertyId, final boolean a_Value) {
		switch (a_PropertyId) {
			case 1315:
				starred = a_Value ? 1 : 0;
				break;
		}
	}

	/**
	 * Appends one value for multi-valued ids and sets single-valued strings after trimming.
	 * a_Value must be non-null for the single-valued ids, because trim is called on it.
	 */
	@Override
	public final void setStringFieldValue(final int a_PropertyId, final int a_State, final String a_Value) {
		final boolean preferred = (a_State & 0x80) > 0;
		switch (a_PropertyId) {
			case 114:
			case 103:
			case 125:
			case 126:
			case 117: {
				// a_Value becomes the label, with no name. Example: a relation with state exactly
				// 0x80 is read as preferred and, through the special case in toTypeIndex, as code
				// 8.
				setTypeArray(a_PropertyId
				,	  addType(getTypeArray(a_PropertyId)
				  ,		toTypeIndex(a_PropertyId, a_State)
				  ,		a_Value
				  ,		preferred
				  ,		null));
			} break;
			case 1100: {
				TDataType[] values = getTypeArray(a_PropertyId);
				// The bits of a_State above 0xfffff select the protocol, and exactly one of the
				// listed bits must be set; any other combination gives protocol -1. Example:
				// 0x40000008 gives protocol 3 and code 1.
				TImData imData = new TImData(this, a_Value);

				// The IM protocol is encoded in the upper bits
				switch (~0xfffff & a_State) {
					case 0x80000000:
						imData.protocol = 8;
						break;
					case 0x100000:
						imData.protocol = 0;
						break;
					case 0x200000:
						imData.protocol = 6;
						break;
					case 0x400000:
						imData.protocol = 7;
						break;
					case 0x800000:
						imData.protocol = 1;
						break;
					case 0x4000000:
						imData.protocol = 2;
						break;
					case 0x10000000:
						imData.protocol = 5;
						break;
					case 0x20000000:
						imData.protocol = 4;
						break;
					case 0x40000000:
						imData.protocol = 3;
						break;
					default:
						imData.protocol = -1;
						break;
				}

				TDataType[] result = addType(
						values
				,		toTypeIndex(a_PropertyId, a_State)
				,		imData.address
				,		preferred
				,		null);
				// addType puts the new entry last, so the last slot is the entry just added. The
				// protocol is stored as a decimal string, -1 included, and category gets
				// customProtocol, which the TImData constructor does not set.
				result[result.length - 1].mimeType = String.valueOf(imData.protocol);
				result[result.length - 1].category = imData.customProtocol;

				setTypeArray(a_PropertyId, result);
			} break;
			case 105:
			case 107:
			case 116:
			case 108:
			case 122:
			case 123:
			case 124:
			case 1410: {
				switch (a_PropertyId) {
					case 105:
						displayName = a_Value.trim();
						break;
					case 107:
						nickname = a_Value.trim();
						break;
					case 116:
						organizationTitle = a_Value.trim();
						break;
					case 108:
						// Notes are also changed from CRLF to LF line endings.
						note = a_Value.trim().replace("\r\n", "\n");
						break;
					case 122:
						phoneticGivenName = a_Value.trim();
						break;
					case 123:
						phoneticFamilyName = a_Value.trim();
						break;
					case 124:
						phoneticMiddleName = a_Value.trim();
						break;
					case 1410:
						sortKey = a_Value.trim();
						break;
				}
			} break;
		}
	}

	/**
	 * Reads the full-size photo file for a_PhotoFileId. Returns null below SDK 14, for ids of 0 or
	 * less, when the file is larger than a positive a_MaxLength, or on IOException, which is
	 * logged.
	 */
	private byte[] getDataDisplayPhoto(final long a_PhotoFileId
									,	 final long a_MaxLength) {
		byte[] buffer = null;

		if (VersionTools.getSdkVersion() >= 14 && a_PhotoFileId > 0) {
			if (debug) {
				Log.d(CoreConfig.logTag, "BContact - getDataDisplayPhoto - a_PhotoFileId = " + a_PhotoFileId);
			}

			final Uri kPhotoUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, a_PhotoFileId);

			try {
				AssetFileDescriptor kAssetFileDescriptor = context.getContentResolver().openAssetFileDescriptor(kPhotoUri, "r");
				if (kAssetFileDescriptor != null) {
					// A limit of 0 or less turns the size check off, and a descriptor of unknown
					// length (-1) is read whatever the limit.
					if (a_MaxLength > 0 && kAssetFileDescriptor.getLength() > a_MaxLength) {
						kAssetFileDescriptor.close();
					} else {
						final InputStream kInputStream = kAssetFileDescriptor.createInputStream();
						buffer = IoUtils.readFully(kInputStream);
					}
				}
			} catch (IOException e) {
				Log.e(CoreConfig.logTag, "BContact - getDataDisplayPhoto -", e);
			}
		}

		return buffer;
	}

	/**
	 * From SDK 11 on, the thumbnail URI string from the aggregate row is opened, and an empty
	 * string gives null. Older builds open the photo directory under the contact URI built from
	 * a_ContactId. IOException is logged and gives null.
	 */
	private byte[] getDataThumbnailPhoto(final String a_ThumbnailPhotoUri
		,	 final long a_ContactId) {
		byte[] buffer = null;

		if (debug) {
			Log.d(CoreConfig.logTag, "BContact - getDataThumbnailPhoto - a_ThumbnailPhotoUri = " + a_ThumbnailPhotoUri);
		}

		try {
			Uri kPhotoUri;
			if (VersionTools.getSdkVersion() >= 11) {
				if (TextUtils.isEmpty(a_ThumbnailPhotoUri)) {
					return buffer;
				}

				kPhotoUri = Uri.parse(a_ThumbnailPhotoUri);
			} else {
				Uri kContactUri = Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(a_ContactId));
				kPhotoUri = Uri.withAppendedPath(kContactUri, Contacts.Photo.CONTENT_DIRECTORY);
			}

			AssetFileDescriptor kAssetFileDescriptor = context.getContentResolver().openAssetFileDescriptor(kPhotoUri, "r");
			if (kAssetFileDescriptor != null) {
				final InputStream kInputStream = kAssetFileDescriptor.createInputStream();
				buffer = IoUtils.readFully(kInputStream);
			}
		} catch (IOException e) {
			Log.e(CoreConfig.logTag, "BContact - getDataThumbnailPhoto -", e);
		}

		return buffer;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	private class TDataId {
	}

	/**
	 * Carries one IM address while setStringFieldValue decodes its protocol. protocol is set from
	 * the state bits, and nothing in this class assigns customProtocol.
	 */
	private class TImData {
		private final BContact owner;

		int protocol;
		String address;
		String customProtocol;

		TImData(final BContact a_Owner, final String a_StrData) {
			owner = a_Owner;

			address = a_StrData;
		}
	}
}
