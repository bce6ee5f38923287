package com.torsavio.android.sync.glue.database;

import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.syncml.sdk.database.DatabaseException;
import com.torsavio.syncml.sdk.database.DatabaseField;
import com.torsavio.syncml.sdk.database.DatabaseItem;

import java.util.Vector;

/**
 * The Class AndroidDatabaseItem.
 */
public class AndroidDatabaseItem implements DatabaseItem {

	private AndroidDatabase fDatabase;

	private boolean photoExist;

	private String fId;
	private int fModification;
	private DatabaseField photofield;
	private Vector<DatabaseField> fFields;
	private String fContentType;
	private String fTarget;
	private String accountName;
	/**
	 * fCrc and fVersion are packed into one snapshot long, with the version in the high bits and
	 * the CRC in the low bits.
	 */
	private int fCrc;
	private int fVersion;
	/**
	 * This is compared with the low 32 bits of the stored photo entry.
	 */
	private int photocrc;
	public AndroidDatabaseItem(final AndroidDatabase database) {
		fDatabase = database;
	}

	public AndroidDatabaseItem() {
		fDatabase = null;
	}

	/**
	 * @return String
	 */
	@Override
	public String getContentType() {

		return fContentType;
	}

	/**
	 * @return String
	 */
	@Override
	public String getTarget() {

		return fTarget;
	}

	/**
	 * @param newTarget
	 */
	public void setTarget(String newTarget) {

		fTarget = newTarget;
	}

	/**
	 * @param newType
	 */
	public void setContentType(String newType) {

		fContentType = newType;

	}

	/**
	 * @return Vector<DatabaseField>
	 */
	@Override
	public Vector<DatabaseField> getFields() {

		return fFields;
	}

	/**
	 * @param newFields
	 */
	public void setFields(Vector<DatabaseField> newFields) {

		fFields = newFields;
	}

	/**
	 * @return String
	 */
	@Override
	public String getId() {

		return fId;
	}

	/**
	 * @param newId
	 */
	public void setId(final String newId) {
		fId = newId;
	}

	/**
	 * @return int
	 */
	public int getCrc() {
		return fCrc;
	}

	/**
	 * @param newCrc
	 */
	public void setCrc(final int newCrc) {
		fCrc = newCrc;
	}

	/**
	 * @return String
	 */
	@Override
	public String getParentId() {
		return null;
	}

	/**
	 * @return is field level boolean
	 */
	@Override
	public boolean isFieldLevel() {
		return false;
	}

	/**
	 * @throws DatabaseException
	 * @param mark
	 */
	@Override
	public void mark(final boolean mark) throws DatabaseException {
		try {
			if (false) {
				throw (SyncplatformServiceException) null;
			}
			// fDatabase stays null for items built with the no-arg constructor until setDatabase()
			// runs. This method and the binary value methods need it set.
			fDatabase.markDatabaseItem(this, mark);

		} catch (SyncplatformServiceException e) {
			throw new DatabaseException("External cache folder exception");
		}

	}

	/**
	 * @return update flag
	 */
	@Override
	public int modification() {
		// Values used in this package are 1 for new, 2 for changed, 3 for sending without the
		// photo field, and 4 for deleted. The modified enumeration skips items with 0.
		return fModification;
	}

	/**
	 * @param newModification
	 */
	public void setModification(final int newModification) {
		fModification = newModification;
	}

	/**
	 * @throws DatabaseException
	 * @return byte[]
	 */
	@Override
	public byte[] getBinaryValue() throws DatabaseException {
		return fDatabase.getItemBinaryValue(this);
	}

	/**
	 * @throws DatabaseException
	 * @param binaryValue
	 */
	public void setBinaryValue(final byte[] binaryValue) throws DatabaseException {
		fDatabase.setItemBinaryValue(this, binaryValue);
	}

	public void setDatabase(final AndroidDatabase database) {
		fDatabase = database;
	}

	/**
	 * sets version items
	 * 
	 * @param v
	 */
	public void setVersion(final int v) {
		fVersion = v;
	}

	/**
	 * @return int
	 */

	public int getVersion() {
		return fVersion;
	}

	/**
	 * @return DatabaseField
	 */
	@Override
	public DatabaseField getPhotoField() {
		return photofield;
	}

	/**
	 * @return boolean
	 */
	public boolean photoExist() {

		return photoExist;
	}

	/**
	 * set photo field
	 * 
	 * @param field
	 */
	public void setPhotoField(DatabaseField field) {
		photofield = field;

	}

	/**
	 * @param val
	 */
	public void setPhotoexistance(boolean val) {
		photoExist = val;
	}

	/**
	 * Gets the photo id.
	 * 
	 * @return the photo id
	 */
	@Override
	public String getPhotoId() {
		// The photo key is the id plus a fixed suffix. AndroidDataSnapshot filters and builds keys
		// with the same suffix, so the two must stay equal.
		return fId + "0x1fa18b380da2371c";
	}

	/**
	 * Returns integer Photo's CRC value for this DatabaseItem.
	 * 
	 * @return CRC
	 */
	public int getPhotocrc() {

		return photocrc;
	}

	/**
	 * @param photoCrc
	 */
	public void setPhotocrc(int photoCrc) {
		photocrc = photoCrc;
	}

	/**
	 * Sets the account name.
	 * 
	 * @param accountName
	 *            the new account name
	 */
	public void setAccountName(final String accountName) {
		this.accountName = accountName;
	}

	/**
	 * Gets the account name.
	 * 
	 * @return the account name
	 */
	@Override
	public String getAccountName() {
		return accountName;
	}
	
	/**
	 * Gets the google account id.
	 * 
	 * @return the account id
	 */
	@Override
	public String getGoogleAccountId() {
		// The account key is the id plus "GMAIL". AndroidDataSnapshot.getItemID strips exactly
		// five characters to get the id back.
		return fId + "GMAIL";
	}


}
