package com.minonia.vox.android.coreservicestransfer.transfer.server.handler.pim;

import android.content.Context;
import android.util.Log;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.sync.client.connector.BConnectorFactory;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.IDataConnector;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.SyncException;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.TBatchCmd;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.TBatchContext;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.TSyncItem;
import com.minonia.vox.android.coreservicestransfer.tools.account.AccountController.AccountControllerImpl;
import com.minonia.vox.android.coreservicestransfer.transfer.parser.xml.XmlParserException;
import com.minonia.vox.android.coreservicestransfer.transfer.server.contact.BContactConnector;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Processor for restoring data by doing calls to the vox backend via SynEngine client operations.
 */
public class PimProcessor implements PimParser.IPimEvent {

    private static final boolean debugEnabled = false && CoreConfig.enabledByDefault;
	
	private List<TBatchContext> batchContexts;

	private IDataConnector dataConnector;

	private boolean started;
	private PimParser pimParser;
	private int connectorType;

	private Context context;

	private String currentItemId;

	private ITransferListener listener;

	private int itemIndex = 0;
	private int totalCount = 0;
	
	/**
	 * C'tor
	 * 
	 * @param context
	 * @param accountController
	 * @param connectorType
	 * @throws IOException
	 */
	public PimProcessor(Context context,
			AccountControllerImpl accountController, int connectorType)
			throws IOException
	{
		this.context = context;
		// the connectorType parameter is ignored
		this.connectorType = 2;
		batchContexts = new ArrayList<TBatchContext>();
		dataConnector = BConnectorFactory.createConnector(
		        this.context, BContactConnector.class.getName(), 2,
		        new HashMap<>(), accountController, null);
	}

	/**
	 * Open the connector for the profile and read the engine state.
	 * 
	 * @throws SyncException
	 */
	public final void open() throws SyncException
	{
		Map<String,Object> connectorInfo = new HashMap<String,Object>();
		
		// The parser is created here, so open must run before process. Otherwise process fails on
		// a null pimParser.
		this.pimParser = new PimParser(this);
		
		dataConnector.readState(connectorInfo, null);
		
		dataConnector.isSyncing();
		// This lets close do its flush and state write once per open.
		this.started = true;
		
		this.currentItemId = "0";
		this.itemIndex = 0;
	}

	/**
     * Takes a input stream and parses the byte stream to call listener on each parse action.
	 * 
	 * @param inputStream
	 *            The containing server generated data to replay on the client
     * @param listener
     *            a listener to get notified on state changes
	 * @throws XmlParserException
	 */
    public final void process(InputStream inputStream, ITransferListener listener) throws XmlParserException
    {
        if (PimProcessor.debugEnabled) {
            Log.d(CoreConfig.logTag, "PimProcessor - process");
        }
        this.listener = listener;
        // Progress numbering restarts for each stream. totalCount keeps the last item-list count
        // until a new one arrives.
        itemIndex = 0;
        this.pimParser.parse(inputStream);
    }

    /**
	 * Flush any remaining items and write the connector state.
	 */
	public final void close() {
		// Repeated close calls do nothing. Buffered items are flushed before the state is written,
		// so none are left out of it.
		if (this.started) {
			this.started = false;
			if (debugEnabled) {
				Log.d(CoreConfig.logTag, "PimProcessor - close");
			}
			try {
				flush();
				dataConnector.writeState((DataOutputStream)null);
			} catch (SyncException e) {
				Log.e(CoreConfig.logTag, "PimProcessor - ", e);
				throw new IllegalStateException("PimProcessor - final flush or state write failed", e);
			}
		}
	}

	@Override
	public final void onEventStart(int count) {
		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "PimProcessor - onPimEventStart");
		}
		this.totalCount = count;
		if (this.listener != null) {
			this.listener.onStart();
		}
	}

	@Override
	public final void onEventEnd()
	{
		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "PimProcessor - onPimEventEnd");
		}
		if (this.listener != null) {
			this.listener.onEnd();
		}
	}
	
	@Override
	public final void onEventItem(String id, byte[] data) 
	{
	    if (debugEnabled) {
            Log.d(CoreConfig.logTag, "PimProcessor - onPimEventItem, id = " + id + ", data size = " + data.length);
        }
	    
	    // process fetched data
		try 
		{
            if (debugEnabled) {
                Log.d(CoreConfig.logTag, "PimProcessor - onPimEventItem, id = " + id + ", data = " + new String(data, "UTF8"));
            }

            TSyncItem item = new TSyncItem();
			TBatchCmd command;
			TBatchContext batchContext = new TBatchContext();

			item.itemId = id;
			item.data = data;
			command = new TBatchCmd(1, null, null, item);

			batchContext.command = command;
			batchContexts.add(batchContext);

			this.currentItemId = id;

			if (this.listener != null) {
				// Post-increment reports a zero-based index. The first of 10 items gives
				// onProgress(0, 10) and the last gives onProgress(9, 10).
				this.listener.onProgress(this.itemIndex++, this.totalCount);
			}
			// Flushes once 21 items are buffered or a single item reaches 50000 bytes. For
			// example, one 60000-byte item is flushed right away together with everything buffered
			// before it.
			if (batchContexts.size() > 20 || data.length >= 50000) {
				Log.d(CoreConfig.logTag, "PimProcessor - onPimEventItem, flush = data size = " + data.length + " mBatchContexts.size() " +batchContexts.size());
				flush();
			}
		} catch (SyncException e) {
			// a failed commit ends the restore, as a failed final flush in close does
			throw new IllegalStateException("PimProcessor - flush failed", e);
		} catch (Exception e) {
			Log.e(CoreConfig.logTag, "PimProcessor - ", e);
		}
	}

	/**
	 * Flush all buffered items to the connector and clear the buffer
	 * 
	 * @throws SyncException
	 * 
	 */
	private void flush() throws SyncException
	{
		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "PimProcessor - flush");
		}
		if (this.batchContexts.size() > 0)
		{
			// Order: setIds(null), then every buffered item in arrival order, then getBatchResult.
			// An item that cannot be added is reported with its id and skipped, so the others are
			// still committed.
			dataConnector.setIds((List) null);
			for (Iterator<TBatchContext> iterator = this.batchContexts.iterator(); iterator.hasNext();) 
			{
				TBatchContext context = iterator.next();
				try {
					dataConnector.addItem(context.command.item);
				} catch (SyncException e) {
					Log.e(CoreConfig.logTag, "PimProcessor - item " + context.command.item.itemId + " not restored", e);
				}
			}
			try {
				dataConnector.getBatchResult();
			} finally {
				// a failed commit is not sent again with the next items
				batchContexts.clear();
			}

			if (debugEnabled) {
				Log.d(CoreConfig.logTag, "PimProcessor - flush, end flush");
			}
		}
		else
		{
			if (debugEnabled) {
				Log.d(CoreConfig.logTag, "PimProcessor - flush, no content");
			}
		}
	}

}
