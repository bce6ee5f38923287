/*
 * Lists raw contacts one row at a time for BContactList. A filter built from the controller's
 * accounts drives a query on the RawContacts table. The cursor opens on the first prepareItem or
 * getSize call, and it is closed and cleared as soon as the last row is read, so the next call
 * queries again. Each nextElement reads the current row and then advances. Depending on the mode
 * set in prepareItem, it returns either an id and version from BContactList.getVersionAndId or a
 * fully loaded BContact.
 */
package com.minonia.vox.android.coreservicestransfer.transfer.server.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.TSyncId;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.ISyncIdEnumeration;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.ListIAdditionalPIM;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.IFields;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMException;
import com.minonia.vox.android.coreservicestransfer.tools.InvalidNextElementException;
import com.minonia.vox.android.coreservicestransfer.tools.account.ContactAccount;
import com.minonia.vox.android.coreservicestransfer.tools.database.TQuerySelection;

import java.util.List;
import java.util.NoSuchElementException;

public class DefaultRawIdEnumeration implements ISyncIdEnumeration {
	/**
	 * Open only while unread rows remain; null means the next initEnumeration runs a new query.
	 */
	protected Cursor cursor;
	/**
	 * True while the cursor sits on an unread row. hasMoreElements returns it without opening the
	 * cursor, so prepareItem must run first.
	 */
	protected boolean hasNext;
	protected Context context;
	protected BContactList contactList;
	protected ListIAdditionalPIM additionalPim;
	protected IFields fields;
	/**
	 * Type from prepareItem: 0 returns ids only, and any other value loads each contact.
	 */
	protected int mode;

	public DefaultRawIdEnumeration(Context context, BContactList contactList) {
		super();
		this.context = context;
		this.contactList = contactList;
	}

	/**
	 * Does nothing while a cursor is open, so a second prepareItem with a new mode or new fields
	 * does not re-query, and the new mode applies to the remaining rows.
	 */
	private void initEnumeration()  throws PIMException {
		if (CoreConfig.enabledByDefault) {
	         Log.d(
	            CoreConfig.logTag,
	            "DefaultRawIdEnumeration - initEnumeration, " +
	            ((this.cursor == null)?"not yet initialized":"already initialized"));
		}
	      if (this.cursor == null) {
	         TQuerySelection selection = buildSelection();
	         
	         this.cursor = this.context.getContentResolver().query(
	            ContactsContract.RawContacts.CONTENT_URI,
	            BContact.rawContactProjection,
	            selection.sql.toString(),
	            selection.getArgsArray(),
	            null);
	         
	         if (this.cursor == null) {
	            Log.e(CoreConfig.logTag, "DefaultRawIdEnumeration - initEnumeration: cursor is null.");            
	            throw new PIMException("RawContacts query returns a null cursor", 7);
	         }

	         
			if (CoreConfig.enabledByDefault) {
	        	 Log.d(
	               CoreConfig.logTag,
	               "DefaultRawIdEnumeration - initEnumeration: # of contacts: " +
	               this.cursor.getCount());
			}
	         
	         // moveToFirst places the cursor on the row readNext will read; an empty result closes
	         // the cursor at once.
	         if (this.cursor.moveToFirst()) {
	            this.hasNext = true;
	         }
	         else {
	            this.hasNext = false;
	            closeCursor();
	         }
	      }
	}
	
