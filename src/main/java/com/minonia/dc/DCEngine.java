/*
 * Drives one upload pass of a merged collection through abstract hooks that a subclass supplies
 * for setup, storage and the actual table upload. upload runs only after init succeeds. It loads
 * the saved progress into the shared progress field, prepares the collection, then uploads the
 * source part and after it the target part. Each part is split into named tables whose rows are
 * serialized with their column schema and handed to uploadTable, and each outcome is recorded in
 * that part's progress and persisted at once. Afterwards the collection is stored back, progress
 * is saved again and the delay is passed on.
 */
package com.minonia.dc;

import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.containers.datacollector.Account;
import com.minonia.p2p.containers.datacollector.Application;
import com.minonia.p2p.containers.datacollector.Base;
import com.minonia.p2p.containers.datacollector.Content;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.containers.datacollector.DataCollectionProgress;
import com.minonia.p2p.containers.datacollector.DcColumnInfo;
import com.minonia.p2p.containers.datacollector.DcInterpreter;
import com.minonia.p2p.containers.datacollector.Device;
import com.minonia.p2p.containers.datacollector.Feedback;
import com.minonia.p2p.containers.datacollector.IDataCollectionConstants;
import com.minonia.p2p.containers.datacollector.MergedCollection;
import com.minonia.p2p.containers.datacollector.MergedDataCollectionProgress;
import com.minonia.p2p.containers.datacollector.NPValue;
import com.minonia.p2p.containers.datacollector.NPValues;
import com.minonia.p2p.containers.datacollector.Networking;
import com.minonia.p2p.containers.datacollector.Page;
import com.minonia.p2p.containers.datacollector.PageInteraction;
import com.minonia.p2p.containers.datacollector.Pages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class DCEngine implements IDataCollectionConstants {

	static final String logTag = DCEngine.class.getSimpleName();
	
	public final void upload() {
		
		if(this.init()) {
			MergedCollection mc = getCollection();
			this.logger.debug(logTag + " uploading merged collection");
			// Must be assigned before the per-part uploads, since every helper below persists this
			// shared field after each table.
			progress = loadProgress();
			mc.prepare();
			// The source part goes first and without its own MCTDataCollection row; only the
			// target part adds that row.
			this.uploadDataCollection(mc.getSource(), progress.getSource(), false);
			this.uploadDataCollection(mc.getTarget(), progress.getTarget(), true);
			setCollection(mc);
			saveProgress(progress);
			this.setDelay();
		}
		else {
			// When init fails nothing is loaded or uploaded and the saved progress stays
			// untouched.
			onLoadFailed();
		}
	}
	
	private void uploadDataCollection(DataCollection dc, DataCollectionProgress dcp, boolean isTarget) {
		
		this.logger.debug(logTag + " uploading data collection");
		this.logger.debug(logTag + "uploading " + dc.toString());
		
		if(isTarget) {
			this.uploadBase(dc, DataCollection.COLUMNS, "MCTDataCollection", dcp);
		}
		this.uploadBase(dc.getAccount(), Account.COLUMNS, "MCTAccount", dcp);
		this.uploadBase(dc.getApplication(), Application.COLUMNS, "MCTApplication", dcp);
		this.uploadBase(dc.getDevice(), Device.COLUMNS, "MCTDevice", dcp);
		this.uploadBase(dc.getNetworking(), Networking.COLUMNS, "MCTNetworking", dcp);
		// MCTAdditional is attempted even with no values, unlike the list uploads below, which
		// skip empty lists.
		this.uploadAdditional(dc.getAdditional(), dcp);
		this.uploadContents(dc.getContents().getContentList(), Content.COLUMNS, "MCTContent", dcp);
		this.uploadBases(dc.getErrors().getErrorList(), com.minonia.p2p.containers.datacollector.Error.COLUMNS, "MCTErrors", dcp);
		this.uploadPages(dc.getPages(), dcp);

		// Feedback is sent only while the static DataCollection.feedbackEnabled flag is set.
		if(DataCollection.feedbackEnabled)
			this.uploadBase(dc.getFeedback(), Feedback.COLUMNS, "MCTUserFeedback", dcp);
		
		this.saveProgress(progress);
		
	}
	
	private void uploadContents(List<Content> vb, DcColumnInfo[] schema, String table, DataCollectionProgress dcp) {
		
		// An empty list returns before any upload, so this table's progress entry keeps whatever
		// value it had.
		if(vb.isEmpty())
			return;
		
		// The schema string is built once for all rows, while each row's serialized data is
		// appended into one payload.
		String os = DcInterpreter.schemaOf(schema);
		StringBuilder sb = new StringBuilder();
		for(Content c : vb)
			sb.append(DcInterpreter.dataOf(c, schema));
		// A failed upload stores false under the table name, replacing any earlier true for that
		// table.
		if(uploadTable(table, os, sb.toString()))
			dcp.set(table, true);
		else
			dcp.set(table, false);
		
		this.saveProgress(progress);
	}
	
	private void uploadAdditional(NPValues npv, DataCollectionProgress dcp) {
		
		String os = DcInterpreter.schemaOf(NPValues.COLUMNS);
		StringBuilder sb = new StringBuilder();
		for(NPValue n : npv.getValues())
			sb.append(DcInterpreter.dataOf(n, NPValues.COLUMNS));
		if(uploadTable("MCTAdditional", os, sb.toString()))
			dcp.set("MCTAdditional", true);
		else
			dcp.set("MCTAdditional", false);
		
		this.saveProgress(progress);	
	}	
	
	/**
	 * Uploads a single record as a one-row table and records and persists the result the same way
	 * as the list uploads.
	 */
	private void uploadBase(Base b, DcColumnInfo[] schema, String table, DataCollectionProgress dcp) {
		
		if(uploadTable(table, DcInterpreter.schemaOf(schema), DcInterpreter.dataOf(b, schema)))
			dcp.set(table, true);
		else
			dcp.set(table, false);
		
		this.saveProgress(progress);
	}
	
	private void uploadBases(ArrayList<Base> vb, DcColumnInfo[] schema, String table, DataCollectionProgress dcp) {
		
		if(vb.isEmpty())
			return;
		
		String os = DcInterpreter.schemaOf(schema);
		StringBuilder sb = new StringBuilder();
		for(Base b : vb)
			sb.append(DcInterpreter.dataOf(b, schema));
		if(uploadTable(table, os, sb.toString()))
			dcp.set(table, true);
		else
			dcp.set(table, false);
		
		this.saveProgress(progress);
	}
	
	/**
	 * Flattens the page map into one list of pages and one of all their interactions; two pages
	 * with 3 and 1 interactions give a 2-row MCTPages upload and a 4-row MCTPageInteractions
	 * upload.
	 */
	private void uploadPages(Pages p, DataCollectionProgress dcp) {
		
		ArrayList<Base> vb = new ArrayList<Base>();
		ArrayList<Base> vpi = new ArrayList<Base>();
		for(final Map.Entry<String, Page> pair : p.getPageMap().entrySet()) {
			vb.add(pair.getValue());
			for(PageInteraction pi : pair.getValue().getInteractions())
				vpi.add(pi);
		}
		this.uploadBases(vb, Page.COLUMNS, "MCTPages", dcp);
		// With no pages both lists are empty and uploadBases skips both tables.
		this.uploadBases(vpi, PageInteraction.COLUMNS, "MCTPageInteractions", dcp);
		
	}
	
	/**
	 * Attempts to initialize the Data Collection concrete engine.
	 * @return true if successful, otherwise false.
	 */
	public abstract boolean init();
	
	/**
	 * Passes the configured delay to the Data Collection engine.
	 */
	public abstract void setDelay();
	
	/**
	 * Loads a MergedDataCollectionProgress from storage.
	 * @return a MergedDataCollectionProgress.
	 */
	protected abstract MergedDataCollectionProgress loadProgress();
	
	/**
	 * Saves the MergedDataCollectionProgress to storage.
	 * @param mdcp the MergedDataCollectionProgress to save.
	 */
	protected abstract void saveProgress(MergedDataCollectionProgress mdcp);
	
	/**
	 * First adds the schema for the given table name if it has not been added yet,
	 * then adds the given data to the table with the given table name.
	 * @param tablename the table name for the schema and data.
	 * @param schema the schema.
	 * @param data the data.
	 * @return true if data was added to the tablename successfully, otherwise false.
	 */
	protected abstract boolean uploadTable(String tablename, String schema, String data);
	
	/**
	 * Supplies the collection that upload prepares and sends; setCollection receives it back
	 * afterwards.
	 */
	protected abstract MergedCollection getCollection();
	
	protected abstract void setCollection(MergedCollection mc);
	
	/**
	 * Called instead of any upload when init returns false.
	 */
	protected abstract void onLoadFailed();
	
	/** The Data Collection Progress recording Data Collections being uploaded. **/
	MergedDataCollectionProgress progress;
	
	/** The ILogging to be used for logging. **/
	protected final ILogging logger;

	
	/**
	 * Every upload step logs through this logger, so it must not be null.
	 */
	public DCEngine(ILogging logger) {
		this.logger = logger;
	}

}
