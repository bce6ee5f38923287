/*
 * Keeps an ordered list of IAdditionalPIM extensions and passes each call on to them. Lifecycle,
 * load, save and batch calls go to every element in insertion order. Field-keyed getters answer
 * from the first element whose getFieldId equals the requested field, while setters call every
 * such element. Other queries either combine results over all elements (a sum or an any-true) or
 * return the first non-negative value. Elements must be registered with add before init, because
 * init only initializes those already in the list.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.pim;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.TSyncItem;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.IAdditionalPIM;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.IFields;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListIAdditionalPIM {
	/**
	 * Set to false in the static initializer, so every Log.d branch below is skipped. The Log.e
	 * error paths do not depend on it.
	 */
	private static boolean debugEnabled;
	/**
	 * Stored by init before the registered elements are initialized.
	 */
	private Context context;
	/**
	 * Registered extensions in insertion order. The list is created in the constructor, and clear
	 * empties it without replacing it. Duplicates are allowed: an element added twice receives
	 * every forwarded call twice.
	 */
	private ArrayList<IAdditionalPIM> additionalPims;

	static {
		boolean enabled = CoreConfig.enabledByDefault;
		// Debug logging stays off regardless of the configuration
		debugEnabled = false;
	}
	
	public ListIAdditionalPIM() {
		additionalPims = new ArrayList<IAdditionalPIM>();
	}

	/**
	 * Removes all registered elements but keeps the list object, so later add calls work as before
	 * and an instance can be refilled.
	 */
	public final void clear() {
		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - clear : ");
		}

		if (additionalPims != null) {
			additionalPims.clear();
		} else {
			Log.e(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - clear error mListIAdditionalPIM null");
		}
	}

	/**
	 * Appends a non-null element and returns the result of ArrayList.add, which is true. A null
	 * argument is logged as an error and gives false, so callers can detect the rejection.
	 */
	public final boolean add(IAdditionalPIM akoAdditional) {
		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - add : ");
		}

		boolean bRetVal = false;
		if (akoAdditional != null) {
			if (additionalPims != null) {
				bRetVal = additionalPims.add(akoAdditional);
			} else {
				Log.e(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - add error mListIAdditionalPIM null");
			}
		} else {
			Log.e(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - add error paremeter null");
		}

		return bRetVal;
	}

	/**
	 * Stores the context, then calls initialize on each element registered so far. An element
	 * added after this call is not initialized by it.
	 */
	public final void init(Context aContext) {
		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - init : ");
		}
		
		context = aContext;
		
		if (additionalPims != null) {		
			for (Iterator<IAdditionalPIM> iterator = additionalPims.iterator(); iterator.hasNext();) {
				Context current = context;
				iterator.next().initialize();		
			}
		}
	}

	/**
	 * Sums getSupportedFieldsCount over all elements. For example, elements reporting 2 and 3 give
	 * 5, and an empty list gives 0.
	 */
	public final int getSupportedFieldsCount() {

		int iSupFields = 0;

		if (additionalPims != null) {
			for (Iterator<IAdditionalPIM> iterator = additionalPims.iterator(); iterator.hasNext();) {
				iSupFields += iterator.next().getSupportedFieldsCount();		
			}
		}
		
		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - supportedFieldsCount : iSupFields " + iSupFields);
		}

		return iSupFields;
	}

	/**
	 * Queries elements in insertion order and returns true at the first one whose isSupported is
	 * true; later elements are not asked. An empty list gives false.
	 */
	public final boolean isSupported(int a_Field, int a_Index) {

		if (additionalPims != null) {
			for (Iterator<IAdditionalPIM> iterator = additionalPims.iterator(); iterator.hasNext();) {
				if (iterator.next().isSupported()) {
					return true;
				}			
			}
		}

		return false;
	}

	/**
	 * Calls initFields on every element in insertion order.
	 */
	public final void initFields(BFields aFields) {

		if (additionalPims != null) {
			for (Iterator<IAdditionalPIM> iterator = additionalPims.iterator(); iterator.hasNext();) {
				iterator.next().initFields();			
			}
		}
	}

	/**
	 * pos starts as a_Field, and each element's getFieldPosition result replaces it, so the last
	 * element decides. With results 4 then 7 the method returns 7; with no elements it returns
	 * a_Field unchanged.
	 */
	public final int getFieldPosition(int[] a_GDataType, int a_Field) {

		int pos = a_Field;

		if (additionalPims != null) {
			for (Iterator<IAdditionalPIM> iterator = additionalPims.iterator(); iterator.hasNext();) {
				pos = iterator.next().getFieldPosition();			
			}
		}
		
		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - supportedFieldsCount : pos " + pos);
		}

		return pos;
	}

	/**
	 * Scans every element and keeps the getValuesCount of the last one whose field id equals
	 * a_Field. For example, two matches reporting 1 and 3 give 3, and no match gives 0.
	 */
	public final int getValuesCount(int a_Field) {

		int icountValues = 0;

		if (additionalPims != null) {
			for (Iterator<IAdditionalPIM> iterator = additionalPims.iterator(); iterator.hasNext();) {
				IAdditionalPIM akoAdd = iterator.next();

				if (a_Field == akoAdd.getFieldId()) {
					icountValues = akoAdd.getValuesCount();
				}
			}
		}
		
		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - supportedFieldsCount : icountValues " + icountValues);
		}
		
		return icountValues;
	}

	/**
	 * Calls load on every element in insertion order.
	 */
	public final void load(PIMItem aPItem, IFields aFields, TSyncItem aTSyncItem, boolean force) {

		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - load : a_RawContactId ");
		}

		if (additionalPims != null) {
			for (Iterator<IAdditionalPIM> iterator = additionalPims.iterator(); iterator.hasNext();) {
				iterator.next().load();		
			}
		}
	}

	/**
	 * Calls loadContactData on every element in insertion order.
	 */
	public final void loadContactData(PIMItem aPItem, Cursor aCursor) {

		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - loadContactData");
		}

		if (additionalPims != null) {
			for (Iterator<IAdditionalPIM> iterator = additionalPims.iterator(); iterator.hasNext();) {
				iterator.next().loadContactData();		
			}
		}
	}

	/**
	 * Calls saveContactData on every element in insertion order.
	 */
	public final void saveContactData(PIMItem aPItem, Cursor aCursor, int a_RawContactId) {

		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - saveContactData");
		}

		if (additionalPims != null) {
			for (Iterator<IAdditionalPIM> iterator = additionalPims.iterator(); iterator.hasNext();) {
				iterator.next().saveContactData();		
			}
		}
	}

	/**
	 * Calls save on every element in insertion order.
	 */
	public final void save2(String storageId, IFields aFields, boolean aImportOriginalRecord, String aAccountId) {

		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - save()");
		}

		if (additionalPims != null) {
			for (Iterator<IAdditionalPIM> iterator = additionalPims.iterator(); iterator.hasNext();) {
				iterator.next().save();		
			}
		}
	}

	/**
	 * Returns getDate from the first element whose field id matches. It returns 0 when none
	 * matches, so a stored value of 0 looks the same as no match.
	 */
	public final long getDate(int a_Field, int a_Index) {

		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - getDate : a_Field " + a_Field);
		}

		if (additionalPims != null) {
			for (Iterator<IAdditionalPIM> iterator = additionalPims.iterator(); iterator.hasNext();) {
				IAdditionalPIM akoAdd = iterator.next();

				if (a_Field == akoAdd.getFieldId()) {
					return akoAdd.getDate();
				}
			}
		}

		return (long) 0;
	}

	
	/**
	 * Returns the first matching element's string array, or null when no element claims a_Field,
	 * so callers must handle null.
	 */
	public final String[] getStringArray(int a_Field, int a_Index) {

		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - getStringArray : a_Field " + a_Field);
		}

		if (additionalPims != null) {
			for (Iterator<IAdditionalPIM> iterator = additionalPims.iterator(); iterator.hasNext();) {
				IAdditionalPIM akoAdd = iterator.next();

				if (a_Field == akoAdd.getFieldId()) {
					return akoAdd.getStringArray();
				}
			}
		}

		return null;
	}

	/**
	 * Calls setDate on every element whose field id equals a_Field, not only the first. Nothing
	 * happens when no element matches.
	 */
	public final void setDate(int a_Field, int a_Index, int a_Attributes, long a_Values) {

		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - setDate : a_Field " + a_Field + " a_Index " + 0 + " a_Attributes " + a_Attributes + " a_Values "
					+ a_Values);
		}

		if (additionalPims != null) {
			for (Iterator<IAdditionalPIM> iterator = additionalPims.iterator(); iterator.hasNext();) {
				IAdditionalPIM akoAdd = iterator.next();

				if (a_Field == akoAdd.getFieldId()) {
					akoAdd.setDate();
				}
			}
		}
	}

	/**
	 * Calls setStringArray on every element whose field id matches a_Field; with no match nothing
	 * is changed.
	 */
	public final void setStringArray(int a_Field, int a_Index, int a_Attributes, String[] a_Values) {

		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - setStringArray : a_Field " + a_Field + " a_Index " + 0 + " a_Attributes " + a_Attributes + " a_Values "
					+ a_Values.toString());
		}

		if (additionalPims != null) {
			for (Iterator<IAdditionalPIM> iterator = additionalPims.iterator(); iterator.hasNext();) {
				IAdditionalPIM akoAdd = iterator.next();

				if (a_Field == akoAdd.getFieldId()) {
					akoAdd.setStringArray();
				}
			}
		}
	}
	

	/*
	 *  String Methods
	 */
	public final String getString(int a_Field, int a_Index) {

		// As with getDate, the first element whose field id matches answers, and null means no
		// element claims a_Field.
		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - getString : a_Field " + a_Field);
		}
		if (additionalPims != null) {
			for (Iterator<IAdditionalPIM> iterator = additionalPims.iterator(); iterator.hasNext();) {
				IAdditionalPIM akoAdd = iterator.next();

				if (a_Field == akoAdd.getFieldId()) {
					return akoAdd.getString();
				}
			}
		}

		return null;
	}


	/**
	 * Every element whose field id matches receives setString, so several elements sharing an id
	 * are all updated.
	 */
	public final void setString(int a_Field, int a_Index, int a_Attributes, String a_Values) {

		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - setString : a_Field " + a_Field + "a_Index " + 0 + "a_Attributes" + a_Attributes + "a_Values" + a_Values.toString());
		}

		if (additionalPims != null) {
			for (Iterator<IAdditionalPIM> iterator = additionalPims.iterator(); iterator.hasNext();) {
				IAdditionalPIM akoAdd = iterator.next();

				if (a_Field == akoAdd.getFieldId()) {
					akoAdd.setString();
				}
			}
		}
	}

	/**
	 * Returns the first non-negative getFieldDataType in insertion order and skips negative
	 * results. For example, results -1 then 5 give 5; if no element gives a non-negative value,
	 * the result is 0.
	 */
	public final int getFieldDataType(int a_Fields) {

		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - getFieldDataType : a_Field " + a_Fields);
		}

		if (additionalPims != null) {
			for (Iterator<IAdditionalPIM> iterator = additionalPims.iterator(); iterator.hasNext();) {
				int iValues = iterator.next().getFieldDataType();
				if (iValues >= 0) {
					return iValues;
				}
			}
		}

		return 0;
	}

	/**
	 * Uses the same first-non-negative rule as getFieldDataType, applied to getAttributes, with 0
	 * as the fallback.
	 */
	public final int getAttributes(int a_Field, int a_Index) {

		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - getAttributes : a_Field " + a_Field + "a_Index " + a_Index);
		}

		if (additionalPims != null) {
			for (Iterator<IAdditionalPIM> iterator = additionalPims.iterator(); iterator.hasNext();) {
				int iValues = iterator.next().getAttributes();
				if (iValues >= 0) {
					return iValues;
				}
			}
		}

		return 0;
	}

	/**
	 * Uses the same first-non-negative rule, applied to getFieldAttributes, with 0 when no element
	 * answers.
	 */
	public final int getFieldAttributes(int a_Fields) {

		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - getAttributes : a_Field " + a_Fields);
		}

		if (additionalPims != null) {
			for (Iterator<IAdditionalPIM> iterator = additionalPims.iterator(); iterator.hasNext();) {
				int iValues = iterator.next().getFieldAttributes();
				if (iValues >= 0) {
					return iValues;
				}
			}
		}

		return 0;
	}

	/**
	 * Returns true at the first element, in insertion order, that reports attributes; an empty
	 * list gives false.
	 */
	public final boolean hasAttributes(int a_Fields) {

		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - getAttributes : a_Field " + a_Fields);
		}

		if (additionalPims != null) {
			for (Iterator<IAdditionalPIM> iterator = additionalPims.iterator(); iterator.hasNext();) {
				if (iterator.next().hasAttributes()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Calls setItem on every element in insertion order.
	 */
	public final void setItem2(PIMItem item) {

		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - setItem()");
		}

		if (additionalPims != null) {
			for (Iterator<IAdditionalPIM> iterator = additionalPims.iterator(); iterator.hasNext();) {
				iterator.next().setItem();		
			}
		}

	}
	
	/**
	 * Calls batchModeStart on every element in insertion order.
	 */
	public final void batchModeStart2(List<String> a_BatchTypeNames, IFields aFields){

		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - batchModeStart()");
		}

		if (additionalPims != null) {
			for (Iterator<IAdditionalPIM> iterator = additionalPims.iterator(); iterator.hasNext();) {
				iterator.next().batchModeStart();		
			}
		}

	}
	
	/**
	 * Calls batchModeEnd on every element in insertion order.
	 */
	public final void batchModeEnd2(){

		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "SYNC - ListIAdditionalPIM - batchModeEnd()");
		}

		if (additionalPims != null) {
			for (Iterator<IAdditionalPIM> iterator = additionalPims.iterator(); iterator.hasNext();) {
				iterator.next().batchModeEnd();		
			}
		}
	}
}
