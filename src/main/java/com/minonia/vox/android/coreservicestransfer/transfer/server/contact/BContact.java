/*
 * Holds one Android raw contact as a PIM item keyed by integer field ids, loading it from the
 * contacts provider and writing it back as batched provider operations. load reads the raw contact
 * row, then loadData turns each Data row into a string field or a TDataType entry, keeping
 * multi-valued entries only when their type is in the matching type set and supported by the
 * IFields given. The get and set methods translate between PIM attribute flags and stored type
 * codes through typeIndexFromFlags, flagsFromTypeIndex and imProtocolFlags. applyFields then
 * either inserts the contact with insertContact or diffs it against the stored rows in
 * updateContact; both hand operations to the list's batch collector and flush it.
 */
package com.minonia.vox.android.coreservicestransfer.transfer.server.contact;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.sync.client.devices.android.AndroidDevice;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.IBatchModeCollector;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.TDataType;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.IFields;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMException;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMList;
import com.minonia.vox.android.coreservicestransfer.tools.BUtils;
import com.minonia.vox.android.coreservicestransfer.tools.IoUtils;
import com.minonia.vox.android.coreservicestransfer.tools.VersionTools;
import com.minonia.vox.android.coreservicestransfer.tools.account.AccountController.AccountControllerMode;
import com.minonia.vox.android.coreservicestransfer.tools.account.ContactAccount;
import com.minonia.vox.android.coreservicestransfer.transfer.client.Contact;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Each TDataType entry reuses its members per kind: size holds the stored type code from data2,
 * label the value, required the primary flag and name the custom label from data3. Addresses and
 * the structured name spread their parts over label, mimeType, category, format, defaultValue,
 * extra and description, and IM entries keep the protocol number in mimeType and the data6 column
 * in category.
 */
public class BContact implements Contact {

	private final static boolean logEnabled = CoreConfig.enabledByDefault && false;

	/**
	 * load reads a raw contact cursor by position, expecting _id, starred, version, account_name
	 * and account_type at positions 0 to 4 in exactly this order, so reordering or inserting
	 * columns ahead of these changes what load reads.
	 */
	public static final String[] rawContactProjection = new String[] {
			"_id", "starred", "version", "account_name", "account_type", "sync1", "dirty", "deleted"};

	private final static boolean useFixedAccount = CoreConfig.enabledByDefault && false;

	/**
	 * Stored phone type codes this class reads and may delete; the constructor copies them into
	 * phoneTypeSet. A stored row whose type is missing here is skipped by loadData and is not
	 * deleted by updateContact. Only membership matters, not the order.
	 */
	private static final Integer[] phoneTypeCodes = new Integer[] {
			2, 1, 3, 4, 5, 6, 7, 9, 11, 13, 17, 18, 8, 10, 12, 14, 15, 16, 19, 20, 0};

	/**
	 * Email type codes for emailTypeSet; a stored email row with an empty data2 is read as type 3
	 * both in loadData and in updateContact.
	 */
	private static final Integer[] emailTypeCodes = new Integer[] {3, 1, 2, 4, 0};

	/**
	 * Postal type codes for postalTypeSet; address rows whose data2 is outside this set are
	 * ignored on load and left in place on update.
	 */
	private static final Integer[] postalTypeCodes = new Integer[] {3, 1, 2, 0};

	/**
	 * IM type codes for imTypeSet, the same three types that imProtocolFlags turns into the flags
	 * 8, 512 and 32.
	 */
	private static final Integer[] imTypeCodes = new Integer[] {3, 1, 2};

	/**
	 * Website type codes for websiteTypeSet; 7 is also the type given to a website row whose data2
	 * is empty.
	 */
	private static final Integer[] websiteTypeCodes = new Integer[] {1, 2, 3, 4, 5, 6, 7};

	/**
	 * Relation type codes for relationTypeSet; a relation row with an empty data2 is read as type
	 * 1.
	 */
	private static final Integer[] relationTypeCodes = new Integer[] {
			1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 0};

	/**
	 * Only event types 2 and 0 enter the dates array, because contact_event rows with data2 3 or 1
	 * are taken as birthday and anniversary when those keys are supported.
	 */
	private static final Integer[] eventTypeCodes = new Integer[] {2, 0};

	/**
	 * Also sets the size of the result buffer in getFieldIds.
	 */
	public static final int[] supportedKeys = new int[] {
			105, 106, 107, 109, 116, 108, 114, 103, 100, 101, 118, 117, 110, 1315, 1100, 1400, 1410, 122, 123,
			124, 125, 126};

	protected boolean modified;

	/**
	 * Key 1410 reads and writes this value. applyFields uses it to look up the writable account
	 * the contact is saved into, and load fills it from the account name and type when the list
	 * works in raw contacts mode.
	 */
	protected String syncAccountId;

	/**
	 * Set by applyFields before saving. insertContact writes account_type and account_name only
	 * when the account and both of these are non-null; otherwise it inserts through the list's own
	 * raw contact URI.
	 */
	protected ContactAccount account;

	/**
	 * Version column read by load; hashCode packs it with starred, and queries the provider
	 * instead while it is 0.
	 */
	private int cachedVersion;

	protected String displayName;
	protected String company;
	protected String jobTitle;
	protected String note;

	/**
	 * Structured name parts from the name row: label is data3, mimeType data2, category data5,
	 * format data4 and defaultValue data6. Key 106 reads and writes it as an array of exactly five
	 * strings in that order.
	 */
	protected TDataType name;

	/**
	 * Multi-valued fields. loadData leaves each one unchanged unless at least one row qualifies,
	 * so an empty result is null rather than an empty array; the setters grow them one entry at a
	 * time through appendDataValue.
	 */
	protected TDataType[] relations;
	protected TDataType[] phones;
	protected TDataType[] addresses;
	protected TDataType[] emails;
	protected TDataType[] instantMessages;
	protected TDataType[] dates;

	/**
	 * Key 110 reports 2 for these bytes when they begin with the PNG signature, 1 for any other
	 * non-empty data and 0 when there is none.
	 */
	protected byte[] photo;

	protected TDataType[] websites;

	/**
	 * Kept as the strings stored in contact_event rows whose data2 is 3 for the birthday and 1 for
	 * the anniversary; setLongField and getLongField convert them to and from long values.
	 */
	protected String birthday;
	protected String anniversary;
	protected String nickname;

	protected String phoneticGivenName;
	protected String phoneticFamilyName;
	protected String phoneticMiddleName;

	/**
	 * 1 when starred, else 0. Key 1315 maps onto it through setBooleanAttribute and hasField, and
	 * it is written to the raw contact on insert and, when 1315 is supported, on update.
	 */
	protected int starred;

	protected int photoLength = 0;

	protected Context context;

	/**
	 * -1 marks a contact not yet stored: applyFields then inserts instead of updating, and the
	 * constructor builds no contactUri for it.
	 */
	public long rawContactId;

	protected BContactList contactList;

	/**
	 * Non-null only once the raw contact id is known; reload skips loading and hashCode returns -1
	 * while it is null.
	 */
	protected Uri contactUri;

	/**
	 * Lookup sets built from the type code arrays by the constructor. SparseBooleanArray.get
	 * returns false for an absent key, so any type code not listed reads as not handled.
	 */
	protected SparseBooleanArray phoneTypeSet;
	protected SparseBooleanArray emailTypeSet;
	protected SparseBooleanArray imTypeSet;
	protected SparseBooleanArray postalTypeSet;
	protected SparseBooleanArray websiteTypeSet;
	protected SparseBooleanArray relationTypeSet;
	protected SparseBooleanArray eventTypeSet;

	/**
	 * Each instance builds its own type sets. contactUri is left null for a negative id, which
	 * load relies on to tell a fresh item from one with a known row.
	 */
	public BContact(Context context, long rawContactId, BContactList list) {
		super();
		this.context = context;
		this.rawContactId = rawContactId;
		this.contactList = list;
		if (this.rawContactId >= 0) {
			this.contactUri = BContact.buildContactUri(this.rawContactId, contactList);
		}

		phoneTypeSet = new SparseBooleanArray(phoneTypeCodes.length);
		for (Integer item : phoneTypeCodes) {
			phoneTypeSet.put(item, true);
		}

		emailTypeSet = new SparseBooleanArray(emailTypeCodes.length);
		for (Integer item : emailTypeCodes) {
			emailTypeSet.put(item, true);
		}

		imTypeSet = new SparseBooleanArray(imTypeCodes.length);
		for (Integer item : imTypeCodes) {
			imTypeSet.put(item, true);
		}

		postalTypeSet = new SparseBooleanArray(postalTypeCodes.length);
		for (Integer item : postalTypeCodes) {
			postalTypeSet.put(item, true);
		}

		websiteTypeSet = new SparseBooleanArray(websiteTypeCodes.length);
		for (Integer item : websiteTypeCodes) {
			websiteTypeSet.put(item, true);
		}

		relationTypeSet = new SparseBooleanArray(relationTypeCodes.length);
		for (Integer item : relationTypeCodes) {
			relationTypeSet.put(item, true);
		}

		eventTypeSet = new SparseBooleanArray(eventTypeCodes.length);
		for (Integer item : eventTypeCodes) {
			eventTypeSet.put(item, true);
		}
	}

	/**
	 * Creates a URI that represents the contact: the raw contact URI of the
	 * list with the given identifier appended.
	 * @param identifier
	 * @param contactList
	 * @return the raw contact Uri
	 */
	private static Uri buildContactUri(long identifier,
			BContactList contactList) {
		Uri contactUri = ContentUris.withAppendedId(contactList.rawContactUri,
				identifier);
		return contactUri;
	}

	/**
	 * Returns the single string behind a text key, or null for any key it does not map;
	 * getStringField only calls it for the keys in its text cases.
	 */
	private String getTextField(int fieldId) {
		String result;
		switch (fieldId) {
		case 105:
			result = displayName;
			break;
		case 107:
			result = nickname;
			break;
		case 108:
			result = note;
			break;
		case 116:
			result = jobTitle;
			break;
		case 122:
			result = phoneticGivenName;
			break;
		case 123:
			result = phoneticFamilyName;
			break;
		case 124:
			result = phoneticMiddleName;
			break;
		case 1410:
			result = syncAccountId;
			break;
		default:
			result = null;
			break;
		}

		return result;
	}

