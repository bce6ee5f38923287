/*
 * Reads an XML resource describing preset contact accounts and an account mode, collecting one
 * ContactAccount per account element. loadFromXml walks pull-parser events: an account start tag
 * opens a fresh account reset by empty() with its name hidden, its attributes fill fields by
 * case-insensitive name, and the matching end tag adds it to the list. A Mode tag's value
 * attribute selects SingleAccount, MultiAccount or RWAccount; unknown values keep the current
 * mode, which starts as RW_ACCOUNT. The list and the mode live in this instance and build up
 * across calls.
 */
package com.minonia.vox.android.coreservicestransfer.tools.account;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class ContactAccountParserConfig {
	public enum AccountMode {
		SINGLE_ACCOUNT,
		MULTI_ACCOUNT,
		RW_ACCOUNT
	}

	protected AccountMode accountMode = AccountMode.RW_ACCOUNT;
	protected List<ContactAccount> accounts = new ArrayList<ContactAccount>();
	protected ContactAccount currentAccount;

	/**
	 * A resource id of 0 is ignored. IO and parse errors are logged and stop parsing, keeping the
	 * accounts already completed; the parser is closed in every case.
	 */
	public final void loadFromXml(Context context, int resourceId) {

		if (resourceId == 0) {
			return;
		}

		XmlResourceParser xmlResParser = context.getResources().getXml(resourceId);

		try {
			int eventCode = xmlResParser.getEventType();
			while (eventCode != XmlResourceParser.END_DOCUMENT) {
				switch (eventCode) {
					case XmlResourceParser.START_DOCUMENT:
						break;
					case XmlResourceParser.START_TAG:
						if (xmlResParser.getName().equalsIgnoreCase("account")) {
							currentAccount = new ContactAccount(context);
							currentAccount.empty();
							currentAccount.setNameVisible(false);

							// Unknown attributes are ignored; boolean attributes use
							// Boolean.parseBoolean, so any value but "true" (in any case) gives
							// false.
							for (int i = 0; i < xmlResParser.getAttributeCount(); i++) {
								String attrName = xmlResParser.getAttributeName(i);
								
								if (attrName.equalsIgnoreCase("displayname")) {
									String displayName = xmlResParser.getAttributeValue(i);
									if (!TextUtils.isEmpty(displayName)) {
										currentAccount.displayLabel = displayName;
									}
								} else if (attrName.equalsIgnoreCase("icon")) {
									String iconAttr = xmlResParser.getAttributeValue(i);
									int resId = -1;
									if (!TextUtils.isEmpty(iconAttr)) {
										// The attribute is a drawable resource name in this app's
										// package; an unknown name gives id 0 and so a null icon.
										resId = context.getResources().getIdentifier(iconAttr, "drawable", context.getPackageName());
									}
									if (resId > 0) {
										currentAccount.icon = context.getResources().getDrawable(resId);
									}  else {
										currentAccount.icon = null;
									}
								} else if (attrName.equalsIgnoreCase("name")) {
									currentAccount.name = xmlResParser.getAttributeValue(i);
								} else if (attrName.equalsIgnoreCase("issim")) {
									currentAccount.isSim = Boolean.parseBoolean(xmlResParser.getAttributeValue(i));

								} else if (attrName.equalsIgnoreCase("type")) {
									currentAccount.type = xmlResParser.getAttributeValue(i);
									// Sets the contacts authority directly, and readOnly stays
									// false from empty().
									currentAccount.setContactAuthority();

								} else if (attrName.equalsIgnoreCase("manufacturer")) {
									currentAccount._manufacturer = xmlResParser.getAttributeValue(i);
								} else if (attrName.equalsIgnoreCase("model")) {
									currentAccount._model = xmlResParser.getAttributeValue(i);

								} else if (attrName.equalsIgnoreCase("hidden")) {
									currentAccount.hidden = Boolean.parseBoolean(xmlResParser.getAttributeValue(i));
								} else if (attrName.equalsIgnoreCase("default")) {
									currentAccount.isDefault = Boolean.parseBoolean(xmlResParser.getAttributeValue(i));
								} else if (attrName.equalsIgnoreCase("excluded")) {
									currentAccount.excluded = Boolean.parseBoolean(xmlResParser.getAttributeValue(i));
								}
							}
						} else if (xmlResParser.getName().equalsIgnoreCase("Mode")) {
							String modeValue = xmlResParser.getAttributeValue(null /*default NS */, "value");
							// Compared ignoring case; any other value leaves accountMode
							// unchanged.
							if (modeValue.compareToIgnoreCase("SingleAccount") == 0) {
								accountMode = AccountMode.SINGLE_ACCOUNT;
							} else if (modeValue.compareToIgnoreCase("MultiAccount") == 0) {
								accountMode = AccountMode.MULTI_ACCOUNT;
							} else if (modeValue.compareToIgnoreCase("RWAccount") == 0) {
								accountMode = AccountMode.RW_ACCOUNT;
							}
						}
						break;
					case XmlResourceParser.END_TAG:
						if (xmlResParser.getName().equalsIgnoreCase("account")) {
							// Only an account end tag commits the account being built; other end
							// tags are ignored.
							accounts.add(currentAccount);
							currentAccount = null;
						}
						break;
					default:
						break;
				}
				eventCode = xmlResParser.next();
			}
		} catch (IOException e) {
			Log.e(CoreConfig.logTag, "loadAndParse", e);
		} catch (XmlPullParserException e) {
			Log.e(CoreConfig.logTag, "loadAndParse", e);
		} finally {
			xmlResParser.close();
		}
	}

	/**
	 * Returns the internal list itself, so changes made by the caller show up here.
	 */
	public final List<ContactAccount> getAccounts() {
		return accounts;
	}

	public final boolean isSingleAccountMode() {
		return accountMode == AccountMode.SINGLE_ACCOUNT;
	}

	public final AccountMode getAccountMode() {
		return accountMode;
	}
}
