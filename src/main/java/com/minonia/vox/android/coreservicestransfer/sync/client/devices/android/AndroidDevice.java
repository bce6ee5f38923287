/*
 * Holds Android device details and the contact field layout used for vCard exchange. initialize
 * must run before the instance is used: it stores the context, fetches the telephony service and
 * reads the device key. The static methods stand alone. defineFields registers vCard property
 * names, components and attribute values in a BFields table. formatBirthday and parseBirthday
 * convert between milliseconds and the device's birthday text, and isSupportedField accepts four
 * field ids.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.devices.android;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.BFields;
import com.minonia.vox.android.coreservicestransfer.tools.VersionTools;
import com.minonia.vox.android.coreservicestransfer.tools.device.DeviceTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AndroidDevice
{
	/**
	 * Set by initialize and null until then.
	 */
	private Context context;

	private TelephonyManager telephonyManager;

	/**
	 * The device key.
	 */
	private String deviceKey;
	private String deviceName = null;

	public final void initialize(Context context)
	{
		this.context = context;
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		deviceKey = DeviceTools.getDeviceKey();
		// The device key is logged only when CoreConfig.enabledByDefault is true.
		if (CoreConfig.enabledByDefault)
			Log.d(CoreConfig.logTag, "AndroidDevice - DeviceKey = " + deviceKey);
	}

	private static boolean debug = false;

	// Android contacts use N;Lastname;Firstname;MiddleName;prefix;suffix

	private static final String[] nameComponents = { "LASTNAME", "FIRSTNAME", "MIDDLENAME", "PREFIX", "SUFFIX" };

	// Android adr uses POBOX;EXTENDED;STREET;CITY;REGION;POSTALCODE;COUNTRY

	private static final String[] addressComponents = { "POBOX", "EXTENDED", "STREET", "CITY", "STATE", "POSTAL", "COUNTRY" };

	// Org uses only the company name

	private static final String[] orgComponents = { "NAME" };

	/**
	 * Registers properties only for formatVersion 5; any other version leaves fields unchanged.
	 * Each addField binds a numeric id to a vCard property name, setComponents gives structured
	 * properties their parts, and addAttributes binds an attribute value to its TYPE text.
	 * setPreferred is called only for ADR, TEL, EMAIL, URL and IMPP.
	 */
	public static void defineFields(final BFields fields, final int formatVersion)
	{
		if (formatVersion == 5)
		{
			fields.addField(106, "N");
			fields.setComponents(106, nameComponents);
			fields.addField(105, "FN");

			fields.addField(107, "X-NICKNAME");
			fields.addField(122, "X-PHONETIC-FIRST-NAME");
			fields.addField(123, "X-PHONETIC-LAST-NAME");
			fields.addField(124, "X-PHONETIC-MIDDLE-NAME");
			fields.addField(101, "BDAY");
			fields.addField(118, "X-ANNIVERSARY");
			fields.addField(116, "TITLE");
			fields.addField(1315, "X-FAVORITE");
			fields.addField(109, "ORG");
			fields.setComponents(109, orgComponents);

			fields.addField(100, "ADR");
			fields.setComponents(100, addressComponents);
			// ADR, EMAIL and URL share 8 for HOME, 512 for WORK and 32 for X-OTHER, and TEL reuses
			// these bases in its HOME, WORK and X-OTHER entries.
			fields.addAttributes(100, 8, "HOME");
			fields.addAttributes(100, 512, "WORK");
			fields.addAttributes(100, 32, "X-OTHER");
			fields.setPreferred(100, true);

			fields.addField(114, "TEL");
			// Combined TEL values add a second value to a base, e.g. 12 is 8 + 4 and 516 is 512 +
			// 4, both FAX; each value maps to exactly one TYPE string.
			fields.addAttributes(114, 8, "HOME,VOICE");
			fields.addAttributes(114, 12, "HOME,FAX");
			fields.addAttributes(114, 512, "WORK,VOICE");
			fields.addAttributes(114, 516, "WORK,FAX");
			fields.addAttributes(114, 528, "WORK,CELL");
			fields.addAttributes(114, 576, "WORK,PAGER");
			fields.addAttributes(114, 4608, "WORK,X-MAIN");
			fields.addAttributes(114, 32, "X-OTHER,VOICE");
			fields.addAttributes(114, 36, "X-OTHER,FAX");
			fields.addAttributes(114, 131072, "X-CUSTOM");
			fields.addAttributes(114, 1, "X-UNTYPED,X-ASSISTANT");
			fields.addAttributes(114, 2, "X-UNTYPED,CAR");
			fields.addAttributes(114, 16, "X-UNTYPED,CELL");
			fields.addAttributes(114, 64, "X-UNTYPED,PAGER");
			fields.addAttributes(114, 1024, "X-UNTYPED,ISDN");
			fields.addAttributes(114, 2048, "X-UNTYPED,X-CALLBACK");
			fields.addAttributes(114, 4096, "X-MAIN");
			fields.addAttributes(114, 8192, "X-UNTYPED,X-RADIO");
			fields.addAttributes(114, 16384, "X-UNTYPED,X-TELEX");
			fields.addAttributes(114, 32768, "X-UNTYPED,X-TTYTDD");
			fields.addAttributes(114, 65536, "X-UNTYPED,X-MMS");
			fields.setPreferred(114, true);

			fields.addField(103, "EMAIL");
			fields.addAttributes(103, 8, "HOME");
			fields.addAttributes(103, 512, "WORK");
			fields.addAttributes(103, 32, "X-OTHER");
			fields.addAttributes(103, 16, "X-UNTYPED,CELL");
			fields.addAttributes(103, 131072, "X-CUSTOM");
			fields.setPreferred(103, true);

			fields.addField(117, "URL");
			fields.addAttributes(117, 8, "HOME");
			fields.addAttributes(117, 512, "WORK");
			fields.addAttributes(117, 32, "X-OTHER");
			fields.setPreferred(117, true);

			fields.addField(108, "NOTE");

			// PHOTO types are 1 for JPEG and 2 for PNG, with no preferred flag.
			fields.addField(110, "PHOTO");
			fields.addAttributes(110, 1, "JPEG");
			fields.addAttributes(110, 2, "PNG");

			fields.addField(1100, "IMPP");
			// Each IMPP value is a service value plus a base type, e.g. 1048584 is 1048576 + 8
			// (HOME,AIM) and 1049088 is 1048576 + 512 (WORK,AIM). NETMEETING uses the int sign
			// bit, so -2147483640 is Integer.MIN_VALUE + 8.
			fields.addAttributes(1100, 1048584, "HOME,AIM");
			fields.addAttributes(1100, 8388616, "HOME,MSN");
			fields.addAttributes(1100, 67108872, "HOME,YAHOO");
			fields.addAttributes(1100, 1073741832, "HOME,SKYPE");
			fields.addAttributes(1100, 536870920, "HOME,QQ");
			fields.addAttributes(1100, 268435464, "HOME,GTALK");
			fields.addAttributes(1100, 2097160, "HOME,ICQ");
			fields.addAttributes(1100, 4194312, "HOME,JABBER");
			fields.addAttributes(1100, -2147483640, "HOME,NETMEETING");
			fields.addAttributes(1100, 1049088, "WORK,AIM");
			fields.addAttributes(1100, 8389120, "WORK,MSN");
			fields.addAttributes(1100, 67109376, "WORK,YAHOO");
			fields.addAttributes(1100, 1073742336, "WORK,SKYPE");
			fields.addAttributes(1100, 536871424, "WORK,QQ");
			fields.addAttributes(1100, 268435968, "WORK,GTALK");
			fields.addAttributes(1100, 2097664, "WORK,ICQ");
			fields.addAttributes(1100, 4194816, "WORK,JABBER");
			fields.addAttributes(1100, -2147483136, "WORK,NETMEETING");
			fields.addAttributes(1100, 1048608, "X-OTHER,AIM");
			fields.addAttributes(1100, 8388640, "X-OTHER,MSN");
			fields.addAttributes(1100, 67108896, "X-OTHER,YAHOO");
			fields.addAttributes(1100, 1073741856, "X-OTHER,SKYPE");
			fields.addAttributes(1100, 536870944, "X-OTHER,QQ");
			fields.addAttributes(1100, 268435488, "X-OTHER,GTALK");
			fields.addAttributes(1100, 2097184, "X-OTHER,ICQ");
			fields.addAttributes(1100, 4194336, "X-OTHER,JABBER");
			fields.addAttributes(1100, -2147483616, "X-OTHER,NETMEETING");
			fields.setPreferred(1100, true);

			fields.addField(1400, "X-LABEL");
			fields.addField(1410, "X-SYNCACCOUNT-ID");

			// X-RELATED gets no setPreferred call.
			fields.addField(125, "X-RELATED");
			fields.addAttributes(125, 1, "ASSISTANT");
			fields.addAttributes(125, 2, "BROTHER");
			fields.addAttributes(125, 4, "CHILD");
			fields.addAttributes(125, 8, "DOMESTIC_PARTNER");
			fields.addAttributes(125, 16, "FATHER");
			fields.addAttributes(125, 32768, "FRIEND");
			fields.addAttributes(125, 64, "MANAGER");
			// MOTHER's value 128 equals the 0x80 that BContactObjectEncoder uses as its PREF flag;
			// that encoder exempts field 125 with exactly 0x80 from flag handling.
			fields.addAttributes(125, 128, "MOTHER");
			fields.addAttributes(125, 512, "PARENT");
			fields.addAttributes(125, 1024, "PARTNER");
			fields.addAttributes(125, 2048, "REFERRED_BY");
			fields.addAttributes(125, 4096, "RELATIVE");
			fields.addAttributes(125, 8192, "SISTER");
			fields.addAttributes(125, 16384, "SPOUSE");
			fields.addAttributes(125, 131072, "CUSTOM");

			// X-DATE uses 32 and 131072 for OTHER and CUSTOM, the same values the TEL and EMAIL
			// tables use for X-OTHER and X-CUSTOM.
			fields.addField(126, "X-DATE");
			fields.addAttributes(126, 32, "OTHER");
			fields.addAttributes(126, 131072, "CUSTOM");
		}
	}

	/**
	 * Convert a birthday to the device format.
	 * 
	 * @param birthdayDate the birthday in milliseconds
	 * @return The birthday in the device format.
	 */
	public static String formatBirthday(final long birthdayDate)
	{
		String manufacturerName;

		// Build.MANUFACTURER is read only from Eclair on, and Build.BRAND before that; either is
		// lower-cased in the default locale before matching.
		if (VersionTools.getSdkVersion() >= Build.VERSION_CODES.ECLAIR)
			manufacturerName = Build.MANUFACTURER.toLowerCase(Locale.getDefault());
		else
			manufacturerName = Build.BRAND.toLowerCase(Locale.getDefault());

		// Motorola devices below KitKat keep the birthday as milliseconds text, so 86400000 yields
		// "86400000"; wrapping the value in a Date returns the same number.
		if (manufacturerName.contains("motorola") && (VersionTools.getSdkVersion() < Build.VERSION_CODES.KITKAT))
		{
			//  Motorola gets birthday into a long timestamp.
			final Date newDate = new Date(birthdayDate);
			return Long.toString(newDate.getTime());
		}
		else
		{
			//Birthday is a String, formatted as yyyy-MM-dd.
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			// Formatting uses the default time zone, so 86400000 gives "1970-01-02" in UTC but
			// "1970-01-01" in any zone behind UTC.
			final Date date = new Date(birthdayDate);
			return sdf.format(date);
		}
	}

	/**
	 * Parse a birthday given in the device format.
	 * 
	 * @param birthday the birthday in the device format
	 * @return The birthday in milliseconds, or 0 if it cannot be parsed.
	 */
	public static long parseBirthday(final String birthday)
	{
		long birthdayVal = 0;
		String manufacturerName;

		if (VersionTools.getSdkVersion() >= Build.VERSION_CODES.ECLAIR)
			manufacturerName = Build.MANUFACTURER.toLowerCase(Locale.getDefault());
		else
			manufacturerName = Build.BRAND.toLowerCase(Locale.getDefault());

		// Uses the same manufacturer and SDK test as formatBirthday, so text written by one is
		// read back by the other on the same device.
		if (manufacturerName.contains("motorola") && (VersionTools.getSdkVersion() < Build.VERSION_CODES.KITKAT))
		{
			try
			{
				//  Motorola gets birthday into a long timestamp
				birthdayVal = Long.parseLong(birthday);
			}
			catch (final NumberFormatException e)
			{
				// A non-numeric value is logged and leaves the result at 0.
				Log.e(CoreConfig.logTag, "AndroidDevice - birthdayFromDeviceFormat", e);
			}
		}
		else
		{
			//Birthday is a String, formatted as yyyy-MM-dd.
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			try
			{
				// Parses in the default time zone, so "2000-01-31" yields local midnight of that
				// date. SimpleDateFormat is lenient by default, so text such as "2000-13-01" rolls
				// over to 2001-01-01 instead of failing.
				final Date date = sdf.parse(birthday);
				birthdayVal = date.getTime();
			}
			catch (final ParseException e)
			{
				Log.e(CoreConfig.logTag, "AndroidDevice - error parsing birthday");
				birthdayVal = 0;
			}
		}
		return birthdayVal;
	}

	/**
	 * Returns true only for EMAIL (103), TEL (114), X-RELATED (125) and X-DATE (126), as these ids
	 * are named in defineFields.
	 */
	public static boolean isSupportedField(final int id)
	{
		switch (id)
		{
		case 103:
		case 114:
		case 125:
		case 126:
			return true;
		default:
			return false;
		}
	}
}
