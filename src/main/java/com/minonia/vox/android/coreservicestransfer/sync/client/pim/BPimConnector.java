/*
 * Adapts a PIM item list to the sync engine's data connector contract; subclasses supply the
 * database opening, item creation, sync key and hash code. The engine's calls share state through
 * the fields: readState opens the list from stored parameters, isSyncing opens the database and
 * loads the encoder's fields, setSyncing builds the id enumeration, and nextId walks it. getItem
 * then encodes one stored item, while addItem decodes incoming data into a newly created item.
 * writeState drops the encoder and enumeration, and setIds closes the list and starts batch mode
 * on the additional PIM list.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.pim;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.IBatchModeCollector;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.IDataConnector;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.SyncException;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.TConnectorCapabilities;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.TSyncId;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.TSyncItem;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.IPIMFilterRecord;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMException;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMItem;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.PIMList;
import com.minonia.vox.android.coreservicestransfer.tools.InvalidNextElementException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public abstract class BPimConnector implements IDataConnector
{
  /**
   * Static, so it switches the verbose logging for every connector instance at once.
   */
  public static boolean debugLog                   = false;
  /**
   * Set by setSyncing and cleared by hasMore once exhausted or by writeState; nextId relies on
   * hasMore to tell these cases apart.
   */
  protected Enumeration<TSyncId> idEnumeration;
  protected IPIMFilterRecord     filterRecord      = null;

  /**
   * Holds one item between retrieval and encoding inside getItem; cleared in getItem's finally
   * block and when the enumeration runs out.
   */
  protected PIMItem currentItem;
  /**
   * Becomes true in setSyncing, and from then on getItem fills in a missing hash on the sync id.
   */
  protected boolean          computeHash;
  /**
   * Only ever set to true here, when isSyncing finds the encoder's fields did not load.
   */
  private boolean            loadFailed;
  protected String           dbName;
  protected String           dataName;
  private static final int[] pimTypes                 = new int[] { 1, 2, 6, 7 };

  /**
   * Shared with the engine through getCapabilities; readState later fills in the search and
   * additional-save settings.
   */
  protected TConnectorCapabilities       capabilities      = new TConnectorCapabilities();
  protected PIMList              pimList;
  protected int                          databaseId;
  protected BPimObjectEncoder            encoder;
  protected Map<String,String>           connectorConfig;
  protected String                       itemName;
  protected TPimConnectorParameters      connectorParams;
  protected ListIAdditionalPIM           additionalPimList;

  public BPimConnector()
  {
    // Every flag and option starts off or null, so a subclass turns on only what it supports.
    capabilities.firstFlag = false;
    capabilities.secondFlag = false;
    capabilities.thirdFlag = false;
    capabilities.fourthFlag = false;
    capabilities.firstOption = null;
    capabilities.secondOption = null;
  }

  public final TConnectorCapabilities getCapabilities()
  {
    return capabilities;
  }

  @Override
  public final void readState(Map<String, Object> a_PersistentData, DataInputStream a_Reader)
  {
    if(debugLog)
    {
      Log.d(CoreConfig.logTag, "SYNC - BPimConnector - init() "+dbName);
    }
    // Under the "UI" key the persistent data may hold the connector parameters; when it is absent
    // the list is neither opened nor enabled here.
    connectorParams = (TPimConnectorParameters)a_PersistentData.get("UI");
    if(connectorParams != null)
    {
      pimList.open();
      pimList.setEnabled(connectorParams.enabled2);
    }
    // pimList must already be assigned before this call, since isSearchable runs even when no
    // parameters were stored.
    capabilities.searchDisabled = !pimList.isSearchable( );
    // With this set to true, setPimItem2 skips its additional-PIM save step.
    capabilities.skipAdditionalSave = true;
    capabilities.defaultSearchDisabled = capabilities.searchDisabled;
  }

  protected abstract String getSyncKey(PIMItem a_PimItem);
  protected abstract long getHashCode(PIMItem a_PimItem, boolean a_Ignore);
  protected abstract void openDatabase();
  protected abstract PIMItem createPimItem();



  @Override
  public final void writeState(DataOutputStream a_Writer)
  {
    // Nothing is written to the stream; clearing encoder means any later call that reads
    // encoder.getFields() needs it assigned again.
    encoder = null;
    idEnumeration = null;
  }

  @Override
  public final void setSyncing(boolean b) throws SyncException {
      computeHash = true;
      if (debugLog)
          Log.d(CoreConfig.logTag, "SYNC - BPimConnector - createListIds - Mode Contact");
      try {
          // The id list is requested with the encoder's fields, so encoder must be set before this
          // call; each failure type maps to its own sync error code.
          idEnumeration = pimList.getItemIds(1, encoder.getFields());
      } catch (PIMException e) {
          throw new SyncException(SyncException.LIST_IDS_ERROR);
      } catch (SecurityException e) {
          throw new SyncException(SyncException.SECURITY_ERROR);
      }
  }

  @Override
  public final int count() throws SyncException {
      try {
          // A PIMException while counting is reported as a database open error, the same code
          // isSyncing uses.
          int count = pimList.getItemCount();
          if (CoreConfig.enabledByDefault)
              Log.d(CoreConfig.logTag, "SYNC - BPimConnector - database : " + databaseId +" getCount - " + count);
          return count;
      } catch (PIMException e) {
          throw new SyncException(SyncException.DATABASE_OPEN_ERROR);
      }
  }

  @Override
  public final boolean hasMore() {
      if (idEnumeration != null) {
          boolean rc = idEnumeration.hasMoreElements();
          if (!rc) {
              if (debugLog) {
                  Log.d(CoreConfig.logTag, "SYNC - BPimConnector - hasNextId - no more elements");
              }
              // Dropping the enumeration makes every later hasMore call return false cheaply, and
              // clearing currentItem stops a stale item from being reused by getItem.
              idEnumeration = null;
              currentItem = null;
          }
          return rc;
      }

      return false;
  }


  @Override
  public final TSyncId nextId(boolean getHash) throws SyncException {
      TSyncId id = null;
      boolean error = false;

      // hasMore also resets state when the enumeration is empty, so no id is read from a finished
      // enumeration.
      if (hasMore()) {
          do {
              error = false;
              try {
                  id = idEnumeration.nextElement();
                  if (debugLog) {
                      Log.d(CoreConfig.logTag, "SYNC - BPimConnector - nextSyncId() id=" + id);
                  }
                  if (id == null) {
                      Log.w(CoreConfig.logTag, "SYNC - BPimConnector - nextSyncId - id is null");
                      return null;
                  }

              } catch (InvalidNextElementException e) {
                  Log.e(CoreConfig.logTag, "SYNC - BPimConnector - nextSyncId() - invalid next element: " + e);
                  throw new SyncException(SyncException.ITEM_INVALID, e.getMessage(), e.getId());
              } catch (NoSuchElementException e) {
                  Log.e(CoreConfig.logTag, "SYNC - BPimConnector - nextSyncId() - no such element: " + e);
                  throw new SyncException(SyncException.ITEM_INVALID, e.getMessage());
              } catch (Throwable t) {
                  Log.e(CoreConfig.logTag, "SYNC - BPimConnector - nextSyncId() - unexpected exception: " + t);
                  error = true;
              }
          } while (error && hasMore());

          // Reached only when the last remaining element also failed, so the caller sees null just
          // as at the end of the list.
          if (error) {
              Log.e(CoreConfig.logTag, "SYNC - BPimConnector - nextSyncId - error");
              return null;
          }

          return id;

      } else {
          if (CoreConfig.enabledByDefault)
              Log.d(CoreConfig.logTag, "SYNC - BPimConnector - nextSyncId - no more id");
          return null;
      }
  }

  @Override
  public final TSyncId addItem(TSyncItem a_SyncItem) throws SyncException
  {
    if(CoreConfig.enabledByDefault)
      Log.d(CoreConfig.logTag, "SYNC - BPimConnector - addEntry()");

    try
    {
      // No existing id is passed, so setPimItem2 always creates a new item and sets
      // a_SyncItem.itemId to that item's id.
      long hashCodeIdLess = setPimItem2(a_SyncItem, null, false);
      // The returned id carries the item id set by setPimItem2 and its hash, computed with the
      // ignore flag set.
      TSyncId temporaryId = new TSyncId(a_SyncItem.itemId, null, hashCodeIdLess, false, true);
      return temporaryId;
    }
    catch(SyncException e)
    {
      Log.e(CoreConfig.logTag, "SYNC - BPimConnector - addEntry: exception",e);
      if(CoreConfig.enabledByDefault)
        Log.d(CoreConfig.logTag, "SYNC - BPimConnector - problem adding item " + new String(a_SyncItem.data));
      throw e;
    }
    catch(Exception e)
    {
      Log.e(CoreConfig.logTag, "addEntry ", e);
      if(CoreConfig.enabledByDefault)
      {
        if(a_SyncItem != null && a_SyncItem.data != null)
          Log.d(CoreConfig.logTag, "SYNC - BPimConnector - problem adding item " + new String(a_SyncItem.data));
        else
          Log.d(CoreConfig.logTag, "SYNC - BPimConnector - problem adding item a_SyncItem.Data == null");
      }
      // Any failure other than a SyncException, including one thrown while decoding the item data,
      // is reported to the engine as an invalid item.
      throw new SyncException(SyncException.ITEM_INVALID);
    }
  }

  @Override
  public final boolean isSyncing() throws SyncException {
      if (debugLog)
          Log.d(CoreConfig.logTag, "SYNC - BPimConnector - open()");

      // The subclass opens the database before the fields are loaded and the items counted, so
      // both act on the open database.
      openDatabase();
      int count = 0;

      BFields fields = encoder.getFields();

      if (fields != null) {
          fields.load();
          if (!fields.isLoadSuccessfully()) {
              loadFailed = true;
          }
      }

      try {
          count = pimList.getItemCount();
      } catch (PIMException e) {
          Log.e(CoreConfig.logTag, "SYNC - BPimConnector - open: PIM exception", e);
          throw new SyncException(SyncException.DATABASE_OPEN_ERROR);
      }

      // Returns true only for an enabled connector whose list is empty: for example, enabled with
      // a count of 0 gives true, while a count of 5 or missing parameters gives false.
      if (connectorParams == null || !connectorParams.enabled || count != 0) {
          if (debugLog)
              Log.d(CoreConfig.logTag, "SYNC - BPimConnector - /open() return false");
          return false;
      }

      if (debugLog)
          Log.d(CoreConfig.logTag, "SYNC - BPimConnector - /open() return true");

      return true;
  }

  @Override
  public final TSyncItem getItem(TSyncId syncId) throws SyncException {
      TSyncItem item = new TSyncItem();

      if (debugLog)
          Log.d(CoreConfig.logTag, "SYNC - BPimConnector - getEntry()");

      // An item left over from an earlier step is reused as is; otherwise the item attached to the
      // sync id is taken first, and the list is searched only when none is attached.
      if (currentItem == null) {
          if ((syncId.getData()) != null) {
              currentItem = (PIMItem) syncId.getData();
              // Detaches the item from the id once it has been consumed, so the id no longer holds
              // it.
              syncId.setData(null);
          } else {
              currentItem = pimList.getItem(syncId, true, encoder.getFields());
          }

          if (currentItem == null) {
              throw new SyncException(SyncException.ITEM_NOT_FOUND, "", syncId.getId());
          }

          if (additionalPimList != null) {
              // Extra PIM data is merged only when the item was just retrieved, and it is written
              // into the outgoing sync item.
              additionalPimList.load(currentItem, encoder.getFields(), item, syncId.isInFilter());
          }
      }

      try {
          item.title = itemName;
          item.path = "2.1";

          item.itemId = syncId.getId();
          // The sync key from the subclass goes into hashValue, while the numeric hash is stored
          // on the sync id below.
          item.hashValue = getSyncKey(currentItem);

          long x = System.currentTimeMillis();
          item.data = encoder.encodeItem(currentItem);
          long y = System.currentTimeMillis();

          if (debugLog)
              Log.d(CoreConfig.logTag, "loadSync - encoding - due = " + (y - x));

          if (computeHash) {
              long hash = syncId.getHash();
              // A zero hash means none is known yet, so an existing hash is never recomputed.
              if (hash == 0) {
                  syncId.setHash (getHashCode(currentItem, false));

                  if (debugLog)
                      Log.d(CoreConfig.logTag, "loadSync - hashcode - due = " + (System.currentTimeMillis() - y));
              }
          }
      } catch (SyncException e) {
          Log.e(CoreConfig.logTag, "", e);
          throw e;
      } catch (Exception e) {
          Log.e(CoreConfig.logTag, "", e);
          throw new SyncException(SyncException.ITEM_ACCESS_ERROR);
      } finally {
          // Cleared on success and on failure, so the next call always retrieves its item again.
          currentItem = null;
      }

      return item;
  }

  @Override
  public void init2(Context a_Context, int a_DatabaseId, Map<String, String> a_ConnectorConfig, Map<String, Object> a_PersistentData) throws
                            IOException
  {
    databaseId = a_DatabaseId;
    connectorConfig = a_ConnectorConfig;
    String name = a_ConnectorConfig.get("DbName");
    // An empty or missing "DbName" entry leaves dbName as it was.
    if (!TextUtils.isEmpty(name))
    {
      dbName = name;
    }
    // The "PF" entry may hold a factory for the additional PIM list; without it no extra data is
    // loaded or saved.
    IListAdditionalPIMFactory listAdditionalPIMFactory = (IListAdditionalPIMFactory)a_PersistentData.get("PF");
    if(listAdditionalPIMFactory != null)
    {
      additionalPimList = listAdditionalPIMFactory.create();
      if(additionalPimList != null)
      {
        additionalPimList.init(a_Context);
      }
    }
  }

  private long setPimItem2(TSyncItem a_SyncItem, TSyncId a_SyncId, boolean a_RegisterIdMapping) throws SyncException
  {
    PIMItem item = null;
    long hashCode = 0;

    if(debugLog)
      Log.d(CoreConfig.logTag, "SYNC - BPimConnector - setPimItem() CREATE --> createItem()");
    // The subclass creates the empty item that the incoming data is decoded into.
    item = createPimItem();

    if(item == null)
    {
      Log.e(CoreConfig.logTag, "SYNC - BPimConnector - setPimItem() - Cannot obtain a PimItem");
      throw new SyncException(SyncException.ITEM_CREATION_ERROR);
    }
    else
    {
      if(debugLog)
        Log.d(CoreConfig.logTag, "SYNC - BPimConnector - setPimItem() - Item found");
    }

    if(additionalPimList != null)
      additionalPimList.load(item, encoder.getFields(), null, false);
    // Decoding happens outside the try block below, so its exceptions reach the caller as is.
    encoder.encodeItemTo(false, a_SyncItem.data, item);
    if(debugLog)
      Log.d(CoreConfig.logTag, "SYNC - BPimConnector - item decoded");

    try
    {
      // Writes the decoded fields into the item, passing the sync item's active flag.
      item.applyFields(encoder.getFields(), a_SyncItem.active);
      if(!capabilities.skipAdditionalSave)
      {
        if (additionalPimList != null)
        {
          try
          {
            // A failed additional save is logged and ignored, so the main item still counts as
            // created.
            additionalPimList.save2(item.getId(), encoder.getFields(), false, null);
          }
          catch (Throwable t)
          {
            Log.e(CoreConfig.logTag, "create contact", t);
          }
        }
      }
      a_SyncItem.hashValue = getSyncKey(item);
      if(debugLog)
        Log.d(CoreConfig.logTag, "SYNC - BPimConnector - item has been commited");
    }
    catch(OutOfMemoryError e)
    {
      Log.e(CoreConfig.logTag, "SYNC - BPimConnector - setPimItem() - OutOfMemoryError reason = " + e.getMessage() + " , database is full", e);
      throw new SyncException(SyncException.DATABASE_FULL_ERROR, "the database " + dbName +" is full.");
    }
    catch(PIMException e)
    {
      Log.e(CoreConfig.logTag, "SYNC - BPimConnector - setPimItem() - PIMException reason = " + e.getReason() + ", msg = " + e.getMessage(), e);
      // An item that no longer matches the list's filter gets its own error code; any other PIM
      // failure counts as a creation error.
      if(e.getReason() == PIMException.LEAVE_FILTER)
        throw new SyncException(SyncException.ITEM_LEAVE_FILTER);
      throw new SyncException(SyncException.ITEM_CREATION_ERROR);
    }
    catch(Exception e)
    {
      Log.e(CoreConfig.logTag, "SYNC - BPimConnector - setPimItem() - Exception msg = " + e.getMessage(), e);
      throw new SyncException(SyncException.ITEM_CREATION_ERROR);
    }
    // The id is read after the item has been committed, and addItem returns it to the engine
    // through a_SyncItem.
    a_SyncItem.itemId = item.getId();

    if(item != null)
    {
      // The hash is computed with the ignore flag set, unlike the one getItem computes.
      hashCode = getHashCode(item, true);
      if(debugLog)
        Log.d(CoreConfig.logTag, "SYNC - BPimConnector - setPimItem() - Id = " + a_SyncItem.itemId + ", Hash code = " + hashCode);
    }
    return hashCode;
  }

  @Override
  public final void setIds(List<String> list) {
    // The PIM list is closed before batch mode starts on the additional list.
    pimList.close();

    if (additionalPimList != null)
    {
      try
      {
        additionalPimList.batchModeStart2(null, encoder.getFields());
      }
      catch (Throwable t)
      {
        // A failure to start batch mode is logged and swallowed, so this method never throws.
        Log.e(CoreConfig.logTag, "batchModeStart: _ListIAdditionalPIM.batchModeStart() failed.", t);
      }
    }
  }

  @Override
  public final IBatchModeCollector.BatchModeResult getBatchResult()
  {
    // The batch result comes from the PIM list, not from the additional PIM list.
    return pimList.getBatchModeResult();
  }

}
