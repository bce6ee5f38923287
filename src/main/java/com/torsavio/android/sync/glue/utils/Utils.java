/*
 * Converts contact fields between the form a SyncML database reads and the form it writes, and
 * adds helpers for content URIs, projections, HTTP-style dates, stored account names and a
 * customer setting. convertDatabaseFieldToWrite flattens compound fields: a name vector becomes
 * one string, an id-18 vector becomes its id-19 entry, and booleans become "1"/"0".
 * convertDatabaseFieldToRead rebuilds those shapes. The account methods share the static
 * sessionPrefs. getGoogleAccounts sets it, getDeletedGoogleAccounts calls getGoogleAccounts before
 * reading it, and cleanGoogleAccounts reads it without setting it, so it needs one of those to run
 * first.
 */
package com.torsavio.android.sync.glue.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.torsavio.android.Session;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.syncml.sdk.database.DatabaseField;
import com.torsavio.syncml.sdk.database.DatabaseFieldImpl;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Has only static members, and the private constructor prevents instances.
 */
public final class Utils {

	public static final String PATTERN_ASCTIME = "EEE MMM d HH:mm:ss yyyy";
	public static final String PATTERN_RFC1036 = "EEEE, dd-MMM-yy HH:mm:ss zzz";
	public static final String PATTERN_RFC1123 = "EEE, dd MMM yyyy HH:mm:ss zzz";
	public static final String ID = "_id";
	public static final String PERSON_ID = "person";
	private static final String GOOGLE_ACCOUNT = "GOOGLEACCOUNT";
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	/**
	 * parseHttpDate tries these patterns in this order, and the first one that parses wins.
	 */
	private static final String[] DEFAULT_PATTERNS = new String[] { PATTERN_ASCTIME, PATTERN_RFC1036,
	    PATTERN_RFC1123 };

	private static final String SYSTEM_INFO_FILE_NAME = "system.properties";
	/**
	 * getCustomer replaces this each time it loads the asset file.
	 */
	private static Properties fSystemInfoProperties;
	/**
	 * Subfield ids that count as a name inside an id-1 field for appendNameFieldIfNotExists. The
	 * array below does the same for id-18 fields.
	 */
	private static int[] fSignNameSubfields = new int[] { 3, 2 };
	private static int[] fSignOrgSubfields = new int[] { 19 };
	/**
	 * Fallback name: an id-1 field holding one id-3 subfield "Unknown". It is a single shared
	 * instance, so each list it is added to gets the same object.
	 */
	private static DatabaseField fDefaultNameField;

	static {
		Vector<DatabaseField> nameFields = new Vector<DatabaseField>();
		nameFields.add(new DatabaseFieldImpl(3, "Unknown"));
		fDefaultNameField = new DatabaseFieldImpl(1, nameFields);
	}

	private Utils() {
	}

	// Splits the full name at the first space into first name (3) and last name (2) subfields
	public static Vector<DatabaseField> convertFNameToName(String stringFName, Vector<DatabaseField> vName) {
		// A null name is treated as empty, which adds one id-3 field holding an empty string.
		if (stringFName == null) {
			stringFName = "";
		}
		// Example: "Ann Lee Smith" gives id 3 "Ann" and id 2 "Lee Smith", because only the first
		// space splits. The fields are appended to vName, which is also returned.
		int separatorIndex = stringFName.indexOf(' ');
		if (separatorIndex >= 0) {
			vName.addElement(new DatabaseFieldImpl(3, stringFName.substring(0,
			    separatorIndex)));
			vName.addElement(new DatabaseFieldImpl(2, stringFName.substring(separatorIndex + 1)));
		} else {
			vName.addElement(new DatabaseFieldImpl(3, stringFName));
		}
		return vName;
	}

	/**
	 * Joins every id-3 value in order with no separator, then adds a space and the last id-2 value
	 * seen. Null values and other ids are skipped. [3:"Ann", 2:"Lee"] gives "Ann Lee", and
	 * [2:"Lee"] alone gives " Lee".
	 */
	public static String convertNameToFName(Vector<DatabaseField> vName) {
		StringBuilder sb = new StringBuilder();
		String lastname = null;
		DatabaseField field;
		for (int i = 0; i < vName.size(); i++) {
			field = vName.elementAt(i);
			if (field.getValue() != null) {
				switch (field.getId()) {
				case 3: {
					sb.append(field.getValue());
					break;
				}
				case 2: {
					lastname = field.getValue().toString();
					break;
				}
				default:
					break;
				}
			}
		}
		if (lastname != null) {
			sb.append(' ').append(lastname);
		}
		return sb.toString();
	}