	/**
	 * Builds the WHERE clause and its arguments. With usable accounts A and B and no empty-account
	 * option, the text is "deleted<>1  AND  ( ( account_name=? AND account_type=? ) OR (
	 * account_name=? AND account_type=? ) ) " and the arguments are nameA, typeA, nameB, typeB.
	 * The empty-account clause is added only when the account list is non-empty.
	 */
	private TQuerySelection buildSelection() {
	      if (CoreConfig.enabledByDefault) Log.d(CoreConfig.logTag, "DefaultRawIdEnumeration - getContactsSelection");	          
		  if (CoreConfig.enabledByDefault) Log.d(CoreConfig.logTag, "DefaultRawIdEnumeration - getNotExcludedAccountQueryString()");       

	    	List<ContactAccount> accounts = this.contactList.accountController.getContactAccounts();
	    	TQuerySelection ret = new TQuerySelection();
	    	if(accounts != null && accounts.size() > 0) {
	    		for(ContactAccount account : accounts) {
	    			if(!account.excluded) {
	    	    		if(ret.sql.length() > 0) {
	    	    			ret.sql.append(" OR ");
	    	    		}
	    	    		else ret.sql.append(" ( ");
	    	    		ret.sql.append("( ");
	    	    		ret.sql.append(RawContacts.ACCOUNT_NAME);
	    	    		ret.sql.append("=? AND ");
	    	    		ret.sql.append(RawContacts.ACCOUNT_TYPE);
	    	    		ret.sql.append("=? )");
	    	    		// add parameters
			    		ret.args.add(account.name);
			    		ret.args.add(account.type);
		    		}
	    		}
	    		if(this.contactList.includeEmptyAccount) {
	    			if(ret.sql.length() > 0) ret.sql.append(" OR ");
	    			else ret.sql.append(" ( ");
	    			ret.sql.append("(");
	    			ret.sql.append(RawContacts.ACCOUNT_NAME);
	    			ret.sql.append(" IS NULL AND ");
	    			ret.sql.append(RawContacts.ACCOUNT_TYPE);
	    			ret.sql.append(" IS NULL )");
	    		}	
	    		if(ret.sql.length() > 0) ret.sql.append(" ) ");
	    	}
	    	// Empty text here means no account was usable, for example a null list, or every
	    	// account excluded with includeEmptyAccount false; in that case the excluded types
	    	// drive the filter.
	    	if (ret != null && ret.sql.length() > 0) {
	    		ret.sql.insert(0, RawContacts.DELETED + "<>1" + " " + " AND ");
	    	}
	    	else {
	    		// no usable account: exclude only rawcontacts of the excluded account types
	    		List<ContactAccount> excludedAccounts = this.contactList.accountController.getExcludedAccounts();
	    	    // Example: excluded types x and y give "deleted<>1 AND (account_type IS NULL OR
	    	    // (account_type <>?  AND account_type <>? ))" with arguments x, y, which keeps
	    	    // rows that have no account type.
	    	    if (excludedAccounts != null && excludedAccounts.size()>0) {
	    	    	ret = new TQuerySelection();
	    			ret.sql.append(RawContacts.DELETED).append("<>1 AND (");
	                ret.sql.append(RawContacts.ACCOUNT_TYPE).append(" IS NULL OR (");
	    			boolean first = true;
	    			for(ContactAccount excluded : excludedAccounts) {
	    				if(!first) {
	    					ret.sql.append(" AND ");
	    				}
	    				ret.sql.append(RawContacts.ACCOUNT_TYPE);
	    				ret.sql.append(" <>? ");
	    				ret.args.add(excluded.type);
	    				first = false;
	    			}
	    			ret.sql.append("))");
	    		}
	    		else {
	    			// there is no account to exclude => all contacts
	    			ret = new TQuerySelection();
	    			ret.sql.append(RawContacts.DELETED).append(" <>1");
	    			// With no accounts at all, every non-deleted raw contact matches, and the
	    			// argument list is null.
	    			ret.args = null;
	    		}
	    	}
	    	return ret;
	    }

	    private void closeCursor() {
	      if (CoreConfig.enabledByDefault) Log.d(CoreConfig.logTag, "DefaultRawIdEnumeration - close()");

	      if (this.cursor != null) {
	        this.cursor.close();
	        this.cursor = null;
	      }
	    }
	
	@Override
	public boolean hasMoreElements() {
		return this.hasNext;
	}

	@Override
	public TSyncId nextElement() {
		return readNext();
	}
	
	/**
	 * Returns null instead of throwing when no row is left.
	 */
	private TSyncId readNext() {
	      TSyncId ret;
	      if (this.hasNext && this.cursor != null) {
	         try {
	            if (this.mode == 0) {
	            	ret = this.contactList.getVersionAndId(this.contactList, this.cursor);
	            	long id = Long.valueOf(ret.id);
					// Example: a row with raw id 0 throws NoSuchElementException, but the finally
					// block still advances, so the next call reads the following row.
					if (id <= 0) {
						throw new NoSuchElementException("No editable RawContact associated to the contact");
					}
	            }
	            else {
					try {
						BContact contact = BContact.load(this.context, this.contactList,
								this.cursor, this.fields);
						ret = new TSyncId(Long.toString(contact.rawContactId), contact);
					} catch (PIMException e) {
						// The PIMException's message and id are carried into the exception that
						// nextElement can throw.
						throw new InvalidNextElementException(e.getMessage(), e.getId());
					}
	            }
	         }
	         finally {
	            // Runs even when reading the row failed, so a bad row is skipped rather than
	            // returned again; past the last row the cursor is closed and cleared.
	            this.hasNext = this.cursor.moveToNext();
	            if (!this.hasNext) closeCursor();
	         }
	      }
	      else {
	         ret = null;
	      }
	      return ret;
	   }

	@Override
	public final void prepareItem(int type, IFields fields, ListIAdditionalPIM additionalPim) throws PIMException {
	  this.mode = type;
      this.fields = fields;
      this.additionalPim = additionalPim;
      initEnumeration();
	}
	
	@Override
	public final int getSize() throws PIMException {
      // May run the query itself. When the query matched nothing, the cursor is already gone and
      // -1 is returned; calling this before prepareItem queries with mode 0 and no fields.
      initEnumeration();
      return this.cursor != null ? this.cursor.getCount() : -1;
	}
}
