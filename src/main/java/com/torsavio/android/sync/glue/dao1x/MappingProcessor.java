package com.torsavio.android.sync.glue.dao1x;

import com.torsavio.android.LangUtils.LangUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Singleton holding a fixed table of field mappings in two orders: idToItem sorted by natural
 * order for lookup by field id, and indexByItemContent ordered by table, column, kind and type for
 * lookup by content.
 */
public class MappingProcessor {
	private static MappingProcessor instance = null;
	public static final int NO_VALUE = -1;

	/**
	 * Table and column names used by the mappings.
	 **/
	public static final String PEOPLE = "";
	public static final String CONTACT_METHODS = "contact_methods";
	public static final String PHONES = "phones";
	public static final String ORGANIZATIONS = "organizations";
	public static final String AUX_DATA = "aux_data";
	public static final String KIND = "kind";
	public static final String TYPE = "type";
	public static final String GROUPSMEMBERSHIP = "groupmembership";
	protected MappingProcessor() {
		// use getInstance()
	}

	/**
	 * Create+initialize when necessary
	 */
	public static synchronized MappingProcessor getInstance() {
		// init() runs inside the same lock, so no other caller of getInstance() can see the
		// instance before both orderings are built.
		if (instance == null) {
			instance = new MappingProcessor();
			instance.init();
		}
		return instance;
	}

	// Supported fields, sorted by field id
	List<AndroidDBMappingItem> idToItem;
	// Indices into idToItem, sorted by item content
	private Integer[] indexByItemContent;