	/**
	 * Rethrows a bad number as IllegalArgumentException with the input in the message.
	 */
	public static int stringToInt(String v) {
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("number format is incorrect: " + v);
		}
	}

	public static String intToString(int v) {
		return Integer.toString(v);
	}

	/**
	 * Returns a list because some ids expand to several entries, while the rest pass through
	 * unchanged.
	 */
	public static List<DatabaseField> convertDatabaseFieldToWrite(DatabaseField field) {
		List<DatabaseField> ret = new ArrayList<DatabaseField>();
		switch (field.getId()) {
		case 1: {
			ret.add(new DatabaseFieldImpl(1, convertNameToFName(((Vector<DatabaseField>)field.getValue()))));
			break;
		}
		// Each string becomes its own id-9 entry, so an empty vector yields an empty list.
		case 9: {
			Vector<String> vFields = (Vector<String>) field.getValue();
			for (String string : vFields) {
				ret.add(new DatabaseFieldImpl(9, string));
			}
			break;
		}
		// Scanning from the end picks the last id-19 subfield and returns it alone. With a null
		// value or no id-19 entry, the original field is kept.
		case 18: {
			Vector<DatabaseField> vFields = (Vector<DatabaseField>) field.getValue();
			if (vFields != null) {
				for (int i = vFields.size() - 1; i >= 0; i--) {
					if (vFields.elementAt(i).getId() == 19) {
						ret.add(new DatabaseFieldImpl(19, (String) vFields.elementAt(
						    i).getValue()));
						return ret;
					}
				}
			}
			ret.add(field);
			break;
		}
		// Null and false both give "0".
		case 86: {
			ret.add(new DatabaseFieldImpl(86, convertBooleanToString((Boolean) field.getValue())));
			break;
		}
		case 87: {
			ret.add(new DatabaseFieldImpl(87, convertBooleanToString((Boolean) field.getValue())));
			break;
		}
		default: {
			ret.add(field);
		}
		}
		return ret;
	}

	/**
	 * 
	 * @param field
	 * @return the field converted to its read form, or null if field is null
	 */
	public static DatabaseField convertDatabaseFieldToRead(DatabaseField field) {
		// Ids not handled below return the same object that was passed in.
		DatabaseField returnField = field;
		if (field == null) {
			returnField = null;
		} else {
			switch (field.getId()) {
			// Reverses the id-18 write case by wrapping the flat id-19 field in a one-element
			// id-18 vector.
			case 19: {
				Vector<DatabaseField> vFields = new Vector<DatabaseField>();
				vFields.add(new DatabaseFieldImpl(19, field.getValue()));
				returnField = new DatabaseFieldImpl(18, vFields);
				break;
			}
			case 86: {
				returnField = new DatabaseFieldImpl(86, convertStringToBoolean((String) field
				    .getValue()));
				break;
			}
			case 87: {
				returnField = new DatabaseFieldImpl(87, convertStringToBoolean((String) field
				    .getValue()));
				break;
			}
			// Rebuilds the subfields from the flat string, so "Ann Lee" becomes id 3 "Ann" and id
			// 2 "Lee".
			case 1: {
				returnField = new DatabaseFieldImpl(1, convertFNameToName((String) field
				    .getValue(), new Vector<DatabaseField>()));
				break;
			}
			default:
				break;
			}
		}
		return returnField;
	}

	/**
	 * Only "true" in any case, or "1", maps to true; null and everything else map to false.
	 */
	private static Boolean convertStringToBoolean(String value) {
		return "true".equalsIgnoreCase(value) || "1".equals(value);
	}

	private static String convertBooleanToString(Boolean value) {
		return (Boolean.TRUE.equals(value)) ? "1" : "0";
	}

	public static Uri tableNameToContentUri(String tableName) {
		// The table name is appended as given, with no encoding.
		return Uri.parse("content://contacts/" + tableName);
	}

	/**
	 * Builds a new array one longer, with "_id" at index 0 and the projection shifted right by
	 * one.
	 */
	public static String[] addIDtoProjection(String[] projection) {
		String[] temp = new String[projection.length + 1];
		temp[0] = Utils.ID;
		System.arraycopy(projection, 0, temp, 1, projection.length);
		return temp;
	}

	/**
	 * Same as addIDtoProjection, but puts "person" first.
	 */
	public static String[] addPersonIDtoProjection(String[] projection) {
		String[] temp = new String[projection.length + 1];
		temp[0] = Utils.PERSON_ID;
		System.arraycopy(projection, 0, temp, 1, projection.length);
		return temp;
	}

	/**
	 * Looks for a name: an id-18 field with subfield 19, or an id-1 field with subfield 3 or 2. If
	 * none is found, the default "Unknown" name is added.
	 */
	public static void appendNameFieldIfNotExists(Vector<DatabaseField> vFields) {
		boolean fFindNameField = false;
		int iNameFieldIndex = -1;
		for (int i = 0; i < vFields.size(); i++) {
			DatabaseField field = vFields.elementAt(i);
			if (18 == field.getId()) {
				fFindNameField = checkSubfieldAvailability(fSignOrgSubfields, field);
				if (fFindNameField) {
					break;
				}
			} else if (1 == field.getId()) {
				fFindNameField = checkSubfieldAvailability(fSignNameSubfields, field);
				// Remembers the last id-1 field seen, so the fallback below can reuse it.
				iNameFieldIndex = i;
				if (fFindNameField) {
					break;
				}
			}
		}

		if (!fFindNameField) {
			if (iNameFieldIndex >= 0) {
				DatabaseField field = vFields.elementAt(iNameFieldIndex);
				// A vector-valued name field gets the default subfields appended in place. Any
				// other name value is removed and replaced by the default field at the end of the
				// list.
				if (field.getValue() instanceof Vector<?>) {
					((Vector<DatabaseField>) field.getValue()).addAll((Vector<DatabaseField>) fDefaultNameField.getValue());
				} else {
					vFields.removeElementAt(iNameFieldIndex);
					vFields.add(fDefaultNameField);
				}
			} else {
				vFields.add(fDefaultNameField);
			}
		}
	}

	/**
	 * True only when the value is a vector and one of its subfields has one of the given ids.
	 */
	private static boolean checkSubfieldAvailability(int[] subfieldIDs, DatabaseField field) {
		boolean fFindField = false;
		if (field.getValue() instanceof Vector<?>) {
			for (DatabaseField f : (Vector<DatabaseField>) field.getValue()) {
				for (int subfieldID : subfieldIDs) {
					if (f.getId() == subfieldID) {
						fFindField = true;
						break;
					}
				}
				if (fFindField) {
					break;
				}
			}
		}
		return fFindField;
	}

	/**
	 * Parse date string in format returned by Date#toString or modification of
	 * RFC1036 and RFC1123
	 */
	@SuppressWarnings("deprecation")
	public static Date parseHttpDate(String dateValue) throws ParseException {
		if (dateValue == null) {
			throw new IllegalArgumentException("dateValue is null");
		}
		// Strips one pair of surrounding single quotes; a lone "'" of length 1 is left as it is.
		if (dateValue.length() > 1 && dateValue.startsWith("'") && dateValue.endsWith("'")) {
			dateValue = dateValue.substring(1, dateValue.length() - 1);
		}

		// One parser is built with US locale and GMT, then reused by swapping its pattern, so both
		// settings apply to every pattern. The two-digit-year window starts on January day 0 of
		// 2000, which Date rolls back to 31 December 1999, so "94" reads as 2094.
		SimpleDateFormat dateParser = null;
		for (String element : DEFAULT_PATTERNS) {
			if (dateParser == null) {
				dateParser = new SimpleDateFormat(element, Locale.US);
				dateParser.setTimeZone(TimeZone.getTimeZone("GMT"));
				// Date(int, ...) takes the year as an offset from 1900
				dateParser.set2DigitYearStart(new Date(2000 - 1900, 0, 0, 0, 0, 0));
			} else {
				dateParser.applyPattern(element);
			}
			try {
				return dateParser.parse(dateValue);
			} catch (ParseException e) {
				// A failed pattern is only logged, and the next pattern is tried.
				e.printStackTrace();
			}
		}
		// Reached only when no pattern parses the value.
		throw new ParseException("", 0);
	}

	
	private static Preferences sessionPrefs;
	/**
	 * Reads accounts of type "com.google" from AccountManager and returns their names. Each name
	 * not yet stored is saved in the session preferences under GOOGLEACCOUNT plus the name, with
	 * the name as the value.
	 */
	public static String[] getGoogleAccounts(BundleContext context) {
		Session session = (Session) context.getService(Session.class.getName());
		sessionPrefs = session.getPreferences();
		AccountManager am = AccountManager.get((Context) context.getService(Context.class.getName()));
		Account[] accounts = new Account[]{};
		if (am != null) {
			accounts = am.getAccountsByType(GOOGLE_ACCOUNT_TYPE);
		}
		String[] strGoogleAccounts = new String[(accounts!=null)? accounts.length: null];
		if (accounts != null && accounts.length > 0) {
			for (int i = 0; i < accounts.length; i++) {
				strGoogleAccounts[i] = accounts[i].name;
				if (sessionPrefs.get(GOOGLE_ACCOUNT + strGoogleAccounts[i]) == null) {
					sessionPrefs.put(GOOGLE_ACCOUNT + strGoogleAccounts[i], strGoogleAccounts[i],0);
				}
			}
		}
		return strGoogleAccounts;
	}
	
	/**
	 * Returns stored account names that match no current account.
	 */
	public static List<String> getDeletedGoogleAccounts(BundleContext context) {
		boolean fDeleted = false;
		String[] googleAccounts = getGoogleAccounts(context);
		List<String> deletedGoogleAccounts = new ArrayList<String>();

		List<String> sessionAccounts = new ArrayList<String>();
		Enumeration preferenceEnumeration = sessionPrefs.keys();
		while (preferenceEnumeration.hasMoreElements()) {
			String key = (String) preferenceEnumeration.nextElement();
			// Any key containing the prefix matches, and its stored value is the account name.
			if (key.contains(GOOGLE_ACCOUNT)) {
				sessionAccounts.add((String) sessionPrefs.get(key));
			}
		}

		for (String sessionAccount : sessionAccounts) {
			for (String googleAccount : googleAccounts) {
				if (sessionAccount.equals(googleAccount)) {
					fDeleted = true;
				}
			}
			// fDeleted is true when a match was found, so only unmatched names are reported. The
			// flag is then reset for the next name.
			if (!fDeleted) {
				deletedGoogleAccounts.add(sessionAccount);
			}
			fDeleted = false;
		}
		return deletedGoogleAccounts;
	}
	
	/**
	 * Removes every prefixed preference whose stored name appears in the list.
	 */
	public static void cleanGoogleAccounts(List<String> deletedGoogleAccounts) {
		Enumeration preferenceEnumeration = sessionPrefs.keys();
		while (preferenceEnumeration.hasMoreElements()) {
			String key = (String) preferenceEnumeration.nextElement();
			if (key.contains(GOOGLE_ACCOUNT)) {
				if (deletedGoogleAccounts.contains((String) sessionPrefs.get(key))) {
					sessionPrefs.remove(key);
				}
			}
		}
	}
	
	/**
	 * Returns "customer" from the private "ch_prefs" preferences, falling back to the
	 * system.properties asset. Returns null if neither has it or the asset fails to load, and the
	 * asset value is never written back.
	 */
	public static String getCustomer(Context context) {
		InputStream is = null;
		String customer = null;
		final SharedPreferences prefs = context.getSharedPreferences("ch_prefs",
				Context.MODE_PRIVATE);
		customer = prefs.getString("customer", null);
		if (customer == null) {
			try {
				 is = context.getResources().getAssets().open(SYSTEM_INFO_FILE_NAME);
				fSystemInfoProperties = new Properties();
				fSystemInfoProperties.load(is);

				customer = fSystemInfoProperties.getProperty("customer");

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				  // Closes the stream whether loading succeeded or failed.
				  if (is != null) {
		                try {
		                    is.close();
		                } catch (IOException e) {
		                    e.printStackTrace();
		                }
		            }
			}
		}
		return customer;
	}
	
}