	/**
	 * For the multi-valued keys, index selects an entry and its label, which holds the stored
	 * value, is returned. A missing array or an index at or past the array length gives null
	 * rather than an exception.
	 */
	@Override
	public final String getStringField(int id, int index) {
		String result = null;
		switch (id) {
		case 100:
		case 103:
		case 114:
		case 117:
		case 125:
		case 126:
			{
				TDataType[] dataArray = getDataArray(id);
				if (dataArray != null && dataArray.length > index) {
					result = dataArray[index].label;
				}
			}
			break;
		// Text keys share getTextField; 1410 returns the sync account id.
		case 105:
		case 107:
		case 116:
		case 122:
		case 123:
		case 124:
		case 1410:
			result = getTextField(id);
			break;
		case 108:
			{
				result = getTextField(id);
				// The note is read as stored; on devices whose manufacturer string equals the one
				// tested here, it is cut at the first occurrence of the marker tag, keeping only
				// the text before it, and elsewhere it is returned whole. Below SDK 5 the brand
				// string stands in for the manufacturer.
				String manufacturer = (VersionTools.getSdkVersion() >= 5 ?
						Build.MANUFACTURER.toLowerCase() : Build.BRAND.toLowerCase());
				if (manufacturer.equalsIgnoreCase("HTC")) {
					int positionHtcData = result.indexOf("<HTCData>");
					if (positionHtcData >= 0) {
						result = result.substring(0, positionHtcData);
					}
				}
			}
			break;
		// IM entries return their label, which holds the value stored from data1.
		case 1100:
			{
				TDataType[] dataArray = getDataArray(id);
				if (dataArray != null && dataArray.length > index) {
					result = dataArray[index].label;
				}
			}
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * Maps a multi-valued key to its backing array; setDataArray is its counterpart and both must
	 * list the same keys, or values written through one cannot be read through the other.
	 */
	private TDataType[] getDataArray(int id) {
		TDataType[] dataArray;
		switch (id) {
		case 100:
			dataArray = addresses;
			break;
		case 103:
			dataArray = emails;
			break;
		case 114:
			dataArray = phones;
			break;
		case 117:
			dataArray = websites;
			break;
		case 125:
			dataArray = relations;
			break;
		case 126:
			dataArray = dates;
			break;
		case 1100:
			dataArray = instantMessages;
			break;
		default:
			dataArray = null;
			break;
		}

		return dataArray;
	}

	/**
	 * Turns PIM attribute flags into the stored type code of one multi-valued key, the reverse of
	 * flagsFromTypeIndex and of the low bits of imProtocolFlags. Flags that match no case give 0.
	 * Example: a phone set with attributes 0x90 drops the 0x80 bit, leaves 16 and yields type 2,
	 * which flagsFromTypeIndex turns back into 16.
	 */
	private static int typeIndexFromFlags(int id, int flags) {
		// the "required" bit does not take part in the type
		int typeFlags = (id == 125 && flags == 0x80) ? flags : flags & ~0x80;
		switch (id) {
		case 100:
			switch (typeFlags) {
			case 8:
				return 1;
			case 32:
				return 3;
			case 512:
				return 2;
			case 131072:
				return 0;
			default:
				break;
			}
			break;
		case 103:
			switch (typeFlags) {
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
			default:
				break;
			}
			break;
		case 114:
			// Phone flags include combined values such as 12, 36, 516, 528, 576 and 4608, each
			// mapping to its own type; a combination not listed here falls through to 0.
			switch (typeFlags) {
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
			default:
				break;
			}
			break;
		case 117:
			switch (typeFlags) {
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
			default:
				break;
			}
			break;
		case 125:
			// Relation flag 32768 gives type 6 out of bit order, and flagsFromTypeIndex returns
			// 32768 for 6, so the pair still round-trips.
			switch (typeFlags) {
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
			default:
				break;
			}
			break;
		case 126:
			// Date flags 1, 32 and 2 give types 1, 2 and 3; 131072 gives 0.
			switch (typeFlags) {
			case 1:
				return 1;
			case 2:
				return 3;
			case 32:
				return 2;
			case 131072:
				return 0;
			default:
				break;
			}
			break;
		case 1100:
			// The protocol bits added by imProtocolFlags sit above bit 19, so masking with 0xffff
			// leaves only the IM type: 0x800008 keeps 8 and gives type 1.
			switch (0xffff & typeFlags) {
			case 8:
				return 1;
			case 32:
				return 3;
			case 512:
				return 2;
			default:
				break;
			}
			break;
		default:
			break;
		}

		// Unknown keys and flags end here with 0, which for phones, emails, addresses, relations
		// and dates is also the code that 131072 maps to.
		return 0;
	}

	/**
	 * Gives the PIM attribute flags for a stored type code, used both to report an entry's type
	 * and to ask IFields whether that type is supported. Any code without a case gives 0, and
	 * websites have no case for 0. Keys 107 and 109 appear only here, for support checks with the
	 * type read from data2.
	 */
	private static int flagsFromTypeIndex(int id, int index) {
		switch (id) {
		case 100:
			switch (index) {
			case 0:
				return 131072;
			case 1:
				return 8;
			case 2:
				return 512;
			case 3:
				return 32;
			default:
				break;
			}
			break;
		case 103:
			switch (index) {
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
			default:
				break;
			}
			break;
		case 107:
			switch (index) {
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
			default:
				break;
			}
			break;
		case 109:
			switch (index) {
			case 0:
				return 131072;
			case 1:
				return 512;
			case 2:
				return 32;
			default:
				break;
			}
			break;
		case 114:
			switch (index) {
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
			default:
				break;
			}
			break;
		case 117:
			switch (index) {
			// Websites have flags for types 1 to 7 only.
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
			default:
				break;
			}
			break;
		case 125:
			switch (index) {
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
			default:
				break;
			}
			break;
		case 126:
			switch (index) {
			case 0:
				return 131072;
			case 1:
				return 1;
			case 2:
				return 32;
			case 3:
				return 2;
			default:
				break;
			}
			break;
		default:
			break;
		}

		return 0;
	}

	/**
	 * Combines the type flags of an IM entry with the flag of its protocol.
	 */
	private static int imProtocolFlags(int type, String protocol) {
		// The low part mirrors the IM cases of typeIndexFromFlags: type 1 gives 8, 2 gives 512, 3
		// gives 32 and any other type gives 0.
		int result;

		switch (type) {
		case 1:
			result = 8;
			break;
		case 2:
			result = 512;
			break;
		case 3:
			result = 32;
			break;
		default:
			result = 0;
			break;
		}

		// The protocol is the stored data5 string parsed as a decimal number; protocols 0 to 8
		// each add one high bit that setStringFieldValue turns back into the same number, and
		// other numbers add nothing. Text that is not a number makes Integer.parseInt throw
		// NumberFormatException. Example: type 2 with protocol "1" gives 512 | 0x800000.
		if (protocol != null) {
			switch (Integer.parseInt(protocol)) {
			case 0:
				result |= 0x100000;
				break;
			case 1:
				result |= 0x800000;
				break;
			case 2:
				result |= 0x4000000;
				break;
			case 3:
				result |= 0x40000000;
				break;
			case 4:
				result |= 0x20000000;
				break;
			case 5:
				result |= 0x10000000;
				break;
			case 6:
				result |= 0x200000;
				break;
			case 7:
				result |= 0x400000;
				break;
			case 8:
				result |= 0x80000000;
				break;
			default:
				break;
			}
		}

		return result;
	}

	private void setDataArray(int id, TDataType[] dataArray) {
		switch (id) {
		case 100:
			addresses = dataArray;
			break;
		case 103:
			emails = dataArray;
			break;
		case 114:
			phones = dataArray;
			break;
		case 117:
			websites = dataArray;
			break;
		case 125:
			relations = dataArray;
			break;
		case 126:
			dates = dataArray;
			break;
		case 1100:
			instantMessages = dataArray;
			break;
		default:
			break;
		}
	}

	/**
	 * Reports per-entry attribute flags: the type flags from flagsFromTypeIndex plus 0x80 when the
	 * entry is primary, so a primary phone of type 2 reads as 0x90. A missing array or an out of
	 * range index gives 0.
	 */
	@Override
	public final int getIntFieldAt(int id, int index) {
		int flags = 0;

		switch (id) {
		case 100:
		case 103:
		case 114:
		case 117:
		case 125:
		case 126:
			{
				TDataType[] dataArray = getDataArray(id);
				if (dataArray != null && dataArray.length > index) {
					flags = flagsFromTypeIndex(id, dataArray[index].size);
					if (dataArray[index].required) {
						flags |= 0x80;
					}
				}
			}
			break;
		// For the photo the index is ignored.
		case 110:
			if (photo != null && photo.length > 0) {
				// PNG data starts with the signature 89 50 4E 47 0D 0A 1A 0A
				if (photo.length >= 8 && photo[0] == -119 && photo[1] == 80 && photo[2] == 78 && photo[3] == 71
						&& photo[4] == 13 && photo[5] == 10 && photo[6] == 26 && photo[7] == 10) {
					flags = 2;
				} else {
					flags = 1;
				}
			}
			break;
		// IM flags combine type and protocol, so they match the attributes setStringFieldValue
		// decodes for key 1100.
		case 1100:
			{
				TDataType[] dataArray = getDataArray(id);
				if (dataArray != null && dataArray.length > index) {
					flags = imProtocolFlags(dataArray[index].size, dataArray[index].mimeType);
					if (dataArray[index].required) {
						flags |= 0x80;
					}
				}
			}
			break;
		default:
			break;
		}

		return flags;
	}

	/**
	 * Returns the keys for available PIM fields in this item.
	 * 
	 * @return int[]       PIM field keys for available PIM fields.
	 */
	@Override
	public final int[] getFieldIds() {
		// At most 19 conditional keys plus the two fixed ones are written, 21 of the 22 slots, so
		// the buffer is always cut to its exact length below.
		int[] result = new int[supportedKeys.length];
		int count = 0;

		{
			// A key is listed only for a value that is non-null and non-empty; the structured name
			// counts as soon as it is non-null, even with every part null.
			if (displayName != null && displayName.length() > 0) {
				result[count++] = 105;
			}
			if (name != null) {
				result[count++] = 106;
			}
			if (nickname != null && nickname.length() > 0) {
				result[count++] = 107;
			}
			if (company != null && company.length() > 0) {
				result[count++] = 109;
			}
			if (jobTitle != null && jobTitle.length() > 0) {
				result[count++] = 116;
			}
			if (phones != null && phones.length > 0) {
				result[count++] = 114;
			}
			if (emails != null && emails.length > 0) {
				result[count++] = 103;
			}
			if (instantMessages != null && instantMessages.length > 0) {
				result[count++] = 1100;
			}
			if (note != null && note.length() > 0) {
				result[count++] = 108;
			}
			if (addresses != null && addresses.length > 0) {
				result[count++] = 100;
			}
			if (birthday != null && birthday.length() > 0) {
				result[count++] = 101;
			}
			if (relations != null && relations.length > 0) {
				result[count++] = 125;
			}
			if (dates != null && dates.length > 0) {
				result[count++] = 126;
			}
			if (anniversary != null && anniversary.length() > 0) {
				result[count++] = 118;
			}
			if (websites != null && websites.length > 0) {
				result[count++] = 117;
			}
			if (phoneticGivenName != null && phoneticGivenName.length() > 0) {
				result[count++] = 122;
			}
			if (phoneticFamilyName != null && phoneticFamilyName.length() > 0) {
				result[count++] = 123;
			}
			if (phoneticMiddleName != null && phoneticMiddleName.length() > 0) {
				result[count++] = 124;
			}
			if (photo != null && photo.length > 0) {
				result[count++] = 110;
			}

			// Starred state and sync account id are listed in every case, even when unset;
			// getIntField still reports 0 for 1410 when the id is empty.
			result[count++] = 1315;
			result[count++] = 1410;
		}

		if (count < result.length) {
			int[] neww = new int[count];
			for (int i = 0; i < neww.length; ++i) {
				neww[i] = result[i];
			}
			result = neww;
		}

		return result;
	}

	/**
	 * Returns how many values a key holds: the array length for multi-valued keys, 0 or 1 for
	 * single ones and 0 for unknown keys. Key 1315 keeps the initial 1 whatever starred is, so
	 * whether the contact is starred is read through hasField.
	 */
	@Override
	public final int getIntField(int id) {
		int count = 1;

		switch (id) {
		case 100:
			count = addresses == null || addresses.length == 0 ? 0 : addresses.length;
			break;
		case 101:
			count = birthday == null || birthday.length() == 0 ? 0 : 1;
			break;
		case 103:
			count = emails == null || emails.length == 0 ? 0 : emails.length;
			break;
		case 105:
			count = displayName == null || displayName.length() == 0 ? 0 : 1;
			break;
		case 106:
			count = (name == null ? 0 : 1);
			break;
		case 107:
			count = nickname == null || nickname.length() == 0 ? 0 : 1;
			break;
		case 108:
			count = note == null || note.length() == 0 ? 0 : 1;
			break;
		case 109:
			count = company == null || company.length() == 0 ? 0 : 1;
			break;
		case 110:
			count = photo == null || photo.length == 0 ? 0 : 1;
			break;
		case 114:
			count = phones == null || phones.length == 0 ? 0 : phones.length;
			break;
		case 116:
			count = jobTitle == null || jobTitle.length() == 0 ? 0 : 1;
			break;
		case 117:
			count = websites == null ? 0 : websites.length;
			break;
		case 118:
			count = anniversary == null || anniversary.length() == 0 ? 0 : 1;
			break;
		case 122:
			count = phoneticGivenName == null || phoneticGivenName.length() == 0 ? 0 : 1;
			break;
		case 123:
			count = phoneticFamilyName == null || phoneticFamilyName.length() == 0 ? 0 : 1;
			break;
		case 124:
			count = phoneticMiddleName == null || phoneticMiddleName.length() == 0 ? 0 : 1;
			break;
		case 125:
			count = relations == null ? 0 : relations.length;
			break;
		case 126:
			count = dates == null ? 0 : dates.length;
			break;
		case 1100:
			count = instantMessages == null ? 0 : instantMessages.length;
			break;
		case 1315:
			break;
		case 1410:
			count = (TextUtils.isEmpty(syncAccountId) ? 0 : 1);
			break;
		default:
			count = 0;
			break;
		}

		return count;
	}

	@Override
	public final String getId() {
		return Long.toString(this.rawContactId);
	}

	/**
	 * Appends one raw contact insert followed by inserts for every set field to the batch, then
	 * flushes it. backup is the batch size before the raw contact insert, which makes it that
	 * operation's index; each data insert refers back to it for raw_contact_id, so the raw contact
	 * insert must stay the first operation added here.
	 */
	private void insertContact(IFields fields) {
		IBatchModeCollector collector = contactList.getBatchCollector();
		int backup = collector.size();
		Uri insertUri = contactList.addSyncAdapterParam(ContactsContract.Data.CONTENT_URI);
		if (account != null && CoreConfig.enabledByDefault) {
			Log.d(CoreConfig.logTag, "BContact - create: account = " + account.toString());
		}
		// sync1 is set to 1 only when the account controller is in native mode.
		ContentValues values = new ContentValues(4);
		if (contactList.accountController.getMode() == AccountControllerMode.MODE_NATIVE) {
			values.put("sync1", 1);
		}

		values.put("starred", starred);
		ContentProviderOperation operation;
		// With an account whose type and name are both set, the row goes to the standard raw
		// contacts URI carrying that account; otherwise it goes to the list's own raw contact URI
		// with no account columns.
		if (account != null && account.type != null && account.name != null) {
			values.put("account_type", account.type);
			values.put("account_name", account.name);
			operation = ContentProviderOperation
					.newInsert(contactList.addSyncAdapterParam(ContactsContract.RawContacts.CONTENT_URI))
					.withValues(values).build();
		} else {
			operation = ContentProviderOperation
					.newInsert(contactList.addSyncAdapterParam(contactList.rawContactUri))
					.withValues(values).build();
		}

		// rawContactId takes whatever the collector's add returns for the raw contact operation.
		rawContactId = collector.add(operation);
		// The name row carries displayName in data1 and the three phonetic names beside the five
		// structured parts.
		if (name != null) {
			collector.add(ContentProviderOperation
					.newInsert(insertUri)
					.withValueBackReference("raw_contact_id", backup)
					.withValue("mimetype", "vnd.android.cursor.item/name")
					.withValue("data3", name.label)
					.withValue("data2", name.mimeType)
					.withValue("data5", name.category)
					.withValue("data4", name.format)
					.withValue("data6", name.defaultValue)
					.withValue("data1", displayName)
					.withValue("data7", phoneticGivenName)
					.withValue("data9", phoneticFamilyName)
					.withValue("data8", phoneticMiddleName).build());
		}

		if (nickname != null) {
			collector.add(ContentProviderOperation
					.newInsert(insertUri)
					.withValueBackReference("raw_contact_id", backup)
					.withValue("mimetype", "vnd.android.cursor.item/nickname")
					.withValue("data1", nickname).build());
		}

		// Company and job title share one organization row, written with data2 set to 1.
		if (company != null || jobTitle != null) {
			collector.add(ContentProviderOperation
					.newInsert(insertUri)
					.withValueBackReference("raw_contact_id", backup)
					.withValue("mimetype", "vnd.android.cursor.item/organization")
					.withValue("data1", company)
					.withValue("data4", jobTitle)
					.withValue("data2", 1).build());
		}

		if (note != null) {
			collector.add(ContentProviderOperation
					.newInsert(insertUri)
					.withValueBackReference("raw_contact_id", backup)
					.withValue("mimetype", "vnd.android.cursor.item/note")
					.withValue("data1", note).build());
		}

		// Phones and emails are the only kinds checked against IFields in this method; IM,
		// address, photo, date and the other values are written as they are set.
		if (phones != null) {
			for (TDataType phone : phones) {
				if (isFieldSupported(fields, 114, flagsFromTypeIndex(114, phone.size))) {
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(insertUri)
							.withValueBackReference("raw_contact_id", backup)
							.withValue("mimetype", "vnd.android.cursor.item/phone_v2")
							.withValue("data1", phone.label)
							.withValue("data2", phone.size)
							.withValue("is_primary", phone.required ? 1 : 0)
							.withValue("is_super_primary", phone.required ? 1 : 0);
					if (phone.name != null && phone.name.length() > 0) {
						builder.withValue("data3", phone.name);
					}
					collector.add(builder.build());
				}
			}
		}

		if (emails != null) {
			for (TDataType email : emails) {
				if (isFieldSupported(fields, 103, flagsFromTypeIndex(103, email.size))) {
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(insertUri)
							.withValueBackReference("raw_contact_id", backup)
							.withValue("mimetype", "vnd.android.cursor.item/email_v2")
							.withValue("data1", email.label)
							.withValue("data2", email.size)
							.withValue("is_primary", email.required ? 1 : 0)
							.withValue("is_super_primary", email.required ? 1 : 0);
					if (email.name != null && email.name.length() > 0) {
						builder.withValue("data3", email.name);
					}
					collector.add(builder.build());
				}
			}
		}

		if (instantMessages != null) {
			for (TDataType im : instantMessages) {
				collector.add(ContentProviderOperation
						.newInsert(insertUri)
						.withValueBackReference("raw_contact_id", backup)
						.withValue("mimetype", "vnd.android.cursor.item/im")
						.withValue("data2", im.size)
						.withValue("data1", im.label)
						.withValue("data5", im.mimeType)
						.withValue("is_primary", im.required ? 1 : 0)
						.withValue("is_super_primary", im.required ? 1 : 0)
						.withValue("data6", im.category).build());
			}
		}

		if (addresses != null) {
			for (TDataType ad : addresses) {
				collector.add(ContentProviderOperation
						.newInsert(insertUri)
						.withValueBackReference("raw_contact_id", backup)
						.withValue("mimetype", "vnd.android.cursor.item/postal-address_v2")
						.withValue("data2", ad.size)
						.withValue("data5", ad.label)
						.withValue("data6", ad.mimeType)
						.withValue("data4", ad.category)
						.withValue("data7", ad.format)
						.withValue("data8", ad.defaultValue)
						.withValue("data9", ad.extra)
						.withValue("data10", ad.description)
						.withValue("is_primary", ad.required ? 1 : 0)
						.withValue("is_super_primary", ad.required ? 1 : 0).build());
			}
		}

		if (photo != null) {
			collector.add(ContentProviderOperation
					.newInsert(insertUri)
					.withValueBackReference("raw_contact_id", backup)
					.withValue("mimetype", "vnd.android.cursor.item/photo")
					.withValue("data15", photo).build());
		}

		// Birthday and anniversary become contact_event rows with data2 3 and 1, the same codes
		// loadData reads them back from.
		if (birthday != null) {
			collector.add(ContentProviderOperation
					.newInsert(insertUri)
					.withValueBackReference("raw_contact_id", backup)
					.withValue("mimetype", "vnd.android.cursor.item/contact_event")
					.withValue("data1", birthday)
					.withValue("data2", 3).build());
		}

		if (anniversary != null) {
			collector.add(ContentProviderOperation
					.newInsert(insertUri)
					.withValueBackReference("raw_contact_id", backup)
					.withValue("mimetype", "vnd.android.cursor.item/contact_event")
					.withValue("data1", anniversary)
					.withValue("data2", 1).build());
		}

		if (relations != null) {
			for (TDataType relation : relations) {
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(insertUri)
						.withValueBackReference("raw_contact_id", backup)
						.withValue("mimetype", "vnd.android.cursor.item/relation")
						.withValue("data1", relation.label)
						.withValue("data2", relation.size);
				if (relation.name != null && relation.name.length() > 0) {
					builder.withValue("data3", relation.name);
				}
				collector.add(builder.build());
			}
		}

		// Other dates keep their own type in data2 and their custom label in data3 when one is
		// set.
		if (dates != null) {
			for (TDataType d : dates) {
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(insertUri)
						.withValueBackReference("raw_contact_id", backup)
						.withValue("mimetype", "vnd.android.cursor.item/contact_event")
						.withValue("data1", d.label)
						.withValue("data2", d.size);
				if (d.name != null && d.name.length() > 0) {
					builder.withValue("data3", d.name);
				}
				collector.add(builder.build());
			}
		}

		if (websites != null) {
			for (TDataType website : websites) {
				collector.add(ContentProviderOperation
						.newInsert(insertUri)
						.withValueBackReference("raw_contact_id", backup)
						.withValue("mimetype", "vnd.android.cursor.item/website")
						.withValue("data1", website.label)
						.withValue("data2", website.size)
						.withValue("is_primary", website.required ? 1 : 0)
						.withValue("is_super_primary", website.required ? 1 : 0).build());
			}
		}

		// The additional PIM data also uses backup as its back reference to the new raw contact;
		// flush then sends the whole batch.
		if (contactList.additionalPim != null) {
			contactList.additionalPim.saveContactData(this, null, backup);
		}
		collector.flush();
	}

	/**
	 * Reconciles the stored Data rows with this item: each row is matched against a field, then
	 * updated when its columns differ, deleted when the field is gone and supported, or left
	 * alone; values no row matched are inserted afterwards. Falls back to insertContact when the
	 * query gives no cursor or no rows. Updates go through enqueue, deletes through addPending and
	 * inserts through add, all sent by one flush at the end.
	 */
	private void updateContact(IFields fields, boolean keepPhotoWithoutData) {
		// Done flags mark single-valued kinds already paired with a row, so later rows of the same
		// kind are not handled again and the kind is not inserted after the loop.
		boolean nameDone = false;
		boolean phoneticGivenNameDone = false;
		boolean phoneticFamilyDone = false;
		boolean phoneticMiddleNameDone = false;
		boolean nicknameDone = false;
		boolean orgDone = false;
		boolean noteDone = false;
		boolean birthdayDone = false;
		boolean anniversaryDone = false;
		boolean photoDone = false;

		// Per-type counters pair the n-th stored row of a type with the n-th local entry of that
		// type. Example: with two local type 2 phones and three stored type 2 rows, rows one and
		// two pair with entries 0 and 1, while the third finds no entry and is deleted.
		Map<Integer, Integer> phoneCounts = new HashMap<Integer, Integer>(phoneTypeCodes.length);
		Map<Integer, Integer> emailCounts = new HashMap<Integer, Integer>(emailTypeCodes.length);
		Map<Integer, Integer> imCounts = new HashMap<Integer, Integer>(imTypeCodes.length);
		Map<Integer, Integer> websiteCounts = new HashMap<Integer, Integer>(websiteTypeCodes.length);
		Map<Integer, Integer> relationCounts = new HashMap<Integer, Integer>(relationTypeCodes.length);
		Map<Integer, Integer> dateCounts = new HashMap<Integer, Integer>(eventTypeCodes.length);
		// Which of the seven address parts and five name parts IFields supports; an unsupported
		// part is neither compared nor written.
		boolean[] stringsSupported1 = fields.getSupportedComponents(100);
		boolean[] writableSupported = fields.getSupportedComponents(106);
		Uri updateUri = contactList.addSyncAdapterParam(ContactsContract.Data.CONTENT_URI);
		Cursor cursor = context.getContentResolver().query(updateUri, null, "raw_contact_id=?",
				new String[] { String.valueOf(rawContactId) }, null);
		if (cursor == null) {
			insertContact(fields);
			return;
		}

		if (!cursor.moveToFirst()) {
			cursor.close();

			insertContact(fields);
			return;
		}

		// doneList collects local entries paired with a stored row so the insert pass skips them;
		// primarys records each stored address row and whether it is already taken.
		ArrayList<TDataType> doneList = new ArrayList<TDataType>(cursor.getCount());
		ArrayList<BContact$TDataId> primarys = new ArrayList<BContact$TDataId>(4);
		IBatchModeCollector collector = contactList.getBatchCollector();
		collector.sizeOf(String.valueOf(rawContactId));
		try {
			do {
				String currentMimeType = cursor.getString(cursor.getColumnIndex("mimetype"));
				// Only the first organization row is handled, and only when IFields has no
				// attributes for 109 or supports the row's type. With company and title both null
				// it is deleted; otherwise it is updated only if data1 or data4 differs, two nulls
				// counting as equal.
				if (!orgDone && "vnd.android.cursor.item/organization".equalsIgnoreCase(currentMimeType)) {
					long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
					int type = cursor.getInt(cursor.getColumnIndex("data2"));
					if (!fields.hasAttributes(109) || fields.isSupported(109, flagsFromTypeIndex(109, type))) {
						if (company == null && jobTitle == null) {
							if (CoreConfig.enabledByDefault) {
								Log.d(CoreConfig.logTag, "BContact - update: remove ORG");
							}
							collector.addPending(ContentProviderOperation.newDelete(contactList.addSyncAdapterParam(
									ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId))).build());
							orgDone = true;
						} else {
							String Data_Column = cursor.getString(cursor.getColumnIndex("data1"));
							String Value_Column = cursor.getString(cursor.getColumnIndex("data4"));
							if ((company != null || Data_Column != null) && (Data_Column == null || !Data_Column.equals(company))
									|| (jobTitle != null || Value_Column != null) && (Value_Column == null || !Value_Column.equals(jobTitle))) {
								if (CoreConfig.enabledByDefault) {
									Log.d(CoreConfig.logTag, "BContact - update: ORG=" + company + ", TITLE=" + jobTitle);
								}
								collector.enqueue(ContentProviderOperation.newUpdate(contactList.addSyncAdapterParam(
										ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId)))
										.withValue("data1", company).withValue("data4", jobTitle)
										.withValue("data2", 1).build());
							}
							orgDone = true;
						}
					}
				} else if (!nicknameDone && "vnd.android.cursor.item/nickname".equalsIgnoreCase(currentMimeType)
						&& fields.isSupported(107, 0)) {
					long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
					int type = cursor.getInt(cursor.getColumnIndex("data2"));
					// A non-null nickname updates the first matching row, when its data1 differs,
					// and stops there; a null nickname deletes every supported nickname row,
					// because the done flag stays unset.
					if (!fields.hasAttributes(107) || fields.isSupported(107, flagsFromTypeIndex(107, type))) {
						if (nickname != null) {
							if (logEnabled) {
								Log.d(CoreConfig.logTag, "BContact - update: update NICKNAME " + nickname);
							}
							String Data_Column = cursor.getString(cursor.getColumnIndex("data1"));
							if (Data_Column == null || !Data_Column.equals(nickname)) {
								collector.enqueue(ContentProviderOperation.newUpdate(contactList.addSyncAdapterParam(
										ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId)))
										.withValue("data1", nickname).build());
							}
							nicknameDone = true;
						} else {
							if (logEnabled) {
								Log.d(CoreConfig.logTag, "BContact - update: remove NICKNAME");
							}
							collector.addPending(ContentProviderOperation.newDelete(contactList.addSyncAdapterParam(
									ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId))).build());
						}
					}
				} else if (!noteDone && "vnd.android.cursor.item/note".equalsIgnoreCase(currentMimeType)
						&& fields.isSupported(108, 0)) {
					long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
					// As with the nickname, a null note deletes each note row while a non-null one
					// updates only the first.
					if (note != null) {
						String Data_Column = cursor.getString(cursor.getColumnIndex("data1"));
						if (Data_Column == null || !Data_Column.equals(note)) {
							if (logEnabled) {
								Log.d(CoreConfig.logTag, "BContact - update: update NOTE " + note);
							}
							collector.enqueue(ContentProviderOperation.newUpdate(contactList.addSyncAdapterParam(
									ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId)))
									.withValue("data1", note).build());
						}
						noteDone = true;
					} else {
						if (logEnabled) {
							Log.d(CoreConfig.logTag, "BContact - update: remove NOTE");
						}
						collector.addPending(ContentProviderOperation.newDelete(contactList.addSyncAdapterParam(
								ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId))).build());
					}
				} else if (!nameDone && "vnd.android.cursor.item/name".equalsIgnoreCase(currentMimeType)) {
					long rowId = cursor.getLong(cursor.getColumnIndex("_id"));

					// Name parts are compared one by one and only supported parts count; the
					// update writes just those parts and leaves the others as stored. A null name
					// deletes every name row.
					if (name != null) {
						String Data_Column = cursor.getString(cursor.getColumnIndex("data3"));
						String Value_Column = cursor.getString(cursor.getColumnIndex("data2"));
						String Value1_Column = cursor.getString(cursor.getColumnIndex("data5"));
						String Value2_Column = cursor.getString(cursor.getColumnIndex("data4"));
						String Value3_Column = cursor.getString(cursor.getColumnIndex("data6"));

						// Example: with only the first part supported, a stored data3 that differs
						// from name.label triggers an update writing data3 alone.
						if (writableSupported[0] && (name.label != null || Data_Column != null)
								&& (Data_Column == null || !Data_Column.equals(name.label))
								|| writableSupported[1] && (name.mimeType != null || Value_Column != null)
								&& (Value_Column == null || !Value_Column.equals(name.mimeType))
								|| writableSupported[2] && (name.category != null || Value1_Column != null)
								&& (Value1_Column == null || !Value1_Column.equals(name.category))
								|| writableSupported[3] && (name.format != null || Value2_Column != null)
								&& (Value2_Column == null || !Value2_Column.equals(name.format))
								|| writableSupported[4] && (name.defaultValue != null || Value3_Column != null)
								&& (Value3_Column == null || !Value3_Column.equals(name.defaultValue))) {
							if (logEnabled) {
								Log.d(CoreConfig.logTag, "BContact - update: update NAME " + name);
							}

							ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(contactList.addSyncAdapterParam(
									ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId)));

							if (writableSupported[0]) {
								builder.withValue("data3", name.label);
							}
							if (writableSupported[1]) {
								builder.withValue("data2", name.mimeType);
							}
							if (writableSupported[2]) {
								builder.withValue("data5", name.category);
							}
							if (writableSupported[3]) {
								builder.withValue("data4", name.format);
							}
							if (writableSupported[4]) {
								builder.withValue("data6", name.defaultValue);
							}

							collector.enqueue(builder.build());
						}
						nameDone = true;
					} else {
						if (logEnabled) {
							Log.d(CoreConfig.logTag, "BContact - update: remove NAME");
						}
						collector.addPending(ContentProviderOperation.newDelete(contactList.addSyncAdapterParam(
								ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId))).build());
					}

					// Add extra names
					if (!phoneticGivenNameDone && fields.isSupported(122, 0)) {
						// Phonetic names live on the name row, given in data7, family in data9 and
						// middle in data8; on the first name row each supported one is written
						// with the item's value, null included, when the stored column is null or
						// different.
						String Data_Column = cursor.getString(cursor.getColumnIndex("data7"));
						if (Data_Column == null || !Data_Column.equals(phoneticGivenName)) {
							if (logEnabled) {
								Log.d(CoreConfig.logTag, "BContact - update: update PHONETIC_GIVEN_NAME " + name);
							}
							collector.enqueue(ContentProviderOperation.newUpdate(contactList.addSyncAdapterParam(
									ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId)))
									.withValue("data7", phoneticGivenName).build());
						}
						phoneticGivenNameDone = true;
					}

					if (!phoneticFamilyDone && fields.isSupported(123, 0)) {
						String Data_Column = cursor.getString(cursor.getColumnIndex("data9"));
						if (Data_Column == null || !Data_Column.equals(phoneticFamilyName)) {
							if (logEnabled) {
								Log.d(CoreConfig.logTag, "BContact - update: update PHONETIC_FAMILY_NAME " + name);
							}
							collector.enqueue(ContentProviderOperation.newUpdate(contactList.addSyncAdapterParam(
									ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId)))
									.withValue("data9", phoneticFamilyName).build());
						}
						phoneticFamilyDone = true;
					}

					if (!phoneticMiddleNameDone && fields.isSupported(124, 0)) {
						String Data_Column = cursor.getString(cursor.getColumnIndex("data8"));
						if (Data_Column == null || !Data_Column.equals(phoneticMiddleName)) {
							if (logEnabled) {
								Log.d(CoreConfig.logTag, "BContact - update: update PHONETIC_MIDDLE_NAME " + name);
							}
							collector.enqueue(ContentProviderOperation.newUpdate(contactList.addSyncAdapterParam(
									ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId)))
									.withValue("data8", phoneticMiddleName).build());
						}
						phoneticMiddleNameDone = true;
					}
				} else if (!photoDone && "vnd.android.cursor.item/photo".equalsIgnoreCase(currentMimeType)
						&& fields.isSupported(110, 0)) {
					// The first photo row is replaced with the new bytes without comparing them;
					// with no photo it is deleted unless keepPhotoWithoutData asks to keep it.
					long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
					if (photo != null) {
						if (logEnabled) {
							Log.d(CoreConfig.logTag, "BContact - update: update PHOTO " + photo);
						}
						collector.enqueue(ContentProviderOperation.newUpdate(contactList.addSyncAdapterParam(
								ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId)))
								.withValue("data15", photo).build());
						photoDone = true;
					} else if (!keepPhotoWithoutData) {
						if (logEnabled) {
							Log.d(CoreConfig.logTag, "BContact - update: remove PHOTO");
						}
						collector.addPending(ContentProviderOperation.newDelete(contactList.addSyncAdapterParam(
								ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId))).build());
					}
				} else if ("vnd.android.cursor.item/contact_event".equalsIgnoreCase(currentMimeType)) {
					long rowId = cursor.getLong(cursor.getColumnIndex("_id"));

					// A row with data2 3 is the birthday and one with data2 1 the anniversary,
					// each handled once and only when its key is supported; a null value deletes
					// the row.
					if (!birthdayDone && cursor.getInt(cursor.getColumnIndex("data2")) == 3
							&& fields.isSupported(101, 0)) {
						if (birthday != null) {
							String Data_Column = cursor.getString(cursor.getColumnIndex("data1"));
							if (Data_Column == null || !Data_Column.equalsIgnoreCase(birthday)) {
								if (logEnabled) {
									Log.d(CoreConfig.logTag, "BContact - update: update BIRTHDAY " + birthday);
								}
								collector.enqueue(ContentProviderOperation.newUpdate(contactList.addSyncAdapterParam(
										ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId)))
										.withValue("data1", birthday).build());
							}
							birthdayDone = true;
						} else {
							if (logEnabled) {
								Log.d(CoreConfig.logTag, "BContact - update: remove BIRTHDAY");
							}
							collector.addPending(ContentProviderOperation.newDelete(contactList.addSyncAdapterParam(
									ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId))).build());
							birthdayDone = true;
						}
					} else if (!anniversaryDone && cursor.getInt(cursor.getColumnIndex("data2")) == 1
							&& fields.isSupported(118, 0)) {
						if (anniversary != null) {
							String Data_Column = cursor.getString(cursor.getColumnIndex("data1"));
							if (Data_Column == null || !Data_Column.equalsIgnoreCase(anniversary)) {
								if (logEnabled) {
									Log.d(CoreConfig.logTag, "BContact - update: update ANNIVERSARY " + anniversary);
								}
								collector.enqueue(ContentProviderOperation.newUpdate(contactList.addSyncAdapterParam(
										ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId)))
										.withValue("data1", anniversary).build());
							}
							anniversaryDone = true;
						} else {
							if (logEnabled) {
								Log.d(CoreConfig.logTag, "BContact - update: remove ANNIVERSARY");
							}
							collector.addPending(ContentProviderOperation.newDelete(contactList.addSyncAdapterParam(
									ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId))).build());
							anniversaryDone = true;
						}
					} else {
						// Any other event row is a date; an empty data2 counts as type 2, as in
						// loadData.
						String typeColumn = cursor.getString(cursor.getColumnIndex("data2"));
						int index;
						if (typeColumn != null && typeColumn.length() != 0) {
							index = cursor.getInt(cursor.getColumnIndex("data2"));
						} else {
							index = 2;
						}

						if (dates != null && dates.length > 0) {
							Integer count = dateCounts.get(index);
							if (count == null) {
								count = 1;
							} else {
								count = count + 1;
							}
							dateCounts.put(index, count);

							TDataType currentDataType = getEventAt(index, count - 1);

							if (currentDataType != null) {
								doneList.add(currentDataType);

								String Data_Column = cursor.getString(cursor.getColumnIndex("data1"));
								String Value_Column = cursor.getString(cursor.getColumnIndex("data3"));

								// Dates compare the value case-insensitively, and the custom label
								// only when either side has one.
								if (Data_Column == null || !Data_Column.equalsIgnoreCase(currentDataType.label)
										|| (Value_Column != null || currentDataType.name != null)
										&& (Value_Column == null || !Value_Column.equalsIgnoreCase(currentDataType.name))) {
									if (logEnabled) {
										Log.d(CoreConfig.logTag, "BContact - update: update DATE " + currentDataType.label);
									}

									ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(contactList.addSyncAdapterParam(
											ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId)))
											.withValue("data1", currentDataType.label);

									if (currentDataType.name != null && currentDataType.name.length() > 0) {
										builder.withValue("data3", currentDataType.name);
									}

									collector.enqueue(builder.build());
								}
							} else if (eventTypeSet.get(index) && fields.isSupported(126, flagsFromTypeIndex(126, index))) {
								if (logEnabled) {
									Log.d(CoreConfig.logTag, "BContact - update: remove DATE (1)");
								}
								collector.addPending(ContentProviderOperation.newDelete(contactList.addSyncAdapterParam(
										ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId))).build());
							}
						} else if (eventTypeSet.get(index) && fields.isSupported(126, flagsFromTypeIndex(126, index))) {
							if (logEnabled) {
								Log.d(CoreConfig.logTag, "BContact - update: remove RELATION (2)");
							}
							collector.addPending(ContentProviderOperation.newDelete(contactList.addSyncAdapterParam(
									ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId))).build());
						}
					}
				} else if ("vnd.android.cursor.item/relation".equalsIgnoreCase(currentMimeType)) {
					// Relation rows follow the same pairing as dates, with an empty data2 read as
					// type 1 and deletion limited to types in relationTypeSet that IFields
					// supports.
					long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
					String typeColumn = cursor.getString(cursor.getColumnIndex("data2"));
					int index;
					if (typeColumn != null && typeColumn.length() != 0) {
						index = cursor.getInt(cursor.getColumnIndex("data2"));
					} else {
						index = 1;
					}

					if (relations != null && relations.length > 0) {
						Integer count = relationCounts.get(index);
						if (count == null) {
							count = 1;
						} else {
							count = count + 1;
						}
						relationCounts.put(index, count);

						TDataType currentDataType = getRelationAt(index, count - 1);

						if (currentDataType != null) {
							doneList.add(currentDataType);

							String Data_Column = cursor.getString(cursor.getColumnIndex("data1"));
							String Value_Column = cursor.getString(cursor.getColumnIndex("data3"));

							if (Data_Column == null || !Data_Column.equalsIgnoreCase(currentDataType.label)
									|| (Value_Column != null || currentDataType.name != null)
									&& (Value_Column == null || !Value_Column.equalsIgnoreCase(currentDataType.name))) {
								if (logEnabled) {
									Log.d(CoreConfig.logTag, "BContact - update: update RELATION " + currentDataType.label);
								}

								ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(contactList.addSyncAdapterParam(
										ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId)))
										.withValue("data1", currentDataType.label);

								if (currentDataType.name != null && currentDataType.name.length() > 0) {
									builder.withValue("data3", currentDataType.name);
								}

								collector.enqueue(builder.build());
							}
						} else if (relationTypeSet.get(index) && fields.isSupported(125, flagsFromTypeIndex(125, index))) {
							if (logEnabled) {
								Log.d(CoreConfig.logTag, "BContact - update: remove RELATION (1)");
							}
							collector.addPending(ContentProviderOperation.newDelete(contactList.addSyncAdapterParam(
									ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId))).build());
						}
					} else if (relationTypeSet.get(index) && fields.isSupported(125, flagsFromTypeIndex(125, index))) {
						if (logEnabled) {
							Log.d(CoreConfig.logTag, "BContact - update: remove RELATION (2)");
						}
						collector.addPending(ContentProviderOperation.newDelete(contactList.addSyncAdapterParam(
								ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId))).build());
					}
				} else if ("vnd.android.cursor.item/website".equalsIgnoreCase(currentMimeType)) {
					// Websites pair the same way, with an empty data2 read as type 7, and also
					// compare the stored primary flag with the entry's required flag.
					long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
					String typeColumn = cursor.getString(cursor.getColumnIndex("data2"));
					int index;
					if (typeColumn != null && typeColumn.length() != 0) {
						index = cursor.getInt(cursor.getColumnIndex("data2"));
					} else {
						index = 7;
					}

					if (websites != null && websites.length > 0) {
						Integer count = websiteCounts.get(index);
						if (count == null) {
							count = 1;
						} else {
							count = count + 1;
						}
						websiteCounts.put(index, count);

						TDataType currentDataType = getWebsiteAt(index, count - 1);

						if (currentDataType != null) {
							doneList.add(currentDataType);

							String Data_Column = cursor.getString(cursor.getColumnIndex("data1"));
							boolean primary = cursor.getInt(cursor.getColumnIndex("is_primary")) == 1;

							if (Data_Column == null || !Data_Column.equalsIgnoreCase(currentDataType.label)
									|| primary != currentDataType.required) {
								if (logEnabled) {
									Log.d(CoreConfig.logTag, "BContact - update: update WEBSITE " + currentDataType.label);
								}

								collector.enqueue(ContentProviderOperation.newUpdate(contactList.addSyncAdapterParam(
										ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId)))
										.withValue("data1", currentDataType.label)
										.withValue("is_primary", currentDataType.required ? 1 : 0)
										.withValue("is_super_primary", currentDataType.required ? 1 : 0).build());
							}
						} else if (websiteTypeSet.get(index) && fields.isSupported(117, flagsFromTypeIndex(117, index))) {
							if (logEnabled) {
								Log.d(CoreConfig.logTag, "BContact - update: remove WEBSITE (1)");
							}
							collector.addPending(ContentProviderOperation.newDelete(contactList.addSyncAdapterParam(
									ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId))).build());
						}
					} else if (websiteTypeSet.get(index) && fields.isSupported(117, flagsFromTypeIndex(117, index))) {
						if (logEnabled) {
							Log.d(CoreConfig.logTag, "BContact - update: remove WEBSITE (2)");
						}
						collector.addPending(ContentProviderOperation.newDelete(contactList.addSyncAdapterParam(
								ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId))).build());
					}
				} else if ("vnd.android.cursor.item/phone_v2".equalsIgnoreCase(currentMimeType)) {
					// The whole phone branch runs only when the row's type is supported, so
					// unsupported rows are neither paired nor deleted. An empty data2 is read as
					// type 2 only when the list manages empty phone types; otherwise the column is
					// read with getInt as it is.
					long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
					String typeColumn = cursor.getString(cursor.getColumnIndex("data2"));
					int index;
					if (typeColumn != null && typeColumn.length() != 0 || !contactList.manageEmptyPhone) {
						index = cursor.getInt(cursor.getColumnIndex("data2"));
					} else {
						index = 2;
					}

					if (isFieldSupported(fields, 114, flagsFromTypeIndex(114, index))) {
						if (phones != null && phones.length > 0) {
							Integer count = phoneCounts.get(index);
							if (count == null) {
								count = 1;
							} else {
								count = count + 1;
							}
							phoneCounts.put(index, count);

							TDataType currentDataType = getPhoneAt(index, count - 1);

							if (currentDataType != null) {
								doneList.add(currentDataType);

								String Data_Column = cursor.getString(cursor.getColumnIndex("data1"));
								boolean primary = cursor.getInt(cursor.getColumnIndex("is_primary")) == 1;
								String Value_Column = cursor.getString(cursor.getColumnIndex("data3"));

								// A phone row is rewritten when its number, primary flag or custom
								// label differs; number and label compare case-insensitively.
								if (Data_Column == null || !Data_Column.equalsIgnoreCase(currentDataType.label)
										|| primary != currentDataType.required
										|| (Value_Column != null || currentDataType.name != null)
										&& (Value_Column == null || !Value_Column.equalsIgnoreCase(currentDataType.name))) {
									if (logEnabled) {
										Log.d(CoreConfig.logTag, "BContact - update: update PHONE " + currentDataType.label);
									}

									ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(contactList.addSyncAdapterParam(
											ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId)))
											.withValue("data1", currentDataType.label)
											.withValue("is_primary", currentDataType.required ? 1 : 0)
											.withValue("is_super_primary", currentDataType.required ? 1 : 0);

									if (currentDataType.name != null && currentDataType.name.length() > 0) {
										builder.withValue("data3", currentDataType.name);
									}

									collector.enqueue(builder.build());
								}
							} else if (phoneTypeSet.get(index)) {
								if (logEnabled) {
									Log.d(CoreConfig.logTag, "BContact - update: remove PHONE (1)");
								}
								collector.addPending(ContentProviderOperation.newDelete(contactList.addSyncAdapterParam(
										ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId))).build());
							}
						} else if (phoneTypeSet.get(index)) {
							if (logEnabled) {
								Log.d(CoreConfig.logTag, "BContact - update: remove PHONE (2)");
							}
							collector.addPending(ContentProviderOperation.newDelete(contactList.addSyncAdapterParam(
									ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId))).build());
						}
					}
				} else if ("vnd.android.cursor.item/email_v2".equalsIgnoreCase(currentMimeType)) {
					// Emails use the phone logic, with an empty data2 read as type 3 and no
					// empty-type option.
					long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
					String typeColumn = cursor.getString(cursor.getColumnIndex("data2"));
					int index;
					if (typeColumn != null && typeColumn.length() != 0) {
						index = cursor.getInt(cursor.getColumnIndex("data2"));
					} else {
						index = 3;
					}

					if (isFieldSupported(fields, 103, flagsFromTypeIndex(103, index))) {
						if (emails != null && emails.length > 0) {
							Integer count = emailCounts.get(index);
							if (count == null) {
								count = 1;
							} else {
								count = count + 1;
							}
							emailCounts.put(index, count);

							TDataType currentDataType = getEmailAt(index, count - 1);

							if (currentDataType != null) {
								doneList.add(currentDataType);

								String Data_Column = cursor.getString(cursor.getColumnIndex("data1"));
								String Value_Column = cursor.getString(cursor.getColumnIndex("data3"));
								boolean primary = cursor.getInt(cursor.getColumnIndex("is_primary")) == 1;

								if (Data_Column == null || !Data_Column.equalsIgnoreCase(currentDataType.label)
										|| primary != currentDataType.required
										|| (Value_Column != null || currentDataType.name != null)
										&& (Value_Column == null || !Value_Column.equalsIgnoreCase(currentDataType.name))) {
									if (logEnabled) {
										Log.d(CoreConfig.logTag, "BContact - update: update EMAIL " + currentDataType.label);
									}

									ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(contactList.addSyncAdapterParam(
											ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId)))
											.withValue("data1", currentDataType.label)
											.withValue("is_primary", currentDataType.required ? 1 : 0)
											.withValue("is_super_primary", currentDataType.required ? 1 : 0);

									if (currentDataType.name != null && currentDataType.name.length() > 0) {
										builder.withValue("data3", currentDataType.name);
									}

									collector.enqueue(builder.build());
								}
							} else if (emailTypeSet.get(index)) {
								if (logEnabled) {
									Log.d(CoreConfig.logTag, "BContact - update: remove EMAIL (1)");
								}
								collector.addPending(ContentProviderOperation.newDelete(contactList.addSyncAdapterParam(
										ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId))).build());
							}
						} else if (emailTypeSet.get(index)) {
							if (logEnabled) {
								Log.d(CoreConfig.logTag, "BContact - update: remove EMAIL (2)");
							}
							collector.addPending(ContentProviderOperation.newDelete(contactList.addSyncAdapterParam(
									ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId))).build());
						}
					}
				} else if ("vnd.android.cursor.item/im".equalsIgnoreCase(currentMimeType)) {
					// IM rows are counted per type and protocol together, with imProtocolFlags as
					// the key, and getImAt pairs a row only with an entry of the same type and the
					// same protocol string. Example: the second stored row of type 1 with protocol
					// "1" pairs with the second local type 1 entry whose mimeType is "1".
					long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
					int index = cursor.getInt(cursor.getColumnIndex("data2"));
					String Value_Column = cursor.getString(cursor.getColumnIndex("data5"));

					if (instantMessages != null && instantMessages.length > 0) {
						Integer key = imProtocolFlags(index, Value_Column);
						Integer count = imCounts.get(key);
						if (count == null) {
							count = 1;
						} else {
							count = count + 1;
						}
						imCounts.put(key, count);

						TDataType currentDataType = getImAt(index, Value_Column, count - 1);
						if (currentDataType != null) {
							doneList.add(currentDataType);

							String Data_Column = cursor.getString(cursor.getColumnIndex("data1"));
							String Value1_Column = cursor.getString(cursor.getColumnIndex("data6"));
							boolean primary = cursor.getInt(cursor.getColumnIndex("is_primary")) == 1;

							// A paired IM row is rewritten when the value, protocol, data6 or
							// primary flag differs; a null stored protocol counts as different.
							if (Data_Column == null || !Data_Column.equalsIgnoreCase(currentDataType.label)
									|| Value_Column == null || !Value_Column.equals(currentDataType.mimeType)
									|| (Value1_Column == null || !Value1_Column.equals(currentDataType.category))
									&& (Value1_Column != null || currentDataType.category != null)
									|| primary != currentDataType.required) {
								if (logEnabled) {
									Log.d(CoreConfig.logTag, "BContact - update: update IM " + currentDataType.label);
								}

								collector.enqueue(ContentProviderOperation.newUpdate(contactList.addSyncAdapterParam(
										ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId)))
										.withValue("data1", currentDataType.label)
										.withValue("data5", currentDataType.mimeType)
										.withValue("is_primary", currentDataType.required ? 1 : 0)
										.withValue("is_super_primary", currentDataType.required ? 1 : 0)
										.withValue("data6", currentDataType.category).build());
							}
						} else if (imTypeSet.get(index) && fields.isSupported(1100, imProtocolFlags(index, Value_Column))) {
							if (logEnabled) {
								Log.d(CoreConfig.logTag, "BContact - update: remove IM (1)");
							}
							collector.addPending(ContentProviderOperation.newDelete(contactList.addSyncAdapterParam(
									ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId))).build());
						}
					} else if (imTypeSet.get(index) && fields.isSupported(1100, imProtocolFlags(index, Value_Column))) {
						if (logEnabled) {
							Log.d(CoreConfig.logTag, "BContact - update: remove IM (2)");
						}
						collector.addPending(ContentProviderOperation.newDelete(contactList.addSyncAdapterParam(
								ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId))).build());
					}
				} else if ("vnd.android.cursor.item/postal-address_v2".equalsIgnoreCase(currentMimeType)) {
					// Addresses are not paired by position. Each stored row is matched against the
					// first entry of the same type, not yet marked readOnly, whose supported parts
					// all equal the row's columns; that entry is flagged readOnly so no other row
					// takes it, and the flag stays set on the entry after this method.
					boolean bMatched = false;
					long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
					int index = cursor.getInt(cursor.getColumnIndex("data2"));

					if (addresses != null && addresses.length > 0) {
						String Data_Column = cursor.getString(cursor.getColumnIndex("data5"));
						String Value_Column = cursor.getString(cursor.getColumnIndex("data6"));
						String Value1_Column = cursor.getString(cursor.getColumnIndex("data4"));
						String Value2_Column = cursor.getString(cursor.getColumnIndex("data7"));
						String Value3_Column = cursor.getString(cursor.getColumnIndex("data8"));
						String Value4_Column = cursor.getString(cursor.getColumnIndex("data9"));
						String Value5_Column = cursor.getString(cursor.getColumnIndex("data10"));

						// mark the first not yet matched address of this type whose supported parts all match the row
						for (TDataType address : addresses) {
							// An unsupported part matches in any case; a supported part matches
							// when both values are null or when they are equal, case-sensitively.
							if (!address.readOnly && address.size == index
									&& (!stringsSupported1[0] || address.label == null && Data_Column == null
									|| Data_Column != null && Data_Column.equals(address.label))
									&& (!stringsSupported1[1] || address.mimeType == null && Value_Column == null
									|| Value_Column != null && Value_Column.equals(address.mimeType))
									&& (!stringsSupported1[2] || address.category == null && Value1_Column == null
									|| Value1_Column != null && Value1_Column.equals(address.category))
									&& (!stringsSupported1[3] || address.format == null && Value2_Column == null
									|| Value2_Column != null && Value2_Column.equals(address.format))
									&& (!stringsSupported1[4] || address.defaultValue == null && Value3_Column == null
									|| Value3_Column != null && Value3_Column.equals(address.defaultValue))
									&& (!stringsSupported1[5] || address.extra == null && Value4_Column == null
									|| Value4_Column != null && Value4_Column.equals(address.extra))
									&& (!stringsSupported1[6] || address.description == null && Value5_Column == null
									|| Value5_Column != null && Value5_Column.equals(address.description))) {
								address.readOnly = true;
								bMatched = true;
								break;
							}
						}

						// Each row is recorded with whether it matched; unmatched rows may be
						// reused or deleted after the loop.
						primarys.add(new BContact$TDataId(this, rowId, index, bMatched));
					} else if (postalTypeSet.get(index) && fields.isSupported(100, flagsFromTypeIndex(100, index))) {
						if (logEnabled) {
							Log.d(CoreConfig.logTag, "BContact - update: remove POSTAL");
						}

						// A row removed here is recorded as taken so the reuse pass below cannot
						// rewrite a row already queued for deletion.
						primarys.add(new BContact$TDataId(this, rowId, index, true));

						collector.addPending(ContentProviderOperation.newDelete(contactList.addSyncAdapterParam(
								ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rowId))).build());
					}
				}
			} while (cursor.moveToNext());

			// The additional PIM gets the cursor after the loop has passed every row, and -1
			// instead of a back reference because the raw contact already exists.
			if (contactList.additionalPim != null) {
				contactList.additionalPim.saveContactData(this, cursor, -1);
			}
		} finally {
			cursor.close();
		}

		// Kinds no stored row supplied are inserted now under the existing raw contact id, so no
		// back reference is needed.
		if (!nameDone && name != null) {
			collector.add(ContentProviderOperation.newInsert(updateUri)
					.withValue("raw_contact_id", rawContactId)
					.withValue("mimetype", "vnd.android.cursor.item/name")
					.withValue("data3", name.label).withValue("data2", name.mimeType).withValue("data5", name.category)
					.withValue("data4", name.format).withValue("data6", name.defaultValue).build());
		}

		// Add extra names
		if (!phoneticGivenNameDone && fields.isSupported(122, 0) && phoneticGivenName != null) {
			// Each supported phonetic name not written to a stored name row gets a name row of its
			// own holding only that column.
			collector.add(ContentProviderOperation.newInsert(updateUri)
					.withValue("raw_contact_id", rawContactId)
					.withValue("mimetype", "vnd.android.cursor.item/name")
					.withValue("data7", phoneticGivenName).build());
		}

		if (!phoneticFamilyDone && fields.isSupported(123, 0) && phoneticFamilyName != null) {
			collector.add(ContentProviderOperation.newInsert(updateUri)
					.withValue("raw_contact_id", rawContactId)
					.withValue("mimetype", "vnd.android.cursor.item/name")
					.withValue("data9", phoneticFamilyName).build());
		}

		if (!phoneticMiddleNameDone && fields.isSupported(124, 0) && phoneticMiddleName != null) {
			collector.add(ContentProviderOperation.newInsert(updateUri)
					.withValue("raw_contact_id", rawContactId)
					.withValue("mimetype", "vnd.android.cursor.item/name")
					.withValue("data8", phoneticMiddleName).build());
		}

		if (!nicknameDone && nickname != null) {
			if (logEnabled) {
				Log.d(CoreConfig.logTag, "BContact - update: new NICKNAME " + nickname);
			}

			collector.add(ContentProviderOperation.newInsert(updateUri)
					.withValue("raw_contact_id", rawContactId)
					.withValue("mimetype", "vnd.android.cursor.item/nickname")
					.withValue("data1", nickname).build());
		}

		if (!orgDone && (company != null || jobTitle != null)) {
			if (logEnabled) {
				Log.d(CoreConfig.logTag, "BContact - update: new ORG=" + company + ", TITLE=" + jobTitle);
			}

			collector.add(ContentProviderOperation.newInsert(updateUri)
					.withValue("raw_contact_id", rawContactId)
					.withValue("mimetype", "vnd.android.cursor.item/organization")
					.withValue("data1", company).withValue("data4", jobTitle)
					.withValue("data2", 1).build());
		}

		if (!noteDone && note != null) {
			if (logEnabled) {
				Log.d(CoreConfig.logTag, "BContact - update: new NOTE " + note);
			}

			collector.add(ContentProviderOperation.newInsert(updateUri)
					.withValue("raw_contact_id", rawContactId)
					.withValue("mimetype", "vnd.android.cursor.item/note")
					.withValue("data1", note).build());
		}

		// Add the photo
		if (!photoDone && photo != null) {
			if (logEnabled) {
				Log.d(CoreConfig.logTag, "BContact - update: new PHOTO ");
			}

			collector.add(ContentProviderOperation.newInsert(updateUri)
					.withValue("raw_contact_id", rawContactId)
					.withValue("mimetype", "vnd.android.cursor.item/photo")
					.withValue("data15", photo).build());
		}

		if (!birthdayDone && birthday != null) {
			if (logEnabled) {
				Log.d(CoreConfig.logTag, "BContact - update: new BIRTHDAY " + birthday);
			}

			collector.add(ContentProviderOperation.newInsert(updateUri)
					.withValue("raw_contact_id", rawContactId)
					.withValue("mimetype", "vnd.android.cursor.item/contact_event")
					.withValue("data1", birthday).withValue("data2", 3).build());
		}

		if (!anniversaryDone && anniversary != null) {
			if (logEnabled) {
				Log.d(CoreConfig.logTag, "BContact - update: new ANNIVERSARY " + anniversary);
			}

			collector.add(ContentProviderOperation.newInsert(updateUri)
					.withValue("raw_contact_id", rawContactId)
					.withValue("mimetype", "vnd.android.cursor.item/contact_event")
					.withValue("data1", anniversary).withValue("data2", 1).build());
		}

		// Local entries left unpaired by the loop, with a non-null value and, for phones and
		// emails, a supported type, are inserted as new rows.
		if (phones != null) {
			for (int index = 0; index < phones.length; ++index) {
				if (!doneList.contains(phones[index]) && phones[index].label != null
						&& isFieldSupported(fields, 114, flagsFromTypeIndex(114, phones[index].size))) {
					if (logEnabled) {
						Log.d(CoreConfig.logTag, "BContact - update: new PHONE " + phones[index].label);
					}

					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(updateUri)
							.withValue("raw_contact_id", rawContactId)
							.withValue("mimetype", "vnd.android.cursor.item/phone_v2")
							.withValue("data1", phones[index].label)
							.withValue("data2", phones[index].size)
							.withValue("is_primary", phones[index].required ? 1 : 0)
							.withValue("is_super_primary", phones[index].required ? 1 : 0);

					if (phones[index].name != null && phones[index].name.length() > 0) {
						builder.withValue("data3", phones[index].name);
					}

					collector.add(builder.build());
				}
			}
		}

		if (emails != null) {
			for (int index = 0; index < emails.length; ++index) {
				if (!doneList.contains(emails[index]) && emails[index].label != null
						&& isFieldSupported(fields, 103, flagsFromTypeIndex(103, emails[index].size))) {
					if (logEnabled) {
						Log.d(CoreConfig.logTag, "BContact - update: new EMAIL " + emails[index].label);
					}

					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(updateUri)
							.withValue("raw_contact_id", rawContactId)
							.withValue("mimetype", "vnd.android.cursor.item/email_v2")
							.withValue("data1", emails[index].label)
							.withValue("data2", emails[index].size)
							.withValue("is_primary", emails[index].required ? 1 : 0)
							.withValue("is_super_primary", emails[index].required ? 1 : 0);

					if (emails[index].name != null && emails[index].name.length() > 0) {
						builder.withValue("data3", emails[index].name);
					}

					collector.add(builder.build());
				}
			}
		}

		// IM entries also need a protocol before they are inserted.
		if (instantMessages != null) {
			for (int index = 0; index < instantMessages.length; ++index) {
				if (!doneList.contains(instantMessages[index]) && instantMessages[index].label != null
						&& instantMessages[index].mimeType != null) {
					if (logEnabled) {
						Log.d(CoreConfig.logTag, "BContact - update: new IM " + instantMessages[index].label);
					}

					collector.add(ContentProviderOperation
							.newInsert(updateUri)
							.withValue("raw_contact_id", rawContactId)
							.withValue("mimetype", "vnd.android.cursor.item/im")
							.withValue("data2", instantMessages[index].size)
							.withValue("data1", instantMessages[index].label)
							.withValue("data5", instantMessages[index].mimeType)
							.withValue("is_primary", instantMessages[index].required ? 1 : 0)
							.withValue("is_super_primary", instantMessages[index].required ? 1 : 0)
							.withValue("data6", instantMessages[index].category).build());
				}
			}
		}

		// Address entries still not readOnly first take over a stored row of the same type that
		// matched nothing, updating only supported parts, and mark it taken; with no such row they
		// are inserted when any supported part is set.
		if (addresses != null) {
			for (int index = 0; index < addresses.length; ++index) {
				if (addresses[index].readOnly) {
					continue;
				}

				// Example: one stored type 1 address whose street changed matches no entry, so the
				// changed type 1 entry reuses that row instead of adding a second one.
				BContact$TDataId ad = findUnusedDataId(primarys, addresses[index].size);
				if (ad != null) {
					if (logEnabled) {
						Log.d(CoreConfig.logTag, "BContact - update: new POSTAL " + addresses);
					}

					ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(contactList.addSyncAdapterParam(
							ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, ad.rowId)));

					if (stringsSupported1[0]) {
						builder.withValue("data5", addresses[index].label);
					}
					if (stringsSupported1[1]) {
						builder.withValue("data6", addresses[index].mimeType);
					}
					if (stringsSupported1[2]) {
						builder.withValue("data4", addresses[index].category);
					}
					if (stringsSupported1[3]) {
						builder.withValue("data7", addresses[index].format);
					}
					if (stringsSupported1[4]) {
						builder.withValue("data8", addresses[index].defaultValue);
					}
					if (stringsSupported1[5]) {
						builder.withValue("data9", addresses[index].extra);
					}
					if (stringsSupported1[6]) {
						builder.withValue("data10", addresses[index].description);
					}

					builder.withValue("is_primary", addresses[index].required ? 1 : 0);
					builder.withValue("is_super_primary", addresses[index].required ? 1 : 0);

					collector.enqueue(builder.build());
					// Marking the row taken keeps later entries of the same type from reusing it
					// and keeps the deletion pass below from removing it.
					ad.primary = true;
				} else if (stringsSupported1[0] && addresses[index].label != null
						|| stringsSupported1[1] && addresses[index].mimeType != null
						|| stringsSupported1[2] && addresses[index].category != null
						|| stringsSupported1[3] && addresses[index].format != null
						|| stringsSupported1[4] && addresses[index].defaultValue != null
						|| stringsSupported1[5] && addresses[index].extra != null
						|| stringsSupported1[6] && addresses[index].description != null) {
					if (logEnabled) {
						Log.d(CoreConfig.logTag, "BContact - update: new POSTAL " + addresses[index].label);
					}

					// The new address is written with all seven parts, supported or not.
					collector.add(ContentProviderOperation.newInsert(updateUri)
							.withValue("raw_contact_id", rawContactId)
							.withValue("mimetype", "vnd.android.cursor.item/postal-address_v2")
							.withValue("data2", addresses[index].size)
							.withValue("data5", addresses[index].label)
							.withValue("data6", addresses[index].mimeType)
							.withValue("data4", addresses[index].category)
							.withValue("data7", addresses[index].format)
							.withValue("data8", addresses[index].defaultValue)
							.withValue("data9", addresses[index].extra)
							.withValue("data10", addresses[index].description)
							.withValue("is_primary", addresses[index].required ? 1 : 0)
							.withValue("is_super_primary", addresses[index].required ? 1 : 0).build());
				}
			}
		}

		// Stored address rows still untaken after the reuse pass are deleted when their type is in
		// postalTypeSet and supported.
		for (BContact$TDataId to_remove : primarys) {
			if (!to_remove.primary && postalTypeSet.get(to_remove.type)
					&& fields.isSupported(100, flagsFromTypeIndex(100, to_remove.type))) {
				if (logEnabled) {
					Log.d(CoreConfig.logTag, "BContact - update: remove postal part");
				}

				collector.addPending(ContentProviderOperation.newDelete(contactList.addSyncAdapterParam(
						ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, to_remove.rowId))).build());
			}
		}

		// Websites, relations and dates not paired in the loop are inserted whenever their value
		// is non-null, without a support check here.
		if (websites != null) {
			for (int index = 0; index < websites.length; ++index) {
				if (!doneList.contains(websites[index]) && websites[index].label != null) {
					if (logEnabled) {
						Log.d(CoreConfig.logTag, "BContact - update: new WEBSITE " + websites[index].label);
					}

					collector.add(ContentProviderOperation.newInsert(updateUri)
							.withValue("raw_contact_id", rawContactId)
							.withValue("mimetype", "vnd.android.cursor.item/website")
							.withValue("data1", websites[index].label)
							.withValue("data2", websites[index].size)
							.withValue("is_primary", websites[index].required ? 1 : 0)
							.withValue("is_super_primary", websites[index].required ? 1 : 0).build());
				}
			}
		}

		if (relations != null) {
			for (int index = 0; index < relations.length; ++index) {
				if (!doneList.contains(relations[index]) && relations[index].label != null) {
					if (logEnabled) {
						Log.d(CoreConfig.logTag, "BContact - update: new RELATION " + relations[index].label);
					}

					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(updateUri)
							.withValue("raw_contact_id", rawContactId)
							.withValue("mimetype", "vnd.android.cursor.item/relation")
							.withValue("data1", relations[index].label)
							.withValue("data2", relations[index].size);

					if (relations[index].name != null && relations[index].name.length() > 0) {
						builder.withValue("data3", relations[index].name);
					}

					collector.add(builder.build());
				}
			}
		}

		if (dates != null) {
			for (int index = 0; index < dates.length; ++index) {
				if (!doneList.contains(dates[index]) && dates[index].label != null) {
					if (logEnabled) {
						Log.d(CoreConfig.logTag, "BContact - update: new DATE " + dates[index].label);
					}

					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(updateUri)
							.withValue("raw_contact_id", rawContactId)
							.withValue("mimetype", "vnd.android.cursor.item/contact_event")
							.withValue("data1", dates[index].label)
							.withValue("data2", dates[index].size);

					if (dates[index].name != null && dates[index].name.length() > 0) {
						builder.withValue("data3", dates[index].name);
					}

					collector.add(builder.build());
				}
			}
		}

		// A final raw contact update carries sync1 in native mode and starred when key 1315 is
		// supported; with neither, no operation is added.
		ContentValues values = new ContentValues(2);
		if (contactList.accountController.getMode() == AccountControllerMode.MODE_NATIVE) {
			values.put("sync1", 1);
		}

		if (fields.isSupported(1315, 0)) {
			if (logEnabled) {
				Log.d(CoreConfig.logTag, "BContact - update - set RawContact " + rawContactId + " favorite status to : " + starred);
			}
			values.put("starred", starred);
		}

		if (values.size() > 0) {
			collector.enqueue(ContentProviderOperation.newUpdate(contactList.addSyncAdapterParam(
					ContentUris.withAppendedId(contactList.rawContactUri, rawContactId)))
					.withValues(values).build());
		}

		collector.flush();
	}

	/**
	 * Returns the first recorded row of the given type not yet marked primary, or null; the caller
	 * sets primary on the result so each stored row is reused at most once.
	 */
	private static BContact$TDataId findUnusedDataId(ArrayList<BContact$TDataId> list, int type) {
		if ((list == null || list.isEmpty())) {
			return null;
		}
		for (int i = 0; i < list.size(); ++i) {
			BContact$TDataId dataId = list.get(i);
			if (dataId == null || dataId.primary || dataId.type != type) {
				continue;
			}
			return dataId;
		}
		return null;
	}

	/**
	 * Builds an item from a raw contacts cursor already on the wanted row, reading columns by
	 * position, then loads its data rows. In raw contacts mode an account that getAccountKey
	 * cannot map makes it throw PIMException with code 12, and loadData throws the same code for
	 * an item with no data.
	 */
	public static BContact load(Context context, BContactList contactList, Cursor cursor,
			IFields fields) throws PIMException {
		BContact item;
		long start = 0;
		if (logEnabled) {
			start = System.currentTimeMillis();
		}
		// The item starts with id -1, so contactUri is null and the cursor branch below runs
		// whenever a cursor is given; without a cursor rawContactId stays -1.
		item = new BContact(context, -1, contactList);
		if (logEnabled) {
			Log.v(CoreConfig.logTag, "BContact - load - Uri = " + item.contactUri);
		}
		if (cursor != null && item.contactUri == null) {
			// rawContactId, starred and cachedVersion come from the cursor's first three columns.
			item.rawContactId = cursor.getLong(0);
			item.starred = cursor.getInt(1);
			item.cachedVersion = cursor.getInt(2);
			if (logEnabled) {
				Log.v(CoreConfig.logTag, "BContact - load - Support Sync Account = " + item.contactList.rawContactsMode);
			}
			// Outside raw contacts mode the sync account id stays null and no account is checked.
			if (item.contactList.rawContactsMode) {
				item.syncAccountId = item.contactList.getAccountKey(cursor.getString(3), cursor.getString(4));
				if (logEnabled) {
					Log.v(CoreConfig.logTag, "BContact - load - Sync Account = " + item.syncAccountId);
				}
				if (item.syncAccountId == null) {
					if (logEnabled) {
						Log.v(CoreConfig.logTag, "BContact - load - Support sync account, but no account ID => item invalid");
					}
					throw new PIMException("Contact has unknown sync account server ID", 12);
				}
			}
			// The URI is built only after rawContactId has been set from the cursor.
			item.contactUri = BContact.buildContactUri(item.rawContactId, item.contactList);
		}

		item.loadData(fields);

		if (logEnabled) {
			Log.d(CoreConfig.logTag, "loadSync - createAndLoad, due = "
					+ (System.currentTimeMillis() - start));
		}

		return item;
	}

	private static boolean isFieldSupported(IFields fields, int key, int attributes) {
		return fields.isSupported(key, attributes);
	}

	/**
	 * Reads every Data row of the raw contact in one query and fills the fields. Fields are not
	 * cleared first: each single value is read only while still null, so values already set are
	 * kept, and an array is replaced only when the query yields at least one accepted entry.
	 */
	private void loadData(IFields fields) throws PIMException {
		Cursor cursor = context.getContentResolver().query(
				contactList.addSyncAdapterParam(ContactsContract.Data.CONTENT_URI),
				new String[] {
						"starred", "mimetype", "is_primary",
						"data1", "data2", "data3", "data4", "data5",
						"data6", "data7", "data8", "data9", "data10",
						"data14", "data15" }, "raw_contact_id=?",
				new String[] { String.valueOf(rawContactId) }, null);

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					// starred is taken from the first data row.
					starred = cursor.getInt(cursor.getColumnIndex("starred"));

					String mimeType;
					ArrayList<TDataType> eventList = null;
					ArrayList<TDataType> relationList = null;
					ArrayList<TDataType> weblist = null;
					ArrayList<TDataType> ImList = null;
					ArrayList<TDataType> postallist = null;
					ArrayList<TDataType> emaillist = null;
					ArrayList<TDataType> phonelist = null;

					do {
						mimeType = cursor.getString(cursor.getColumnIndex("mimetype"));

						// Only the first name row fills the structured name; each phonetic name
						// comes from the first name row where it is non-null, and only while its
						// key is supported.
						if ("vnd.android.cursor.item/name".equalsIgnoreCase(mimeType)) {
							if (name == null) {
								name = new TDataType();
								name.label = cursor.getString(cursor.getColumnIndex("data3"));
								name.mimeType = cursor.getString(cursor.getColumnIndex("data2"));
								name.category = cursor.getString(cursor.getColumnIndex("data5"));
								name.format = cursor.getString(cursor.getColumnIndex("data4"));
								name.defaultValue = cursor.getString(cursor.getColumnIndex("data6"));
							}

							if (fields.isSupported(122, 0) && phoneticGivenName == null) {
								phoneticGivenName = cursor.getString(cursor.getColumnIndex("data7"));
							}

							if (fields.isSupported(123, 0) && phoneticFamilyName == null) {
								phoneticFamilyName = cursor.getString(cursor.getColumnIndex("data9"));
							}

							if (fields.isSupported(124, 0) && phoneticMiddleName == null) {
								phoneticMiddleName = cursor.getString(cursor.getColumnIndex("data8"));
							}
						} else if ("vnd.android.cursor.item/nickname".equalsIgnoreCase(mimeType)
								&& fields.isSupported(107, 0)) {
							// When IFields has attributes for the nickname or organization key,
							// the row's type, 1 if data2 is empty, must be supported as well;
							// otherwise the first row is taken as it is.
							if (nickname == null) {
								if (fields.hasAttributes(107)) {
									String typeColumn = cursor.getString(cursor.getColumnIndex("data2"));
									int type = typeColumn != null && typeColumn.length() != 0
											? cursor.getInt(cursor.getColumnIndex("data2")) : 1;
									if (fields.isSupported(107, flagsFromTypeIndex(107, type))) {
										nickname = cursor.getString(cursor.getColumnIndex("data1"));
									}
								} else {
									nickname = cursor.getString(cursor.getColumnIndex("data1"));
								}
							}
						} else if ("vnd.android.cursor.item/organization".equalsIgnoreCase(mimeType)) {
							// Company and title are read together from the first accepted
							// organization row.
							if (company == null && jobTitle == null) {
								if (fields.hasAttributes(109)) {
									String typeColumn = cursor.getString(cursor.getColumnIndex("data2"));
									int type = typeColumn != null && typeColumn.length() != 0
											? cursor.getInt(cursor.getColumnIndex("data2")) : 1;
									if (fields.isSupported(109, flagsFromTypeIndex(109, type))) {
										company = cursor.getString(cursor.getColumnIndex("data1"));
										jobTitle = cursor.getString(cursor.getColumnIndex("data4"));
									}
								} else {
									company = cursor.getString(cursor.getColumnIndex("data1"));
									jobTitle = cursor.getString(cursor.getColumnIndex("data4"));
								}
							}
						} else if ("vnd.android.cursor.item/note".equalsIgnoreCase(mimeType) && fields.isSupported(108, 0)) {
							if (note == null) {
								note = cursor.getString(cursor.getColumnIndex("data1"));
							}
						} else if ("vnd.android.cursor.item/phone_v2".equalsIgnoreCase(mimeType)) {
							// Each list is sized to the whole cursor, enough for every row.
							if (phonelist == null) {
								phonelist = new ArrayList<TDataType>(cursor.getCount());
							}

							TDataType p = new TDataType();
							String typeColumn = cursor.getString(cursor.getColumnIndex("data2"));
							// With manageEmptyPhone an empty data2 is read as type 2, as
							// updateContact does, so loading and updating see the same type for
							// that row.
							if (typeColumn != null && typeColumn.length() != 0 || !contactList.manageEmptyPhone) {
								p.size = cursor.getInt(cursor.getColumnIndex("data2"));
							} else {
								p.size = 2;
							}

							// Rows of a type outside phoneTypeSet or not supported by IFields are
							// dropped, and the TDataType built for them is discarded.
							if (phoneTypeSet.get(p.size) && isFieldSupported(fields, 114, flagsFromTypeIndex(114, p.size))) {
								p.required = cursor.getInt(cursor.getColumnIndex("is_primary")) == 1;
								p.label = cursor.getString(cursor.getColumnIndex("data1"));
								p.name = cursor.getString(cursor.getColumnIndex("data3"));
								if (p.size == 0) {
									p.name = cursor.getString(cursor.getColumnIndex("data3"));
								}

								phonelist.add(p);
							}
						} else if ("vnd.android.cursor.item/email_v2".equalsIgnoreCase(mimeType)) {
							if (emaillist == null) {
								emaillist = new ArrayList<TDataType>(cursor.getCount());
							}

							TDataType e = new TDataType();
							String typeColumn = cursor.getString(cursor.getColumnIndex("data2"));
							if (typeColumn != null && typeColumn.length() != 0) {
								e.size = cursor.getInt(cursor.getColumnIndex("data2"));
							} else {
								e.size = 3;
							}

							// Emails read an empty data2 as type 3 and keep only types in
							// emailTypeSet that IFields supports.
							if (emailTypeSet.get(e.size) && isFieldSupported(fields, 103, flagsFromTypeIndex(103, e.size))) {
								e.required = cursor.getInt(cursor.getColumnIndex("is_primary")) == 1;
								e.label = cursor.getString(cursor.getColumnIndex("data1"));
								e.name = cursor.getString(cursor.getColumnIndex("data3"));
								if (e.size == 0) {
									e.name = cursor.getString(cursor.getColumnIndex("data3"));
								}

								emaillist.add(e);
							}
						} else if ("vnd.android.cursor.item/im".equalsIgnoreCase(mimeType)) {
							if (ImList == null) {
								ImList = new ArrayList<TDataType>(cursor.getCount());
							}
							TDataType im = new TDataType();
							im.size = cursor.getInt(cursor.getColumnIndex("data2"));
							im.mimeType = cursor.getString(cursor.getColumnIndex("data5"));
							im.category = cursor.getString(cursor.getColumnIndex("data6"));
							// IM rows are filtered by type and by the combined type and protocol
							// flags.
							if (imTypeSet.get(im.size) && fields.isSupported(1100, imProtocolFlags(im.size, im.mimeType))) {
								im.required = cursor.getInt(cursor.getColumnIndex("is_primary")) == 1;
								im.label = cursor.getString(cursor.getColumnIndex("data1"));

								ImList.add(im);
							}
						} else if ("vnd.android.cursor.item/postal-address_v2".equalsIgnoreCase(mimeType)) {
							if (postallist == null) {
								postallist = new ArrayList<TDataType>(cursor.getCount());
							}

							TDataType ad = new TDataType();
							// Address rows take data2 as it is, with no default for an empty
							// column.
							ad.size = cursor.getInt(cursor.getColumnIndex("data2"));
							if (postalTypeSet.get(ad.size) && fields.isSupported(100, flagsFromTypeIndex(100, ad.size))) {
								ad.required = cursor.getInt(cursor.getColumnIndex("is_primary")) == 1;
								ad.label = cursor.getString(cursor.getColumnIndex("data5"));
								ad.mimeType = cursor.getString(cursor.getColumnIndex("data6"));
								ad.category = cursor.getString(cursor.getColumnIndex("data4"));
								ad.format = cursor.getString(cursor.getColumnIndex("data7"));
								ad.defaultValue = cursor.getString(cursor.getColumnIndex("data8"));
								ad.extra = cursor.getString(cursor.getColumnIndex("data9"));
								ad.description = cursor.getString(cursor.getColumnIndex("data10"));

								postallist.add(ad);
							}
						} else if ("vnd.android.cursor.item/photo".equalsIgnoreCase(mimeType)
								&& fields.isSupported(110, 0)) {
							// With usePhotoFull on API 14 or later, the display photo named by
							// data14 is read first, passing the list's lastId as the maximum
							// length; the data15 blob is used when that yields nothing.
							if (contactList.usePhotoFull && VersionTools.getSdkVersion() >= 14 && photo == null) {
								photo = this.loadDisplayPhoto(cursor.getLong(cursor.getColumnIndex("data14")), contactList.lastId);
							}
							if (photo == null) {
								photo = cursor.getBlob(cursor.getColumnIndex("data15"));
							}
						} else if ("vnd.android.cursor.item/website".equalsIgnoreCase(mimeType)
								&& fields.isSupported(117, 0)) {
							if (weblist == null) {
								weblist = new ArrayList<TDataType>(cursor.getCount());
							}

							TDataType p = new TDataType();
							String typeColumn = cursor.getString(cursor.getColumnIndex("data2"));
							if (typeColumn != null && typeColumn.length() != 0) {
								p.size = cursor.getInt(cursor.getColumnIndex("data2"));
							} else {
								p.size = 7;
							}

							// Websites read an empty data2 as type 7 and keep only types in
							// websiteTypeSet that IFields supports.
							if (websiteTypeSet.get(p.size) && fields.isSupported(117, flagsFromTypeIndex(117, p.size))) {
								p.required = cursor.getInt(cursor.getColumnIndex("is_primary")) == 1;
								p.label = cursor.getString(cursor.getColumnIndex("data1"));

								weblist.add(p);
							}
						} else if ("vnd.android.cursor.item/relation".equalsIgnoreCase(mimeType)
								&& fields.isSupported(125, 0)) {
							if (relationList == null) {
								relationList = new ArrayList<TDataType>(cursor.getCount());
							}

							TDataType relation = new TDataType();
							String typeColumn = cursor.getString(cursor.getColumnIndex("data2"));
							if (typeColumn != null && typeColumn.length() != 0) {
								relation.size = cursor.getInt(cursor.getColumnIndex("data2"));
							} else {
								relation.size = 1;
							}

							// A relation's custom label is read only for type 0, so other types
							// load with a null name.
							if (relationTypeSet.get(relation.size)
									&& fields.isSupported(125, flagsFromTypeIndex(125, relation.size))) {
								relation.label = cursor.getString(cursor.getColumnIndex("data1"));
								if (relation.size == 0) {
									relation.name = cursor.getString(cursor.getColumnIndex("data3"));
								}

								relationList.add(relation);
							}
						} else if ("vnd.android.cursor.item/contact_event".equalsIgnoreCase(mimeType)) {
							// When the birthday or anniversary key is not supported, a row with
							// data2 3 or 1 reaches the dates path, where eventTypeSet drops both
							// types.
							if (cursor.getInt(cursor.getColumnIndex("data2")) == 3 && fields.isSupported(101, 0)) {
								if (birthday == null) {
									birthday = cursor.getString(cursor.getColumnIndex("data1"));
								}
							} else if (cursor.getInt(cursor.getColumnIndex("data2")) == 1 && fields.isSupported(118, 0)) {
								if (anniversary == null) {
									anniversary = cursor.getString(cursor.getColumnIndex("data1"));
								}
							} else if (fields.isSupported(126, 0)) {
								if (eventList == null) {
									eventList = new ArrayList<TDataType>(cursor.getCount());
								}

								TDataType e = new TDataType();
								String typeColumn = cursor.getString(cursor.getColumnIndex("data2"));
								if (typeColumn != null && typeColumn.length() != 0) {
									e.size = cursor.getInt(cursor.getColumnIndex("data2"));
								} else {
									e.size = 2;
								}

								// As with relations, a date's custom label is read only for type
								// 0.
								if (eventTypeSet.get(e.size) && fields.isSupported(126, flagsFromTypeIndex(126, e.size))) {
									e.label = cursor.getString(cursor.getColumnIndex("data1"));
									if (e.size == 0) {
										e.name = cursor.getString(cursor.getColumnIndex("data3"));
									}

									eventList.add(e);
								}
							}
						}
					} while (cursor.moveToNext());

					// Arrays are created only from non-empty lists, so a kind with no accepted
					// rows keeps its previous value.
					if (phonelist != null && phonelist.size() > 0) {
						phones = new TDataType[phonelist.size()];
						phonelist.toArray(phones);
					}
					if (emaillist != null && emaillist.size() > 0) {
						emails = new TDataType[emaillist.size()];
						emaillist.toArray(emails);
					}
					if (ImList != null && ImList.size() > 0) {
						instantMessages = new TDataType[ImList.size()];
						ImList.toArray(instantMessages);
					}
					if (postallist != null && postallist.size() > 0) {
						addresses = new TDataType[postallist.size()];
						postallist.toArray(addresses);
					}
					if (weblist != null && weblist.size() > 0) {
						websites = new TDataType[weblist.size()];
						weblist.toArray(websites);
					}
					if (relationList != null && relationList.size() > 0) {
						relations = new TDataType[relationList.size()];
						relationList.toArray(relations);
					}
					if (eventList != null && eventList.size() > 0) {
						dates = new TDataType[eventList.size()];
						eventList.toArray(dates);
					}

					// The additional PIM receives the cursor after it has been moved past the last
					// row.
					if (contactList.additionalPim != null) {
						contactList.additionalPim.loadContactData(this, cursor);
					}
				}
			} finally {
				cursor.close();
			}
		}

		// An item left with no name part and no other value is rejected with PIMException code 12
		// carrying the raw contact id.
		if ((name == null
				|| (TextUtils.isEmpty(name.label) && TextUtils.isEmpty(name.mimeType) && TextUtils
				.isEmpty(name.category) && TextUtils.isEmpty(name.format) && TextUtils
				.isEmpty(name.defaultValue)))
				&& (addresses == null || addresses.length == 0) && (phones == null || phones.length == 0)
				&& (emails == null || emails.length == 0) && (instantMessages == null || instantMessages.length == 0) && (websites == null || websites.length == 0)
				&& (relations == null || relations.length == 0) && (dates == null || dates.length == 0) && anniversary == null && birthday == null && photo == null
				&& company == null && jobTitle == null && note == null && nickname == null && TextUtils.isEmpty(phoneticGivenName)
				&& TextUtils.isEmpty(phoneticFamilyName) && TextUtils.isEmpty(phoneticMiddleName)) {
			Log.e(CoreConfig.logTag, "loadOthers - empty item");
			throw new PIMException("This Item is invalid", 12, Long.toString(rawContactId));
		}
	}

	/**
	 * Does nothing for an item without contactUri.
	 */
	public final void reload(IFields fields) throws PIMException {
		if (contactUri != null) {
			loadData(fields);
		}
	}

	/**
	 * Returns the index-th entry whose size equals kind, counting only entries of that kind and
	 * skipping nulls. Example: types [2, 1, 2] with kind 2 and index 1 give the third entry, while
	 * index 2 gives null.
	 */
	private static TDataType findTypeByKind(TDataType[] list, int index, int kind) {
		if (list == null || list.length == 0) {
			return null;
		}

		int kindIndex = 0;
		for (int i = 0; i < list.length; ++i) {
			if (list[i] == null || list[i].size != kind) {
				continue;
			}

			if (kindIndex == index) {
				return list[i];
			}

			++kindIndex;
		}

		return null;
	}

	/**
	 * Returns a new array one longer than values, or of length 1 when values is null or empty,
	 * with a fresh entry at the end holding the given type, label, required flag and name; callers
	 * must store the result, since the old array is left as it was. Example: two phones give a
	 * three-element array with the new phone at index 2.
	 */
	private static TDataType[] appendDataValue(TDataType[] values, int type, String label, boolean required, String name)
	{
		int kindIndex = -1;
		if (values == null || values.length == 0)
		{
			values = new TDataType[1];
			values[0] = new TDataType();
			kindIndex = 0;
		}

		if (kindIndex == -1)
		{
			TDataType[] old = values;
			values = new TDataType[old.length + 1];
			for (int i=0; i < old.length; ++i)
			{
				values[i] = old[i];
			}

			kindIndex = old.length;
			values[kindIndex] = new TDataType();
		}

		values[kindIndex].size = type;
		values[kindIndex].label = label;
		values[kindIndex].required = required;
		values[kindIndex].name = name;

		return values;
	}

	/**
	 * The kind comes first here but second in findTypeByKind; the other typed wrappers below
	 * follow the same order.
	 */
	private TDataType getPhoneAt(int kind, int position) {
		return findTypeByKind(phones, position, kind);
	}

	private TDataType getEmailAt(int kind, int position) {
		return findTypeByKind(emails, position, kind);
	}

	/**
	 * Unlike findTypeByKind, an entry also needs a non-null mimeType equal to the protocol string,
	 * so entries without a protocol never pair with a row.
	 */
	private TDataType getImAt(int kind, String protocol, int position) {
		if (instantMessages == null || instantMessages.length == 0) {
			return null;
		}

		int kindIndex = 0;
		for (int i=0; i < instantMessages.length; ++i) {
			if (instantMessages[i] != null && instantMessages[i].size == kind
					&& instantMessages[i].mimeType != null
					&& instantMessages[i].mimeType.equals(protocol)) {

				if (kindIndex == position) {
					return instantMessages[i];
				}

				++kindIndex;
			}
		}

		return null;
	}

	private TDataType getWebsiteAt(int kind, int position) {
		return findTypeByKind(websites, position, kind);
	}

	private TDataType getRelationAt(int kind, int position) {
		return findTypeByKind(relations, position, kind);
	}

	private TDataType getEventAt(int kind, int position) {
		return findTypeByKind(dates, position, kind);
	}

	/**
	 * Only key 110, the photo, is stored; other keys are ignored.
	 */
	@Override
	public final void setBinaryField(int id, byte[] data) {
		switch (id) {
		case 110:
			this.photo = data;
			if (this.photo != null) {
				this.photoLength = this.photo.length;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The attributes are ignored; only key 1315 has an effect, through setBooleanAttribute.
	 */
	@Override
	public final void setBooleanField(int id, int attributes, boolean value) {
		this.setBooleanAttribute(id, value);
	}

	/**
	 * Only keys 101 and 118 are stored; the attributes are ignored.
	 */
	@Override
	public final void setLongField(int id, int attributes, long data) {
		switch (id) {
		case 101:
			// Dates are stored as strings from AndroidDevice.formatBirthday and read back with
			// parseBirthday in getLongField.
			birthday = AndroidDevice.formatBirthday(data);
			break;
		case 118:
			anniversary = AndroidDevice.formatBirthday(data);
			break;
		default:
			break;
		}
	}

	@Override
	public final void setIntField(int id, int attributes, int data) {
	}

	@Override
	public final void setStringField(int id, int attributes, String data) {
		setStringFieldValue(id, attributes, data);
	}

	/**
	 * Bit 0x80 of the attributes marks the value primary. Addresses need exactly seven parts and
	 * the name exactly five, in the order getStringArrayField returns them; arrays of another
	 * length are ignored. Key 109 takes only the first element as the company.
	 */
	@Override
	public final void setStringArrayField(int id, int attributes, String[] data) {
		boolean required = (attributes & 0x80) > 0;

		if (id == 109 && data != null) {
			company = data[0];
		} else if (id == 100 && data != null && data.length == 7) {
			TDataType[] addresses = getDataArray(id);

			// The type comes from the flags, and the new address is appended at the end the way
			// appendDataValue does it, but with all seven parts.
			int type = BContact.typeIndexFromFlags(id, attributes);

			int index = -1;
			if (addresses == null || addresses.length == 0) {
				addresses = new TDataType[1];
				addresses[0] = new TDataType();
				index = 0;
			}

			if (index == -1) {
				TDataType[] old = addresses;
				addresses = new TDataType[old.length + 1];
				for (int i = 0; i < old.length; ++i) {
					addresses[i] = old[i];
				}

				index = old.length;
				addresses[index] = new TDataType();
			}

			addresses[index].size = type;
			addresses[index].label = data[0];
			addresses[index].mimeType = data[1];
			addresses[index].category = data[2];
			addresses[index].format = data[3];
			addresses[index].defaultValue = data[4];
			addresses[index].extra = data[5];
			addresses[index].description = data[6];
			addresses[index].required = required;
			setDataArray(id, addresses);
		} else if (id == 106 && data != null && data.length == 5) {
			name = new TDataType();
			name.label = data[0];
			name.mimeType = data[1];
			name.category = data[2];
			name.format = data[3];
			name.defaultValue = data[4];
		} else if ((id == 114 || id == 103 || id == 125 || id == 126) && data != null && data.length > 0) {
			// Phones, emails, relations and dates take element 0 as the value and element 1, when
			// present, as the custom label.
			setDataArray(id, appendDataValue(getDataArray(id), BContact.typeIndexFromFlags(id, attributes),
					data[0], required, data.length > 1 ? data[1] : null));
		}
	}

	public final void markModified(boolean value) {
		modified = value;
	}

	/**
	 * Saves the item: a raw contact id of -1 means insert, any other id means update. The account
	 * is looked up from syncAccountId first, so the insert can place the contact in it.
	 */
	@Override
	public final void applyFields(IFields fields, boolean keepPhotoWithoutData) {
		if (syncAccountId != null) {
			account = contactList.getAccountController().getWritableAccount(syncAccountId);
		}

		if (useFixedAccount && !TextUtils.isEmpty("Voxmobili CardDav")
				&& !TextUtils.isEmpty("com.onmobile.dav.voxsyncadapter")) {
			account = new ContactAccount(context, "Voxmobili CardDav",
					"com.onmobile.dav.voxsyncadapter");
		}
		if (CoreConfig.enabledByDefault) {
			Log.d(CoreConfig.logTag, "BContact - save - Account = " + (account == null ? "NULL" : account.toString()));
		}
		if (rawContactId == -1) {
			// A new contact whose display name the list already knows is taken as a duplicate and
			// nothing is written.
			if (!useFixedAccount && contactList.isKnownDisplayName(this.displayName)) {
				if (CoreConfig.enabledByDefault) {
					Log.d(CoreConfig.logTag, "BContact - save - duplicated contact found = "
							+ (name == null ? "NULL" : (name.label + " " + name.mimeType)));
				}
			} else {
				insertContact(fields);
			}
		} else {
			updateContact(fields, keepPhotoWithoutData);
		}
	}

	@Override
	public final byte[] getBinaryField(int id) {
		switch (id) {
		case 110:
			return photo;
		default:
			break;
		}

		return null;
	}

	/**
	 * Only key 1315 can report true, and only when starred is exactly 1.
	 */
	@Override
	public final boolean hasField(int id) {
		boolean result = false;

		switch (id) {
		case 1315:
			if (starred == 1) {
				result = true;
			}
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * Dates are parsed back from the stored strings; other keys give 0.
	 */
	@Override
	public final long getLongField(int id) {
		long time = 0;

		switch (id) {
		case 101:
			time = AndroidDevice.parseBirthday(birthday);
			break;
		case 118:
			time = AndroidDevice.parseBirthday(anniversary);
			break;
		default:
			break;
		}

		return time;
	}

	@Override
	public final int getFieldCount() {
		return 0;
	}

	@Override
	public final PIMList getList() {
		return contactList;
	}

	/**
	 * Returns arrays in the layout setStringArrayField accepts: value and custom label for phones,
	 * emails, relations and dates, one element for the company, seven address parts and five name
	 * parts. A missing entry or name gives an array of nulls, except for addresses, which give
	 * null.
	 */
	@Override
	public final String[] getStringArrayField(int id, int index) {
		String[] result = null;

		if (id == 114 || id == 103 || id == 125 || id == 126) {
			result = new String[2];

			TDataType[] dataArray = getDataArray(id);
			if (dataArray != null && dataArray.length > index) {
				result[0] = dataArray[index].label;
				result[1] = dataArray[index].name;
			}
		} else if (id == 109) {
			result = new String[1];

			if (company != null) {
				result[0] = company;
			}
		} else if (id == 100) {
			TDataType[] dataArray = getDataArray(id);

			if (dataArray != null && dataArray.length > index) {
				result = new String[7];
				result[0] = dataArray[index].label;
				result[1] = dataArray[index].mimeType;
				result[2] = dataArray[index].category;
				result[3] = dataArray[index].format;
				result[4] = dataArray[index].defaultValue;
				result[5] = dataArray[index].extra;
				result[6] = dataArray[index].description;
			}
		} else if (id == 106) {
			result = new String[5];

			if (name != null) {
				result[0] = name.label;
				result[1] = name.mimeType;
				result[2] = name.category;
				result[3] = name.format;
				result[4] = name.defaultValue;
			}
		}

		return result;
	}

	/**
	 * Keys 110 and 8 both clear the photo; other keys are left alone.
	 */
	@Override
	public final void removeField(int id)
	{
		if (id == 110 || id == 8)
		{
			this.photo = null;
			this.photoLength = 0;
		}
	}

	/**
	 * A true value stars the contact and false unstars it; other keys are ignored.
	 */
	@Override
	public final void setBooleanAttribute(int id, boolean value)
	{
		switch (id)
		{
		case 1315:
			if (value)
			{
				starred = 1;
			} else
			{
				starred = 0;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Single text keys are trimmed before they are stored, and the note also has CRLF turned into
	 * LF. Multi-valued keys append an entry whose type comes from the attribute flags and whose
	 * primary flag is bit 0x80.
	 */
	@Override
	public final void setStringFieldValue(int id, int attributes, String data) {
		switch (id) {
		case 103:
		case 114:
		case 117:
		case 125:
		case 126:
			// Plain values get no custom label; setStringArrayField is the way to pass one.
			setDataArray(
					id,
					appendDataValue(getDataArray(id),
							BContact.typeIndexFromFlags(id, attributes), data,
							(attributes & 0x80) > 0,
							null));
			break;
		case 105:
			displayName = data.trim();
			break;
		case 107:
			nickname = data.trim();
			break;
		case 108:
			note = data.trim().replace("\r\n", "\n");
			break;
		case 116:
			jobTitle = data.trim();
			break;
		case 122:
			phoneticGivenName = data.trim();
			break;
		case 123:
			phoneticFamilyName = data.trim();
			break;
		case 124:
			phoneticMiddleName = data.trim();
			break;
		case 1410:
			syncAccountId = data.trim();
			break;
		case 1100:
			{
				// The IM value is wrapped in BContact$TImData; its value becomes the entry label,
				// its label the category, and the protocol number taken from the flags becomes the
				// mimeType string.
				TDataType[] addresses = getDataArray(id);

				BContact$TImData newData = new BContact$TImData(this, data);

				// the high bits of the attributes carry the IM protocol
				switch (~0xfffff & attributes) {
				// Each protocol bit maps to the number imProtocolFlags turns back into that bit;
				// no bit, or more than one, gives -1, which adds no protocol bit when read back.
				// Example: attributes 0x800008 give IM type 1 and protocol 1.
				case 0x80000000:
					newData.type = 8;
					break;
				case 0x100000:
					newData.type = 0;
					break;
				case 0x200000:
					newData.type = 6;
					break;
				case 0x400000:
					newData.type = 7;
					break;
				case 0x800000:
					newData.type = 1;
					break;
				case 0x4000000:
					newData.type = 2;
					break;
				case 0x10000000:
					newData.type = 5;
					break;
				case 0x20000000:
					newData.type = 4;
					break;
				case 0x40000000:
					newData.type = 3;
					break;
				default:
					newData.type = -1;
					break;
				}

				addresses = appendDataValue(addresses,
						BContact.typeIndexFromFlags(id, attributes),
						newData.value, (attributes & 0x80) > 0, null);
				// The new entry is always the last one, so the protocol and the BContact$TImData label are
				// set on it after appending.
				addresses[addresses.length - 1].mimeType = String
						.valueOf(newData.type);
				addresses[addresses.length - 1].category = newData.label;
				setDataArray(id, addresses);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns a hash of the stored version and starred state
	 * @return int the hashcode
	 */
	@Override
	public int hashCode() {
		// Without contactUri the result is -1. While no version is cached, the raw contact's
		// version and starred columns are read and packed with BUtils.packBytes, and if that query
		// finds no row the result stays at the cached 0. Otherwise the cached version is packed
		// with the current starred value, so starring changes the hash.
		int result = -1;
		if (contactUri != null) {
			result = cachedVersion;
			if (logEnabled) {
				Log.d(CoreConfig.logTag, "BContact - hashCode - Version = " + cachedVersion);
			}
			if (cachedVersion == 0) {
				Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(contactList.rawContactUri, rawContactId),
						new String[] { "version", "starred" }, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						result = BUtils.packBytes(cursor.getInt(0), cursor.getInt(1));
						if (logEnabled) {
							Log.d(CoreConfig.logTag, "BContact - hashCode - Version = " + cursor.getInt(0) + " Starred = " + cursor.getInt(1)
									+ " HashCode = " + result);
						}
					}
					cursor.close();
				}
			} else {
				result = BUtils.packBytes(result, starred);
				if (logEnabled) {
					Log.d(CoreConfig.logTag, "BContact - hashCode - Starred = " + starred + " HashCode = " + result);
				}
			}

		}
		return result;
	}

	public final void setSyncAccountId(String id) {
		syncAccountId = id;
	}

	/**
	 * Reads the full size display photo with the given photo file id.
	 * Returns null if it is not available or larger than a_MaxLength (when a_MaxLength > 0).
	 */
	private byte[] loadDisplayPhoto(long a_PhotoFileId, long a_MaxLength) {
		byte[] photo = null;
		// Display photos exist only from API 14 on, and a file id of 0 or less means there is none
		// to read.
		if (VersionTools.getSdkVersion() >= 14 && a_PhotoFileId > 0)
		{
			if (logEnabled) {
				Log.d(CoreConfig.logTag, "BContact - getDataDisplayPhoto - a_PhotoFileId = " + a_PhotoFileId);
			}
			Uri dataUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, a_PhotoFileId);
			AssetFileDescriptor fd;
			try
			{
				fd = context.getContentResolver().openAssetFileDescriptor(dataUri, "r");
				if (fd != null) {
					// An oversized photo is closed and skipped, so loadData falls back to the
					// data15 blob.
					if (a_MaxLength > 0 && fd.getLength() > a_MaxLength) {
						fd.close();
					} else {
						photo = IoUtils.readAllBytes(fd.createInputStream());
					}
				}
			} catch (IOException e)
			{
				// An I/O failure is logged and gives null, which leads to the same fallback.
				Log.e(CoreConfig.logTag, "BContact - getDataDisplayPhoto -", e);
			}
		}
		return photo;
	}
}