	/**
	 * Items may be built and added in any order, because both orderings are created by sorting at
	 * the end.
	 */
	private void init() {
		idToItem = new ArrayList<AndroidDBMappingItem>();

		// Initialize all the native data fields

		// People
		AndroidDBMappingItem fullName = new AndroidDBMappingItem(1,
				null, NO_VALUE, NO_VALUE, "name", 1);

		// People: Extensions - Primitives
		AndroidDBMappingItem notes = new AndroidDBMappingItem(8, null,
				NO_VALUE, NO_VALUE, "notes", 1);
		AndroidDBMappingItem starred = new AndroidDBMappingItem(86, null,
				NO_VALUE, NO_VALUE, "starred", 1);
		AndroidDBMappingItem sendToVoiceMailState = new AndroidDBMappingItem(
				87, null, NO_VALUE, NO_VALUE,
				"send_to_voicemail", 1);

		// People: Extensions - Group kinda stuff
		AndroidDBMappingItem groupname = new AndroidDBMappingItem(9,
				GROUPSMEMBERSHIP, NO_VALUE, NO_VALUE, "name",
				0);

		// People: Phones
		AndroidDBMappingItem phoneType1 = new AndroidDBMappingItem(29,
				PHONES, NO_VALUE, 1, "number",
				0);
		AndroidDBMappingItem phoneType2 = new AndroidDBMappingItem(35,
				PHONES, NO_VALUE, 2, "number", 0);
		AndroidDBMappingItem phoneType3 = new AndroidDBMappingItem(27,
				PHONES, NO_VALUE, 3, "number", 0);
		AndroidDBMappingItem phoneType4 = new AndroidDBMappingItem(26,
				PHONES, NO_VALUE, 4, "number",
				0);
		AndroidDBMappingItem phoneType5 = new AndroidDBMappingItem(28,
				PHONES, NO_VALUE, 5, "number", 0);
		AndroidDBMappingItem phoneType6 = new AndroidDBMappingItem(31,
				PHONES, NO_VALUE, 6, "number", 0);
		AndroidDBMappingItem phoneType7 = new AndroidDBMappingItem(32,
				PHONES, NO_VALUE, 7, "number", 0);

		// People: Email
		AndroidDBMappingItem emailType1 = new AndroidDBMappingItem(51,
				CONTACT_METHODS, 1,
				1, "data",
				0);
		AndroidDBMappingItem emailType2 = new AndroidDBMappingItem(52,
				CONTACT_METHODS, 1,
				2, "data",
				0);
		AndroidDBMappingItem emailType3 = new AndroidDBMappingItem(50,
				CONTACT_METHODS, 1,
				3, "data",
				0);

		// People: Postal Address
		AndroidDBMappingItem postalType1 = new AndroidDBMappingItem(
				17, CONTACT_METHODS, 2,
				1, "data",
				0);
		AndroidDBMappingItem postalType2 = new AndroidDBMappingItem(
				16, CONTACT_METHODS, 2,
				2, "data",
				0);
		AndroidDBMappingItem postalType3 = new AndroidDBMappingItem(
				917, CONTACT_METHODS, 2,
				3, "data",
				0);

		// People: contact methods of kind 3, one per aux value
		AndroidDBMappingItem imAux0 = new AndroidDBMappingItem(89,
				CONTACT_METHODS, 3, 3, 0, "data", 1);
		AndroidDBMappingItem imAux5 = new AndroidDBMappingItem(93,
				CONTACT_METHODS, 3, 3, 5, "data", 1);
		AndroidDBMappingItem imAux6 = new AndroidDBMappingItem(90,
				CONTACT_METHODS, 3, 3, 6, "data", 1);
		AndroidDBMappingItem imAux7 = new AndroidDBMappingItem(94,
				CONTACT_METHODS, 3, 3, 7, "data", 1);
		AndroidDBMappingItem imAux1 = new AndroidDBMappingItem(92,
				CONTACT_METHODS, 3, 3, 1, "data", 1);
		AndroidDBMappingItem imAux4 = new AndroidDBMappingItem(96,
				CONTACT_METHODS, 3, 3, 4, "data", 1);
		AndroidDBMappingItem imAux3 = new AndroidDBMappingItem(95,
				CONTACT_METHODS, 3, 3, 3, "data", 1);
		AndroidDBMappingItem imAux2 = new AndroidDBMappingItem(91,
				CONTACT_METHODS, 3, 3, 2, "data", 1);

		// People: Organizations - Primitives
		AndroidDBMappingItem company = new AndroidDBMappingItem(19,
				ORGANIZATIONS, NO_VALUE, 1, "company",
				1);
		AndroidDBMappingItem jobTitle = new AndroidDBMappingItem(21,
				ORGANIZATIONS, NO_VALUE, 1, "title",
				1);

		// Built up our local DB, so sort it ...

		idToItem.add(fullName);

		idToItem.add(notes);
		idToItem.add(starred);
		idToItem.add(sendToVoiceMailState);

		idToItem.add(groupname);
		
		idToItem.add(phoneType1);
		idToItem.add(phoneType2);
		idToItem.add(phoneType3);
		idToItem.add(phoneType4);
		idToItem.add(phoneType5);
		idToItem.add(phoneType6);
		idToItem.add(phoneType7);
		idToItem.add(emailType1);
		idToItem.add(emailType2);
		idToItem.add(emailType3);
		idToItem.add(imAux0);
		idToItem.add(imAux5);
		idToItem.add(imAux6);
		idToItem.add(imAux7);
		idToItem.add(imAux1);
		idToItem.add(imAux4);
		idToItem.add(imAux3);
		idToItem.add(imAux2);
		idToItem.add(postalType1);
		idToItem.add(postalType2);
		idToItem.add(postalType3);
		idToItem.add(company);
		idToItem.add(jobTitle);

		// convertFieldIdToAndroidDBMappingItem binary-searches this list by getId(), so the
		// natural order of AndroidDBMappingItem must be ascending id.
		Collections.sort(idToItem);

		// Positions into idToItem are sorted instead of the items, so idToItem keeps its id order
		// for the other lookup.
		indexByItemContent = new Integer[idToItem.size()];
		for (int i = 0; i < indexByItemContent.length; i++)
			indexByItemContent[i] = i;

		final MappingProcessor processor = this;
		Arrays.sort(indexByItemContent, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				Integer item1 = (Integer) o1;
				Integer item2 = (Integer) o2;
				AndroidDBMappingItem dbmItem1 = processor.idToItem.get(item1);
				AndroidDBMappingItem dbmItem2 = processor.idToItem.get(item2);
				
				// Order here depends on compareByContent of the first item against the second
				// item's table, column, kind and type.
				return dbmItem1.compareByContent(dbmItem2.getTable(),
						dbmItem2.getDataColumnName(), dbmItem2.getKind(), dbmItem2.getType());
			}
		});
	}

	/**
	 * Binary-search for the AndroidDBMappingItem with the given field id.
	 * 
	 * @param fieldID
	 * @return AndroidDBMappingItem corresponding with the fieldID, or null if there is none
	 */
	public AndroidDBMappingItem convertFieldIdToAndroidDBMappingItem(int fieldID) {
		// Both ends stay candidates, because first and last move to the midpoint rather than past
		// it. The loop stops when they are adjacent, and both are checked afterwards. With the 28
		// items here it starts at first 0, last 27, midpoint 13.
		int first = 0;
		int last = idToItem.size() - 1;
		int midpoint = -1;

		AndroidDBMappingItem result = null;

		// While we have something to search within ...
		while (first < last) {
			midpoint = (first + last) >> 1;

			// Can't exclude anything more, so stop and check the bounds below
			if (midpoint == first) {
				break;
			}

			AndroidDBMappingItem midItem = idToItem.get(midpoint);
			int diff = fieldID - midItem.getId();

			// The requested field ID is above the midpoint
			if (diff > 0)
				first = midpoint;
			// The requested field ID matches
			else if (diff == 0) {
				result = midItem;
				break;
			}
			// The requested field ID is below the midpoint
			else
				last = midpoint;
		}

		// No exact match found in the loop, so check the lower bound
		if (result == null) {
			// With an empty list last is -1 and this get(0) would throw; init() always fills the
			// list.
			result = idToItem.get(first);
			if (fieldID - result.getId() != 0) {
				result = null;
			}
		}

		// Haven't got it yet, so try the upper bound
		if (result == null) {
			result = idToItem.get(last);
			if (fieldID - result.getId() != 0) {
				result = null;
			}
		}
		return result;
	}

	/**
	 * The internal list itself is returned, so adding, removing or reordering through it breaks
	 * both lookups.
	 */
	public List<AndroidDBMappingItem> getAllItems() {
		return idToItem;
	}

	public Collection<String> getTableNames() {
		// The set drops duplicate table names, so the returned order is not defined. Items for
		// which LangUtils.isEmpty(table) is true are left out.
		Set<String> ret = new HashSet<String>();

		Iterator<AndroidDBMappingItem> it = idToItem.iterator();
		while (it.hasNext()) {
			AndroidDBMappingItem item = it.next();
			if (!LangUtils.isEmpty(item.getTable())) {
				ret.add(item.getTable());
			}
		}

		return ret;
	}

	public String[] getTableProjection(String tableName) {
		Set<String> tmpProjection = new HashSet<String>();

		Iterator<AndroidDBMappingItem> it = idToItem.iterator();
		while (it.hasNext()) {
			AndroidDBMappingItem item = it.next();
			boolean objFound;

			// When LangUtils.isEmpty(tableName) is true, the items matched are those whose table is
			// null.
			if (LangUtils.isEmpty(tableName)) {
				if (item.getTable() == null)
					objFound = true;
				else
					objFound = false;
			} else {
				if (tableName.equals(item.getTable())) {
					objFound = true;
				} else {
					objFound = false;
				}
			}

			if (objFound) {
				tmpProjection.add(item.getDataColumnName());

				// The type, kind and aux_data columns are added once if any matching item uses
				// them, so each appears at most once.
				if (item.getType() != NO_VALUE)
					tmpProjection.add(TYPE);

				if (item.getKind() != NO_VALUE)
					tmpProjection.add(KIND);

				if (item.getAux() != NO_VALUE)
					tmpProjection.add(AUX_DATA);
			}

		}

		Object[] tmpValues = tmpProjection.toArray();

		String[] ret = new String[tmpValues.length];

		for (int vCount = 0; vCount < tmpValues.length; vCount++)
			ret[vCount] = tmpValues[vCount].toString();

		return ret;
	}

	/**
	 * Returns -1 when no mapping has this field id.
	 */
	public int getTypeLimit(int fieldID) {
		AndroidDBMappingItem mappingItem = convertFieldIdToAndroidDBMappingItem(fieldID);
		return (mappingItem != null) ? mappingItem.getLimit() : -1;
	}

	/**
	 * Items that tie on content, like the kind-3 entries that differ only in aux, come back as
	 * whichever one the search lands on.
	 */
	public AndroidDBMappingItem findDbMappingItem(String table, String dataColumn, int kind,
			int type) {
		int indx = findDbMappingItemIndex(table, dataColumn, kind, type);
		if (indx < 0)
			return null;
		return idToItem.get(indexByItemContent[indx]);
	}

	public AndroidDBMappingItem findDbMappingItem(String table, String dataColumn, int kind,
			int type, int aux) {
		int indx = findDbMappingItemIndex(table, dataColumn, kind, type);
		int above = indx + 1;
		// Walks from the found position toward lower positions, then from the one above it toward
		// higher positions, while the content still matches, returning the first item with the
		// requested aux.
		while (indx >= 0) {
			AndroidDBMappingItem founded = idToItem.get(indexByItemContent[indx]);
			if (founded.compareByContent(table, dataColumn, kind, type) != 0)
				break;
			if (founded.getAux() == aux)
				return founded;
			indx--;
		}
		for (indx = above; above > 0 && indx < indexByItemContent.length; indx++) {
			AndroidDBMappingItem founded = idToItem.get(indexByItemContent[indx]);
			if (founded.compareByContent(table, dataColumn, kind, type) != 0)
				break;
			if (founded.getAux() == aux)
				return founded;
		}
		return null;
	}

	/**
	 * Returns a position in indexByItemContent, not in idToItem, or -1 when nothing matches. It
	 * uses the same scheme of keeping both ends and checking them afterwards as the lookup by id.
	 */
	private int findDbMappingItemIndex(String table, String dataColumn, int kind, int type) {
		int low = 0;
		int high = idToItem.size() - 1;
		int midpoint = -1;
		int diff = -1;

		while (low < high) {
			midpoint = (low + high) >> 1;
			if (midpoint == low)
				break;
			AndroidDBMappingItem midItem = idToItem.get(indexByItemContent[midpoint]);
			diff = midItem.compareByContent(table, dataColumn, kind, type);
			if (diff < 0) {
				low = midpoint;
			} else if (diff == 0) {
				return midpoint;
			} else {
				high = midpoint;
			}
		}
		AndroidDBMappingItem firstItem = idToItem.get(indexByItemContent[low]);
		if (firstItem.compareByContent(table, dataColumn, kind, type) == 0)
			return low;
		AndroidDBMappingItem secondItem = idToItem.get(indexByItemContent[high]);
		if (secondItem.compareByContent(table, dataColumn, kind, type) == 0)
			return high;
		return -1;
	}
}
