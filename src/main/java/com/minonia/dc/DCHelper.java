package com.minonia.dc;

import android.content.Context;

import com.minonia.p2p.containers.datacollector.IDataCollectionConstants;
import com.minonia.p2p.containers.datacollector.MergedCollection;
import com.minonia.p2p.containers.datacollector.MergedDataCollectionProgress;
import com.minonia.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.HashMap;

/**
 * The concrete actual data collection engine implementation 
 */

public class DCHelper extends DCEngine implements IDataCollectionConstants {

	/** Context for File I/O. **/
	final Context context;
	
	/** Object Mapping that records added tables. **/
	HashMap<String,Integer> tableIds = new HashMap<String,Integer>();

	/** The client ID of the container for data uploads.**/
	final String clientId;
	
	/** Indicates whether or not the engine has been initialized. **/
	static boolean initialized;
	
	/** Indicates whether or not the data collection library has been loaded. **/
	static boolean libraryLoaded;

	/** The current data collection. **/
	MergedCollection collection;
	
	/** The schema parameter 1. **/
	private final String schemaParam1;
	
	/** The schema parameter 2. **/
	private final String schemaParam2;
	
	/** The schema parameter 3. **/
	private final String schemaParam3;
	
	/** The delay in seconds between data collections. The default is 60 seconds. **/
	final int delaySeconds;
	
	/** The logging level. **/
	final int logLevel;
	
	/** The progress file name. **/
	static String progressFileName = MergedDataCollectionProgress.class.getSimpleName() + ".dat";
	
	/** The collection file name. **/
	static String collectionFileName = MergedCollection.class.getSimpleName() + ".dat"; 
		
	/** The default delay in seconds between data collections. **/
	static int defaultDelaySeconds = 60;

	/** The default logging level. **/
	static int defaultLogLevel = 0;
	
	/**
	 * mc must not be null and must have a source and a target. Their roles are fixed here as
	 * "source" and "target".
	 */
	private DCHelper(Context context, 
				     Log log, 
					 String clientId, 
					 MergedCollection mc, 
					 String schemaParam1,
					 String schemaParam2,
					 String schemaParam3,
					 int delaySeconds,
					 int logLevel) {
		super(new DCLogging(log));
		this.clientId = clientId;
		this.collection = mc;
		this.context = context;
		this.schemaParam1 = schemaParam1; 
		this.schemaParam2 = schemaParam2; 
		this.schemaParam3 = schemaParam3; 
		this.collection.getSource().setRole("source");
		this.collection.getTarget().setRole("target");
		this.collection.getSource().setClockOffset(this.collection.getSource().getClockOffset());
		this.delaySeconds = delaySeconds;
		this.logLevel = logLevel;
	}
	
	/**
	 * Creates the engine with the default delay and logging level.
	 * @param context the context for File I/O.
	 * @param log the log for logging.
	 * @param clientId the client ID of the container for data uploads.
	 * @param mc to get the Data Collection upload started.
	 * @param schemaParam1 the first schema parameter.
	 * @param schemaParam2 the second schema parameter.
	 * @param schemaParam3 the third schema parameter.
	 */
	public DCHelper(Context context, 
				    Log log,
				    String clientId,
				    MergedCollection mc,
				    String schemaParam1, 
				    String schemaParam2,
				    String schemaParam3) {
		// Uses defaultDelaySeconds (60) and defaultLogLevel (0).
		this(context, log, clientId, mc, schemaParam1, schemaParam2, schemaParam3, defaultDelaySeconds, defaultLogLevel);
	}

	@Override
	public final boolean init() {
	
		// initialized and libraryLoaded are static, so native setup runs once per process and is
		// shared by all instances. A failed setup leaves initialized false, and the next call
		// retries it.
		if(!initialized) {
			if(!libraryLoaded)
				System.loadLibrary("dc");
			// The native side gets the app files directory with a trailing slash. A return of 0
			// means success.
			initialized = jniInitDC(this.context.getFilesDir().getPath() + "/") == 0;
		}
		
		// Logging level and client ID are applied on every successful call, so the values of the
		// most recent instance to call init win.
		if(initialized) {
			jniSetLoggingLevel(this.logLevel);
			jniSetClientId(clientId);
			this.logger.debug("JNI Version " + jniGetVersion());
		}
		
		return initialized;
	}
	
