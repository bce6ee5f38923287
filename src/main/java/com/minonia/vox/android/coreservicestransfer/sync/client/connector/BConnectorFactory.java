/*
 * Creates sync data connectors from a class name and maps repository type codes to database
 * directory paths. createConnector builds the named class by reflection and, only if that works,
 * calls init2 with a map holding the account controller and the PIM factory. getDbNameForType
 * switches on codes that are each a single power of two and returns the dbPath of the matching
 * static TDbName, or null. Each instance also holds a code-to-name table and the additionalPims
 * list that BListAdditionalPIMFactory fills.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.connector;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.IConnectorFactory;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.IDataConnector;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.ListIAdditionalPIM;
import com.minonia.vox.android.coreservicestransfer.tools.account.AccountController.IAccountController;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BConnectorFactory implements IConnectorFactory {
    

	/**
	 * Only dbPath of these entries is read in this class, and several entries share a path:
	 * fileListDbName and photoFileDbName both use ./Files, so codes 4, 16 and 33554432 all resolve
	 * to ./Files.
	 */
	static private final BConnectorFactory$TDbName musicDbName = new BConnectorFactory$TDbName("./Music", "music");
	static private final BConnectorFactory$TDbName contactDbName = new BConnectorFactory$TDbName("./Address", "contact");
	static private final BConnectorFactory$TDbName fileListDbName = new BConnectorFactory$TDbName("./Files", "list");
	static private final BConnectorFactory$TDbName photoFileDbName = new BConnectorFactory$TDbName("./Files", "photo");
	static private final BConnectorFactory$TDbName albumDbName = new BConnectorFactory$TDbName("./Albums", "folder");
	static private final BConnectorFactory$TDbName socialNetworkDbName = new BConnectorFactory$TDbName("./Account", "socialnetwork");
	static private final BConnectorFactory$TDbName smsDbName = new BConnectorFactory$TDbName("./Sms", "sms");
	static private final BConnectorFactory$TDbName appDbName = new BConnectorFactory$TDbName("./App", "apps");
	static private final BConnectorFactory$TDbName messagesDbName = new BConnectorFactory$TDbName("./Messages", "messages");
	static private final BConnectorFactory$TDbName profileDbName = new BConnectorFactory$TDbName("./Profile", "profile");
	static private final BConnectorFactory$TDbName feedsDbName = new BConnectorFactory$TDbName("./Feeds", "feeds");
	static private final BConnectorFactory$TDbName eventDbName = new BConnectorFactory$TDbName("./Event", "event");
	static private final BConnectorFactory$TDbName photoDbName = new BConnectorFactory$TDbName("./Photo", "photo");
	static private final BConnectorFactory$TDbName videoDbName = new BConnectorFactory$TDbName("./Video", "video");
	static private final BConnectorFactory$TDbName photoThumbnailDbName = new BConnectorFactory$TDbName("./PhotoThumbnail", "list");
	static private final BConnectorFactory$TDbName videoThumbnailDbName = new BConnectorFactory$TDbName("./VideoThumbnail", "list");
	static private final BConnectorFactory$TDbName settingsDbName = new BConnectorFactory$TDbName("./Settings", "settings");
	static private final BConnectorFactory$TDbName photoVideoDbName = new BConnectorFactory$TDbName("./PhotoVideo", "photovideo");
	static private final BConnectorFactory$TDbName photoVideoThumbnailDbName = new BConnectorFactory$TDbName("./PhotoVideoThumbnail", "list");
	static private final BConnectorFactory$TDbName taskDbName = new BConnectorFactory$TDbName("./Task", "task");
	static private final BConnectorFactory$TDbName fileBrowsingDbName = new BConnectorFactory$TDbName("./FileBrowsing", "filebrowsing");
	static private final BConnectorFactory$TDbName callLogDbName = new BConnectorFactory$TDbName("./CallLogs", "calllog");
	static private final BConnectorFactory$TDbName syncAccountDbName = new BConnectorFactory$TDbName("./SyncAccount", "syncaccount");

	/**
	 * Package-private so BListAdditionalPIMFactory can reach it; it starts null, that factory's
	 * create allocates it on first use and clears it on later calls.
	 */
	ListIAdditionalPIM additionalPims;

	/**
	 * Maps an int type code to a short lowercase name; SparseArray keys by int without boxing.
	 */
	private SparseArray<String> typeNames;

	/**
	 * Fills typeNames with the same 25 codes that getDbNameForType handles, though names and paths
	 * differ. For example, 16777216 is named albummusic here but resolves to ./Albums there.
	 */
	public BConnectorFactory() {
		typeNames = new SparseArray<String>();

		typeNames.put(2, "contact");
		typeNames.put(4, "file");
		typeNames.put(8, "album");
		typeNames.put(16777216, "albummusic");
		typeNames.put(16, "list");
		typeNames.put(33554432, "listmusic");
		typeNames.put(32, "sn");
		typeNames.put(64, "sms");
		typeNames.put(128, "application");
		typeNames.put(256, "message");
		typeNames.put(512, "profile");
		typeNames.put(1024, "feed");
		typeNames.put(2048, "event");
		typeNames.put(4096, "photo");
		typeNames.put(8192, "video");
		typeNames.put(8388608, "music");
		typeNames.put(16384, "photothumbnail");
		typeNames.put(32768, "videothumbnail");
        typeNames.put(262144, "settings");
        typeNames.put(524288, "photovideo");
		typeNames.put(1048576, "photovideothumbnail");
		typeNames.put(2097152, "task");
		typeNames.put(4194304, "filebrowsing");
		typeNames.put(67108864, "calllog");
		typeNames.put(1, "syncaccount");
	}

	/**
	 * Returns null without calling init2 when the class cannot be found, accessed or instantiated,
	 * so callers must check the result before using it.
	 */
	public static IDataConnector createConnector(Context context,  String serviceClassName, int connectorType,
			Map<String, String> connectionParams, IAccountController accountController,
			BConnectorFactory$BListAdditionalPIMFactory pimFactory) throws IOException {

		IDataConnector connector = instantiateConnector(serviceClassName);

		if (connector != null) {

			// The account controller and PIM factory reach the connector only through this map,
			// under the keys AC and PF. A null for either is still stored, since HashMap accepts
			// null values.
			Map<String, Object> subComponents = new HashMap<String, Object>(2);
			subComponents.put("AC", accountController);
			subComponents.put("PF", pimFactory);

			connector.init2(context, connectorType, connectionParams, subComponents);

		}

		return connector;
	}
	
	/**
	 * The class needs a no-argument constructor it can reach. The three caught reflective failures
	 * are logged under CoreConfig.logTag and give null. A null name makes Class.forName throw
	 * NullPointerException, and a class that is not an IDataConnector fails the cast with
	 * ClassCastException; neither is caught here, so both reach the caller.
	 */
	private static IDataConnector instantiateConnector(String serviceClassName) {
		IDataConnector connector = null;

		try {
			Class<?> connectorClass =  Class.forName(serviceClassName);
			connector = (IDataConnector) connectorClass.newInstance();
		} catch ( IllegalAccessException  exc) {
			Log.e(CoreConfig.logTag, "BConnectorFactory - IllegalAccessException : ", exc);
		} catch ( InstantiationException  exc) {
			Log.e(CoreConfig.logTag, "BConnectorFactory - InstantiationException : ", exc);
		} catch (ClassNotFoundException exc) {
			Log.e(CoreConfig.logTag, "BConnectorFactory - ClassNotFoundException : ", exc);
		}

		return connector;
	}

	
	/**
	 * Matches exact codes only, so a value with more than one bit set gets null. For example, 6 (2
	 * plus 4) matches no case and falls to default. Codes that are paired in one case share a
	 * directory: 8 and 16777216 both give ./Albums. The result is always a dbPath, never a dbName.
	 */
	public static String getDbNameForType(int repType) {
		String dbFileName = null;

		switch (repType) {
		case 4096:
			dbFileName = photoDbName.dbPath;
			break;

		case 8192:
			dbFileName = videoDbName.dbPath;

			break;

		case 2:
			dbFileName = contactDbName.dbPath;
			break;

		case 8:
		case 16777216:
			dbFileName = albumDbName.dbPath;
			break;

		case 32:
			dbFileName = socialNetworkDbName.dbPath;
			break;

		case 64:
			dbFileName = smsDbName.dbPath;
			break;

		case 128:
			dbFileName = appDbName.dbPath;
			break;

		// Code 4 takes the photo-file entry, whose path ./Files is the same one codes 16 and
		// 33554432 get below.
		case 4:
			dbFileName = photoFileDbName.dbPath;
			break;

		case 256:
			dbFileName = messagesDbName.dbPath;
			break;

		case 512:
			dbFileName = profileDbName.dbPath;
			break;

		case 1024:
			dbFileName = feedsDbName.dbPath;
			break;

		case 2048:
			dbFileName = eventDbName.dbPath;
			break;

		case 16:
		case 33554432:
			dbFileName = fileListDbName.dbPath;
			break;

		case 16384:
			dbFileName = photoThumbnailDbName.dbPath;
			break;

		case 32768:
			dbFileName = videoThumbnailDbName.dbPath;
			break;

        case 262144:
            dbFileName = settingsDbName.dbPath;
            break;

        case 1:
            dbFileName = syncAccountDbName.dbPath;
            break;

		case 524288:
			dbFileName = photoVideoDbName.dbPath;
			break;

		case 1048576:
			dbFileName = photoVideoThumbnailDbName.dbPath;
			break;

		case 8388608:
			dbFileName = musicDbName.dbPath;
			break;

		case 2097152:
			dbFileName = taskDbName.dbPath;
			break;

		case 4194304:
			dbFileName = fileBrowsingDbName.dbPath;
			break;

		case 67108864:
			dbFileName = callLogDbName.dbPath;
			break;

		// Any code not listed above, including 0, negatives and combinations of bits, leaves
		// dbFileName null.
		default:
			break;
		}

		return dbFileName;
	}

}