	@Override
	public final void setDelay() {
		this.logger.info("jniSetDelay is (seconds) : " + String.valueOf(delaySeconds));
		jniSetDelay(delaySeconds);
	}
	
	/**
	 * Any read failure, including a missing file on first run, falls back to a new empty progress
	 * object, so callers never get null.
	 */
	@Override
	protected final MergedDataCollectionProgress loadProgress() {
		
		ObjectInputStream ois;
		FileInputStream fis = null;
		MergedDataCollectionProgress result = null;
		try {
			fis = context.openFileInput(progressFileName);
			ois = new ObjectInputStream(fis);
			result = (MergedDataCollectionProgress)ois.readObject();
			fis.close();
		} catch(FileNotFoundException e) {
			this.logger.logException(e);
		} catch (ClassNotFoundException e) {
			this.logger.logException(e);				
		} catch(OptionalDataException e1) {
			this.logger.logException(e1);			
		} catch(StreamCorruptedException e2) {
			this.logger.logException(e2);
		} catch(IOException e3) {
			this.logger.logException(e3);
		} finally {
			if(fis != null) {
				try {
					fis.close();
				} catch(IOException e) {
					this.logger.logException(e);
				}
			}
		}
		result = result == null ? new MergedDataCollectionProgress() : result;
		return result;
	}
	
	@Override
	protected final void saveProgress(MergedDataCollectionProgress mdcp) {
		FileOutputStream fos = null;
		try {
			// Without MODE_APPEND each save replaces the previous file. Failures are only printed
			// and do not stop the upload.
			fos = context.openFileOutput(progressFileName, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(mdcp);
			os.flush();		
			os.close();
			fos.close();
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected final void setCollection(MergedCollection mc) {
		this.collection = mc;
	}
	
	@Override
	protected final MergedCollection getCollection() {
		return this.collection;
	}
	
	@Override
	protected final void onLoadFailed() {
		this.logger.warn("Cannot load native DC library");
	}
	
	@Override
	protected final boolean uploadTable(String tablename, String schema, String data){
		
		// Returns false without calling the native side when there is no data.
		boolean success = false;
		
		if(data == null || data.length() == 0) {
			this.logger.info("DC Data is empty for table " + tablename);
			return success;
		}
		
		int tableId = -1;
		
		//add if doesn't exist.
		if(this.tableIds.containsKey(tablename))
			tableId = this.tableIds.get(tablename).intValue();
		else {
			// A schema is added once per table name for this instance. tableIds is not static, so
			// a new instance calls jniAddSchema again. A -1 result is not cached, so the next call
			// retries. 5 is passed as the days argument, and jniAddData reports success as 0.
			tableId = jniAddSchema(schema, tablename, schemaParam1, schemaParam2, schemaParam3, 5);
			if(tableId != -1) {
				this.tableIds.put(tablename, tableId);
				this.logger.debug("Table added " + tablename + " with schema " + schema);
			}
		}
		
		//now add data
		if(tableId != -1)
			success = jniAddData(tableId, data) == 0;
		else
			this.logger.warn("Schema addition for table " + tablename + " with schema " + schema);
		
		if(success)
			this.logger.info("data addition successful for " + data);
		else
			this.logger.warn("data addition failed for " + data);
		
		return success;
	}
	
	//native calls
	static private native int jniSetClientId(String clientId);
	static private native String jniGetVersion();
	static private native int jniInitDC(String filesPath);
	static private native int jniSetDelay(int seconds);
	static private native void jniSetLoggingLevel(int level);
	static private native int jniAddSchema(String schema, String table, String p1, String p2, String p3, int days);
	static private native int jniAddData(int schemaId, String data);	

}
