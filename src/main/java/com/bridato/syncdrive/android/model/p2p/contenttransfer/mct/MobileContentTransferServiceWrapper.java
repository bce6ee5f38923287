/*
 * Runs both ends of a device-to-device content transfer on Android. As source, it extracts
 * contacts, messages and media, then serves them through a p2p Server while a watchdog tracks
 * client activity. As target, it drives a p2p Client that fetches the item collection and hands it
 * to a RestoreEngine. Pairing uses UDP announce and discover plus a PIN, and the zero-padded PIN
 * becomes the encryption key. Progress and results go out as Android broadcasts, activity intents
 * and calls to registered observers. On the target, connect must fetch and store the collection
 * before start runs the restore on its own thread; on the source, loadContent must finish before
 * the server hands out content.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.application.MctListener;
import com.bridato.syncdrive.android.model.application.UncaughtExceptionHelper;
import com.bridato.syncdrive.android.model.nab.Util.DBMappingXmlParser;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.ClientProgressObserver;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.DbHandler;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.ServerProgressObserver;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.IMobileContentTransferUtils;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctContactsDebug;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.minonia.dc.DataCollectionWrapper;
import com.minonia.mct.sdk.contacts.aggregated.AggregatedContacts;
import com.minonia.mct.sdk.contacts.aggregated.AggregatedContacts$ExtractionResult;
import com.minonia.mct.sdk.contacts.aggregated.IProgress;
import com.minonia.mct.sdk.content.extraction.ContentExtractor;
import com.minonia.mct.sdk.content.extraction.media.MctMediaCollection;
import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil;
import com.minonia.mct.sdk.content.extraction.messages.Result;
import com.minonia.p2p.utilities.WireStatistic;
import com.minonia.mct.utils.IntervalTrip;
import com.minonia.p2p.Client;
import com.minonia.p2p.Server;
import com.minonia.p2p.callbacks.GetContactsInfo;
import com.minonia.p2p.callbacks.IGeneratePinCallback;
import com.minonia.p2p.callbacks.IGetDataCollectorCallback;
import com.minonia.p2p.callbacks.IItemCollectionCallback;
import com.minonia.p2p.callbacks.IMessageCallback;
import com.minonia.p2p.callbacks.IRequestCallback;
import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.callbacks.RawContentResult;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.Call;
import com.minonia.p2p.containers.Contact;
import com.minonia.p2p.containers.Content;
import com.minonia.p2p.containers.ExtractionProgress;
import com.minonia.p2p.containers.FilesTally;
import com.minonia.p2p.containers.IInstanceIdentity;
import com.minonia.p2p.containers.InstanceIdentity;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.Os;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.discovery.Identity;
import com.minonia.p2p.discovery.UDPPairing;
import com.minonia.p2p.events.DeviceInfo;
import com.minonia.p2p.handlers.server.ChunkedResponse;
import com.minonia.p2p.server.HttpEngine;
import com.minonia.storage.factory.FileFactory;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a singleton, one instance holds the state of the current session. Its fields carry that state
 * across pairing, loading, serving and restore calls. Those calls arrive on caller threads and on
 * the worker threads this class starts itself.
 */
@Singleton
public class MobileContentTransferServiceWrapper implements Constants, MobileContentTransfer, com.minonia.mct.sdk.content.extraction.Constants
{
  /**
   * The tag takes the interface's simple name, so log lines read as coming from
   * MobileContentTransfer; createLogger appends "_Service" for messages from the p2p library.
   */
  static final String logTag = MobileContentTransfer.class.getSimpleName();
  final MctMediaCollection mediaCollection;
  final Log logger;
  final MctMessagesUtil messagesUtil;
  final boolean usePinMd5;
  final UncaughtExceptionHelper exceptionHelper;
  private final FileFactory fileFactory;
  /**
   * Monitor for pin, so concurrent getPin requests from the server see one generated value instead
   * of racing to create two.
   */
  private final Object pinLock = new Object();
  final DataCollectionWrapper dataCollectionWrapper;
  Context context;
  DbHandler dbHandler;
  Result contentResult;
  IMobileContentTransferUtils transferUtils;
  boolean encryptionEnabled;
  boolean encryptMedia;
  FilesTally filesTally;
  /**
   * Non-null while the idle-client watchdog from onServerStatusChanged is alive. The watchdog sets
   * it back to null when it exits, which lets a later started status launch a fresh one.
   */
  Thread timeoutCheckerThread = null;
  UDPPairing udpPairing;
  Server server;
  Client client;
  GetContactsInfo contactsInfo;
  /**
   * Last server status recorded by dispatchServerStatus. Progress updates reach server observers
   * only while it is started; complete and userFinished reset it to none.
   */
  Status.Statuses serverStatus;
  /**
   * Set by the error and unauthorized callbacks in connect, cleared by prepare, and reported
   * through isCancelled.
   */
  boolean restoreFailed;
  String vcardsJsonPath;
  /**
   * False while loadContent is extracting; the server's isContentReady reports it, and
   * getItemCollection returns null until it turns true.
   */
  boolean contentLoaded;
  /**
   * Written by the item-collection success callback in connect and read right after the request
   * returns to decide the outcome.
   */
  boolean transferSucceeded;
  boolean restoreContacts;
  boolean restoreCallLogs;
  boolean restoreMessages;
  boolean aggregatedContacts;
  AggregatedContacts$ExtractionResult aggregatedExtractionResult;
  ItemCollection itemCollection;
  Contact[] contacts;
  /**
   * Idle limit for the source watchdog, set in setTimeouts; zero or less means
   * onServerStatusChanged starts no watchdog.
   */
  int timeoutSeconds = 0;
  final RestoreEngine restoreEngine;
  InstanceIdentity instanceIdentity;
  /**
   * Read and written only through the synchronized accessors, which start uses to allow a single
   * restore thread at a time.
   */
  boolean restoreRunning;
  boolean sourceDevice;
  private MctContactsDebug contactsDebug;
  String encryptionKey;
  /**
   * Copy-on-write lists, so observers can be added or removed from any thread while callbacks
   * iterate them without copying or locking.
   */
  List<ClientProgressObserver> clientObservers;
  List<ServerProgressObserver> serverObservers;
  RestoreDetails restoreDetails;
  boolean dataCollectionEnabled;
  private String dataCollectionUrl;
  String dataCollectionUser;
  String dataCollectionPassword;
  String dataCollectionDevice;
  String dataCollectionKey;
  String downloadsFolder;
  /**
   * Parsed by storeNonTransferableCount from the collection metadata the source wrote under
   * "contacts.sync.nonTransferrable".
   */
  int nonTransferableContactCount;
  /**
   * Source device's data collection, fetched after a successful connect; it stays null when that
   * fetch fails and is passed as is to the uploader.
   */
  DataCollection sourceDataCollection;
  /**
   * Set true when the server reports cancelled or complete, which ends the watchdog loop; reset to
   * false when a new watchdog starts.
   */
  private volatile boolean transferFinished = false;
  /**
   * Generated once per pairing under pinLock and kept until resetPin clears it.
   */
  private String pin = null;
  String serverName;

  @Inject
  public MobileContentTransferServiceWrapper(final Context context, final MctMediaCollection mediaCollection, final DbHandler dbHandler, final Log logger,
                                             final MctMessagesUtil messagesUtil, final MctListener listener,
                                             final DataCollectionWrapper dataCollectionWrapper, DBMappingXmlParser dbMappingXmlParser, MctContactsDebug mctContactsDebug,
                                             final RestoreDetails restoreDetails, UncaughtExceptionHelper exceptionHelper, final FileFactory fileFactory, @Named("usePinMD5") final boolean usePinMd5,
                                             @Named("enableEncryption") final boolean enableEncryption, @Named("encryptMedia") final boolean encryptMedia)
  {
    // Pairing helper, tally and initial none status exist before any server or client call, so
    // discovery and getTotal work right after injection.
    this.udpPairing = new UDPPairing();
    this.filesTally = new FilesTally();
    this.serverStatus = Status.Statuses.none;
    this.context = context;
    this.mediaCollection = mediaCollection;
    this.dbHandler = dbHandler;
    this.fileFactory = fileFactory;
    this.logger = logger;
    this.contentResult = new Result(this.context);
    this.transferUtils = new MobileContentTransferUtils(this.context, this.logger, this.fileFactory);
    this.messagesUtil = messagesUtil;
    this.usePinMd5 = usePinMd5;
    this.encryptionEnabled = enableEncryption;
    this.encryptMedia = encryptMedia;
    this.contactsDebug = mctContactsDebug;
    this.exceptionHelper = exceptionHelper;

    this.restoreDetails = restoreDetails;
    // Points the MMS store at the app cache before the restore engine is built with the same
    // messagesUtil.
    this.messagesUtil.getMmsStore().setCacheDir(context.getCacheDir().getAbsolutePath());
      final IConfiguration configuration = createConfiguration();
      // The client is created eagerly with the shared configuration, whereas the server is created
      // only on the first setTimeouts call. Both use the same instance identity from
      // getInstanceIdentity.
      this.client = new Client(configuration, createLogger());
    this.restoreEngine = new RestoreEngine(this.dbHandler, logger, context, messagesUtil, this.contentResult,
                                           listener, dbMappingXmlParser, mctContactsDebug, restoreDetails, fileFactory);
    this.clientObservers = new CopyOnWriteArrayList<ClientProgressObserver>();
    this.serverObservers = new CopyOnWriteArrayList<ServerProgressObserver>();
    this.dataCollectionWrapper = dataCollectionWrapper;
  }

  /**
   * Static list shared by every temp file manager the server creates. Access goes through
   * getTempFiles, and callers lock on the list object itself around add and clear.
   */
  static ArrayList<HttpEngine.DefaultTempFile> tempFiles = new ArrayList<HttpEngine.DefaultTempFile>();

  synchronized static ArrayList<HttpEngine.DefaultTempFile> getTempFiles()
  {
    return tempFiles;
  }

  /**
   * Copies completed-file counts for the three restorable categories from restoreDetails into the
   * result before upload. Categories restoreDetails does not know are left untouched.
   */
  final void applyCategoryCounts(RestoreResult content)
  {
    applyCategoryCount(content, "contacts.sync");
    applyCategoryCount(content, "calllogs.sync");
    applyCategoryCount(content, "messages.sync");
  }

  private void applyCategoryCount(RestoreResult content, String category)
  {
    ItemCategory itemCategory = restoreDetails.getCategory(category);
    if (itemCategory != null)
    {
      // getOrCreateContent makes sure the category entry exists in the result even if the restore
      // never reported it.
      content.getOrCreateContent(category).setCompleted(itemCategory.getCompletedFiles());
    }
  }

  @Override
  public final void prepareTransfer()
  {
    // Marks this device as the sender in the collected statistics; preparePairing below does the
    // opposite for the receiver.
    this.dataCollectionWrapper.getDataCollection().setRole("source");
    this.sourceDevice = true;
  }

  @Override
  public final void preparePairing()
  {
    this.dataCollectionWrapper.getDataCollection().setRole("target");
    this.sourceDevice = false;
  }

  /**
   * Returns the session PIN, creating it on first call. Creation also installs the padded PIN as
   * encryption key, starts UDP listening and shows the PIN screen. Later calls return the same
   * value until resetPin.
   */
  private String generatePin(int numberOfDigits)
  {
    synchronized (pinLock)
    {
      if (this.pin == null)
      {
        // The format width equals numberOfDigits. For 4 it becomes "%04d" over nextInt(10000), so
        // a draw of 42 yields "0042" and the PIN always has exactly four characters.
        this.pin = String.format("%0" + String.valueOf(numberOfDigits) + "d", new SecureRandom().nextInt((int) Math.pow(10, numberOfDigits)));

        logger.debug(logTag, "A pin for the paired device was generated");
        // Installs the key before the PIN is displayed. With "0042" the key becomes
        // "0042000000000000", and setEncryptionKey only applies it when encryption is enabled.
        this.setPin(this.pin);
        udpPairing.listen();
        // The activity is started from a separate thread so the server callback asking for the PIN
        // returns without waiting on the UI launch.
        new Thread(new Runnable()
        {
          @Override
          public void run()
          {
            Intent intent = new Intent();
            intent.setAction("com.minonia.p2p.PinAction");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            + Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("pin", pin);
            context.startActivity(intent);
          }
        }).start();

      }
      return this.pin;
    }
  }

  /**
   * Clearing the PIN makes the next getPin request generate and display a new one.
   */
  public final void resetPin()
  {
    synchronized (pinLock)
    {
      this.pin = null;
    }
  }

  /**
   * Stores upload credentials for uploadDataCollection; only this method sets
   * dataCollectionEnabled, and nothing here sets it back to false.
   */
  @Override
  public final void setupDataCollection(boolean isOnline, String url, String user, String password, String device, String key)
  {
    this.dataCollectionUrl = url;
    this.dataCollectionEnabled = true;
    this.dataCollectionUser = user;
    this.dataCollectionPassword = password;
    this.dataCollectionDevice = device;
    this.dataCollectionKey = key;
  }

  @Override
  public final void setDownloadPath(String sessionId)
  {
    // The value passed as sessionId is kept as the downloads folder, returned by getTargetPath and
    // handed to the data collection uploader.
    this.downloadsFolder = sessionId;
    logger.info(logTag, "Downloads folder is " + downloadsFolder);
  }

  @Override
  public final String getTargetPath()
  {
    return this.downloadsFolder;
  }

  @Override
  public final int getNonTransferrableContactsCount()
  {
    return nonTransferableContactCount;
  }

  @Override
  public final void announceServer(int deviceId, String friendlyName, String imei, String partialImeiChecksum, String ip, int port)
  {
    // Announces this device's identity to the given address with a limit of 10000 passed to the
    // pairing helper.
    udpPairing.announce(new InetSocketAddress(ip, port), new Identity(friendlyName, imei, partialImeiChecksum, ip, port), 10000);
  }

  @Override
  public final void discoverServer(int eventType, String friendlyName, String imei, String itemData, String ip, final String replyIntent)
  {
    final Identity identity = new Identity(imei, itemData, ip);
    // Discovery results come back asynchronously. Each found server is broadcast to replyIntent
    // with the Identity stored under the "result" extra.
    udpPairing.discover(identity, 10000, new UDPPairing.DiscoveryCallback()
    {
      @Override
      public final void onFound(Identity identity)
      {
        Intent intent = new Intent(replyIntent);
        intent.putExtra("result", identity);
        context.sendBroadcast(intent);
        logger.info(logTag, "Found server via discovery :" + identity.toString());
      }
    });
  }

  @Override
  public final void start2()
  {
    // Only starts UDP listening; pairing via generatePin also calls listen.
    udpPairing.listen();
  }

  @Override
  public final boolean setTimeouts(int type, int seconds)
  {
    // Creates and starts the source server once. It returns true when a server already exists or
    // started now, and false if starting threw; the field is then nulled so a later call can
    // retry.
    if (null == this.server)
    {
        logger.info(logTag, "Starting Server on the Source device[p2p] timeout: " + seconds);
        timeoutSeconds = seconds;
      // Server uses its own configuration object, but it carries the same identity and flags as
      // the client's.
      this.server = new Server(createConfiguration(), createLogger());
        // Temp files for incoming request bodies go into the app-private "temp" directory. Each
        // one is recorded in the shared static list so clear can delete all of them later.
        server.setTempFileManagerFactory(new HttpEngine.TempFileManagerFactory()
        {
            @Override
            public HttpEngine.TempFileManager create()
            {
                return new HttpEngine.TempFileManager()
                {
                    @Override
                    public HttpEngine.TempFile createTempFile() throws IOException
                    {
                        HttpEngine.DefaultTempFile tempFile = new HttpEngine.DefaultTempFile(context.getDir("temp", Context.MODE_PRIVATE).getAbsolutePath());
                        synchronized (getTempFiles())
                        {
                            // The list is locked because several server request threads may create
                            // temp files at once.
                            getTempFiles().add(tempFile);
                        }
                        return tempFile;
                    }

                    @Override
                    public void clear()
                    {
                        synchronized (getTempFiles())
                        {
                            // A failed delete is only logged; the loop continues and the file is
                            // still dropped from the list below.
                            for( HttpEngine.DefaultTempFile tempFile : getTempFiles())
                            {
                                try
                                {
                                    tempFile.delete();
                                }
                                catch (Exception e)
                                {
                                    logger.warn(logTag, "Exception clearing the temp files");
                                }
                            }
                            getTempFiles().clear();
                        }
                    }
                };
            }
        });

      try
      {
        // The callback below is how the server pulls data from this class: content comes from
        // fields filled by loadContent, and status changes are pushed back.
        this.server.start(0, new IServerCallback()
        {
          @Override
          public ItemCollection getItemCollection(Map<String, String> params)
          {
              String os = params.get("os");
              logger.debug(logTag, "OS: " + (os == null ? "none set" : os));
              // Any client OS other than android, including a missing os parameter, switches the
              // media collection to a partial load.
              if (!"android".equalsIgnoreCase(os))
              {
                  logger.debug(logTag, "only performing partial load of data - contacts, pictures and videos");
                  mediaCollection.setPartialLoad();
              }
            // The in-progress screen is opened on every collection request, even when content is
            // not loaded yet and null is returned.
            Intent intent = new Intent();
            intent.setAction("com.minonia.p2p.ServerTransferInProgress");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            // Null tells the client the content is not ready; it may poll isContentReady and ask
            // again once loadContent has finished.
            if (!contentLoaded)
            {
              return null;
            }
            else
            {
              itemCollection = mediaCollection.getItems();
              if (contactsInfo != null)
              {
                // Publishes the count of contacts that could not be exported; the target reads
                // this key back in storeNonTransferableCount.
                itemCollection.getMetadata().getProperties().put("contacts.sync.nonTransferrable", String.valueOf(contactsInfo.getUnavailableCount()));
              }
              return itemCollection;
            }
          }

          @Override
          public Item getItem(String itemId)
          {
            // Looks up items in the collection cached by the last getItemCollection call, so that
            // call must have returned content first.
            return itemCollection.getItem(itemId);
          }

          @Override
          public String getPin(int numberOfDigits)
          {
            // Always requests four digits whatever the client asks for, and generatePin returns
            // the existing PIN if one was already made.
            return generatePin(4);
          }

          @Override
          public void onStatus(final Status status)
          {
            // Status handling runs off the server thread. onServerStatusChanged may start the
            // watchdog, and it runs before dispatch so the watchdog starts before observers hear
            // of the transfer.
            new Thread(new Runnable()
            {
              @Override
              public void run()
              {
                onServerStatusChanged(status.getStatus());
                dispatchServerStatus(status);
              }
            }).start();
          }

          @Override
          public Contact[] getContacts()
          {
            return contacts;
          }

          @Override
          public GetContactsInfo getContactsInfo(Map<String, String> params)
          {
              if(null == contactsInfo)
              {
                  Contact[] loadedContacts = contacts;
              }
            return contactsInfo;
          }

          @Override
          public Call[] getCalls()
          {
            return new Call[0];
          }

          @Override
          public DeviceInfo getDeviceInfo()
          {
            return null;
          }

          @Override
          public InputStream getCallLogsStream()
          {
            return null;
          }

          @Override
          public InputStream getMessagesStream(String messageType)
          {
            // Returns null when the message type has no exported file or the file cannot be
            // opened; otherwise the caller receives an open stream.
            FileInputStream stream = null;
            File result = contentResult.getFileForType(messageType);
            if (result == null)
            {
              logger.warn(logTag, "MessageType " + messageType + " is unknown");
            }
            else
            {
              try
              {
                stream = new FileInputStream(result);
              }
              catch (FileNotFoundException e)
              {
                logger.debug(logTag, "Cannot open json file");
              }
            }
            return stream;
          }

          @Override
          public InputStream getAttachmentsStream()
          {
            try
            {
              return new FileInputStream(contentResult.getMediaDir());
            }
            catch (IOException e)
            {
              logger.error(logTag, "Cannot zip attachments", e);
            }
            return null;
          }

          @Override
          public RawContentResult getRawContent()
          {
            return null;
          }

          @Override
          public InputStream getContactsStream(Map<String, String> parameters)
          {
            // Aggregated mode takes priority. Otherwise the JSON export from loadContent is
            // served, and null comes back when neither is available or the file is missing.
            if (aggregatedContacts)
            {
              return getAggregatedContactsStream();
            }
            else if (vcardsJsonPath != null)
            {
              try
              {
                return new FileInputStream(vcardsJsonPath);
              }
              catch (FileNotFoundException e)
              {
                e.printStackTrace();
              }
            }
            return null;
          }

          @Override
          public void onSessionEnd()
          {

          }

          @Override
          public DataCollection getDataCollection()
          {
            // A copy is made through a JSON round trip so the live collection can be cleared while
            // the returned copy is still being sent.
            DataCollection collection = null;
            DataCollection dataCollection = dataCollectionWrapper.getDataCollection();
            try
            {
              JSONObject jsonObject = dataCollection.toJson();
              if(jsonObject != null)
              {
                collection = DataCollection.fromJson(jsonObject.toString());
              }
            }
            catch (JSONException e)
            {
              e.printStackTrace();
            }
            // The live collection and exception helper are reset only after a successful copy, so
            // a serialization failure keeps the data for the next request.
            if (collection != null)
            {
              dataCollection.clear();
              exceptionHelper.reset();
            }
            return collection;
          }

          @Override
          public boolean isContentReady()
          {
            return contentLoaded;
          }

          @Override
          public ChunkedResponse getChunkedResponse()
          {
            return null;
          }

          @Override
          public Content getContent()
          {
            return new Content(new IOException("unavailable"));
          }

          @Override
          public InputStream getAggregatedContactsStream()
          {
            // Null unless aggregated mode is on and loadContent has produced an extraction result.
            return aggregatedContacts && aggregatedExtractionResult != null ? aggregatedExtractionResult.getStream() : null;
          }
        });
        // Logs the device IP with the port the server actually bound.
        logger.info(logTag, "Actual address is " + transferUtils.getIpAddress() + ":" + String.valueOf(server.getPort()));
        return true;
      }
      catch (P2PException e)
      {
        server = null;
        return false;
      }
    }
    return true;
  }

  @Override
  public final void stop()
  {
    // Nulling the field also stops the watchdog, which exits when it finds no active server.
    if (null != this.server)
    {
      logger.debug(logTag, "Stopping server on the Source device[p2p]");
      server.stop();
      server = null;
      logger.debug(logTag, "Stopping server...Success[p2p]");
    }
  }

  @Override
  public final void setServer(String host, int port)
  {
    logger.info(logTag, "Server is " + host + ":" + port);
    // Target side: the address usually comes from discovery and must be set before connect,
    // requestPin or verifyPin talk to the source.
    client.setServer(host, port);
  }

  @Override
  public final void setServerName(String name)
  {
    this.serverName = name;
  }

  @Override
  public final void checkConnection(final String destinationInfo, final int action)
  {
    // Success broadcasts result true with refresh false, and an error broadcasts result false with
    // refresh true. An unauthorized reply broadcasts nothing, so the listener gets no answer in
    // that case.
    client.connect(new IMessageCallback()
    {
      @Override
      public void onSuccess()
      {
        sendResultBroadcast(destinationInfo, true, false, action);
      }

      @Override
      public void onError(P2PException exception)
      {
        sendResultBroadcast(destinationInfo, false, true, action);
      }

      @Override
      public void onUnauthorized()
      {

      }
    });
  }

  public final void addClientObserver(ClientProgressObserver observer)
  {
    // Duplicates are ignored so an observer registered twice is still notified once per event.
    if (!clientObservers.contains(observer))
    {
      clientObservers.add(observer);
    }
  }

  public final void removeClientObserver(ClientProgressObserver observer)
  {
    clientObservers.remove(observer);
  }

  public final void addServerObserver(ServerProgressObserver observer)
  {
    if (!serverObservers.contains(observer))
    {
      serverObservers.add(observer);
    }
  }

  public final void removeServerObserver(ServerProgressObserver observer)
  {
    serverObservers.remove(observer);
  }

  @Override
  public final void requestPin(final String content, final String action, final int serverId)
  {
    // Runs on a new thread with a 20000 ms limit; either outcome is reported through
    // sendResultBroadcast with the caller's action and server index.
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        client.generatePin(20000, content, new IGeneratePinCallback()
        {
          @Override
          public void onSuccess()
          {
            sendResultBroadcast(action, true, false, serverId);
          }

          @Override
          public void onError(P2PException exception)
          {
            logger.error(logTag, "generatePin", exception);
            sendResultBroadcast(action, false, true, serverId);
          }

          @Override
          public void onUnauthorized()
          {

          }
        });

      }
    }).start();
  }

  final void storeNonTransferableCount(ItemCollection itemCollection)
  {
    // Missing metadata, a missing key or an unparsable number all leave the previous count in
    // place; parse errors are only logged.
    if (itemCollection.getMetadata() != null && itemCollection.getMetadata().getProperties() != null)
    {
      if (itemCollection.getMetadata().getProperties().containsKey("contacts.sync.nonTransferrable"))
      {
        String nonTransferrableCount = itemCollection.getMetadata().getProperties().get("contacts.sync.nonTransferrable");
        try
        {
          nonTransferableContactCount = Integer.parseInt(nonTransferrableCount);
          logger.info(logTag, "extractNonTransferableContacts, found " + nonTransferrableCount);
        }
        catch (Exception e)
        {
          logger.error(logTag, "extractNonTransferableContacts", e);
        }
      }
    }
  }

  @Override
  public final boolean isCancelled()
  {
    return restoreFailed;
  }

  @Override
  public final void prepare()
  {
    restoreFailed = false;
  }

  @Override
  public final boolean connect(int code, final int timeoutSeconds, boolean connected)
  {
    // Resets the success flag, restore details and stored items first so a failed fetch leaves no
    // data from a previous session.
    transferSucceeded = false;

    restoreDetails.reset();
    dbHandler.clear();

    // The outcome is read from transferSucceeded as soon as this call returns, so a success
    // reported after the return would not count.
    client.getItemCollection(40000, 0, false, new IItemCollectionCallback()
    {
      @Override
      public void onSuccess(ItemCollection itemCollection)
      {

        logger.debug(logTag, "Retrieving content...success");
        dbHandler.store(itemCollection);
        storeNonTransferableCount(itemCollection);
        transferSucceeded = true;
      }

      @Override
      public void onNotReady()
      {
        logger.debug(logTag, "Retrieving content...not ready");
      }

      @Override
      public void onError(P2PException exception)
      {
        logger.debug(logTag, "Retrieving content...error");
        exception.printStackTrace();
        restoreFailed = true;
      }

      @Override
      public void onUnauthorized()
      {
        logger.debug(logTag, "Retrieving content...unAuthorized");
        restoreFailed = true;
      }
    });

    // The source's data collection is fetched only after the item collection arrived, and its
    // failure does not change the returned result.
    if (transferSucceeded)
    {
      retrieveSourceDataCollection(40000);
    }
    return transferSucceeded;
  }

  @Override
  public final void verifyPin(int flags, final String content, final String action)
  {
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        // The verification result arrives on the given action as a boolean "result" extra; errors
        // and unauthorized replies both report false.
        client.verifyPin(10000, content, new IMessageCallback()
        {
          @Override
          public void onSuccess()
          {
            sendResultIntent(action, true);
          }

          @Override
          public void onError(P2PException exception)
          {
            sendResultIntent(action, false);
          }

          @Override
          public void onUnauthorized()
          {
            sendResultIntent(action, false);
          }
        });
      }
    }).start();
  }

  @Override
  public final void loadContent(final String progressAction, final String progressExtra, long totalMediaItems, final String intentName)
  {
    // A load already in progress makes a second call return at once without waiting or
    // re-extracting.
    if (!mediaCollection.isLoading())
    {
      mediaCollection.reset();
      mediaCollection.setLoading(true);
      // Marks content as not ready for the whole extraction so the server's getItemCollection
      // keeps returning null meanwhile.
      contentLoaded = false;
      logger.info(logTag, "Loading Contacts...");
      if (aggregatedContacts)
      {
        final AggregatedContacts extractor = new AggregatedContacts(context);
        aggregatedExtractionResult = extractor.extract(
            new IProgress()
            {
              @Override
              public void onStart()
              {

              }

              @Override
              public void onProgress(int count, int numberOfContacts)
              {
                Intent intent = new Intent(progressAction);
                intent.putExtra(progressExtra, new ExtractionProgress("contact", count, numberOfContacts));
                context.sendBroadcast(intent);
              }

              @Override
              public void onEnd()
              {

              }
            });
        // Aggregated contacts report no failures. The count comes from the extractor and the path
        // from the extraction result.
        contactsInfo = new GetContactsInfo(extractor.getCount(), 0, aggregatedExtractionResult.getPath());
      }
      else
      {
        // The non-aggregated path writes both a vCard file and a JSON file in the app cache; the
        // JSON path is what getContactsStream serves.
        final String vcardsPath = context.getCacheDir().getAbsolutePath() + "/vcards.vcf";
        ContactsHandler contactsHandler = new ContactsHandler(context, fileFactory);
        vcardsJsonPath = context.getCacheDir().getAbsolutePath() + "/vcards.json";
        contactsHandler.exportContacts(vcardsPath, vcardsJsonPath);
        contacts = contactsHandler.getContacts();
        // The contact count and unavailable count come from the handler's success and fail counts,
        // and the vCard path is kept alongside them.
        contactsInfo = new GetContactsInfo(contactsHandler.getSuccessCount(), contactsHandler.getFailCount(), vcardsPath);

        contactsDebug.copyToExternalStorage(vcardsPath);
      }
      // The contacts section is sized from the export before the extractor adds the message, call
      // log and media sections.
      mediaCollection.addSection("contacts.sync", contactsInfo.getCount());
      logger.info(logTag, "Loading Content...");
      // Extraction runs synchronously on the caller's thread and fills filesTally, contentResult
      // and the media collection used by the server callbacks.
      new ContentExtractor(context, mediaCollection, messagesUtil, filesTally, contentResult, logger).extract(progressAction, progressExtra,
          totalMediaItems, intentName, "messages.sync", "calllogs.sync", "photos.sync", "videos.sync", "music.sync", "document.sync");
      logger.info(logTag, "unavailable contacts : " + String.valueOf(contactsInfo.getUnavailableCount()));
      logger.info(logTag, "Loading content...complete");
      // Ready is set only after every section is extracted, so clients never get a partial
      // collection.
      contentLoaded = true;
      mediaCollection.setLoading(false);
    }
  }

  @Override
  public final int getServerPort()
  {
    // A missing server or an exception from getPort is logged and yields -1.
    int result = -1;
    try
    {
      result = server.getPort();
    }
    catch (Exception e)
    {
      logger.error(logTag, "getServerPort", e);
    }
    return result;
  }

  private synchronized boolean isRestoreRunning()
  {
    return restoreRunning;
  }

  final synchronized void setRestoreRunning(boolean restoreRunning)
  {
    this.restoreRunning = restoreRunning;
  }

  public final void postGlobalStatus(final String status, final long interval)
  {
    // One-element arrays let the anonymous callback write values that the loop condition reads.
    final boolean[] received = {false};
    final int[] postingAttempt = {0};
    // At most three attempts, numbered 1 to 3 in the log. A success already reported when
    // sendStatus returns stops further attempts.
    while (postingAttempt[0]++ < 3 && !received[0])
    {
      logger.debug(logTag, "postGlobalStatus attempt #" + postingAttempt[0] + " status " + status);
      try
      {
        client.sendStatus(new Status(status, null, "", 0L), 20000, new IMessageCallback()
        {
          @Override
          public void onSuccess()
          {
            received[0] = true;
          }

          @Override
          public void onError(P2PException exception)
          {
            exception.printStackTrace();
          }

          @Override
          public void onUnauthorized()
          {

          }
        });
      }
      catch (P2PException e)
      {
        e.printStackTrace();
      }
    }
  }

  final void startRestore(long interval, final String totalBytesIntent, final String totalMediaItemsIntent, boolean aggregatedContacts)
  {
    // The trip paces status posts to the source to at most one per interval; start passes 1000.
    final IntervalTrip trip = new IntervalTrip(interval);
    // Restore runs with a chunk size of 512 * 1024 * 4 = 2097152 and a 20000 ms request limit,
    // using the client paired in connect.
    restoreEngine.startRestore(client, totalBytesIntent, totalMediaItemsIntent, 512 * 1024 * 4, 20000, aggregatedContacts, new RestoreEngine.Callback()
    {
      @Override
      public void onFailure()
      {
        for (ClientProgressObserver observer : clientObservers)
        {
          observer.onTransferStarted();
        }
      }

      @Override
      public void onRestoreFinished()
      {
        // Marks the transfer end in the statistics; the restore end is stamped separately in
        // onComplete or onCancelled.
        for (ClientProgressObserver observer : clientObservers)
        {
          observer.onStatus("transfer.complete");
        }
        dataCollectionWrapper.getDataCollection().getTimings().setTransferEnd(new Date());
      }

      @Override
      public void onCategoryStart(final String content)
      {
        for (ClientProgressObserver observer : clientObservers)
        {
          observer.onCategoryChanged();
        }
        // Each status post runs on its own thread so a slow or failing network call does not hold
        // up the restore; send errors are ignored.
        try
        {
          final Status status = new Status("progress", restoreDetails.getCategories(), content, restoreDetails.getEstimatedRemainingMillis());
          new Thread(new Runnable()
          {
            @Override
            public void run()
            {
              client.sendStatus(status, 20000, new IMessageCallback()
              {
                @Override
                public void onSuccess()
                {
                }

                @Override
                public void onError(P2PException exception)
                {
                }

                @Override
                public void onUnauthorized()
                {
                }
              })
              ;
            }
          }
          ).start();
        }
        catch (P2PException e)
        {
          e.printStackTrace();
        }
      }

      @Override
      public void onCategoryEnd(final String updateState)
      {
        for (ClientProgressObserver observer : clientObservers)
        {
          observer.onCategoryChanged();
        }
        try
        {
          final Status status = new Status("progress", restoreDetails.getCategories(), updateState, restoreDetails.getEstimatedRemainingMillis());
          new Thread(new Runnable()
          {
            @Override
            public void run()
            {
              client.sendStatus(status, 20000, new IMessageCallback()
              {

                @Override
                public void onSuccess()
                {
                }

                @Override
                public void onError(P2PException exception)
                {
                }

                @Override
                public void onUnauthorized()
                {
                }
              })
              ;
            }
          }
          ).start();
        }
        catch (P2PException e)
        {
          e.printStackTrace();
        }
      }

      @Override
      public void onItemEnd(final String dataStatus)
      {
        for (ClientProgressObserver observer : clientObservers)
        {
          observer.onProgress(dataStatus);
        }

        // Observers see every finished item, but the source only receives a status when the
        // interval has passed since the last post.
        if (!trip.isDue())
        {
          return;
        }
        try
        {
          final Status status = new Status("progress", restoreDetails.getCategories(), dataStatus, restoreDetails.getEstimatedRemainingMillis());
          new Thread(new Runnable()
          {
            @Override
            public void run()
            {
              client.sendStatus(status, 20000, new IMessageCallback()
              {
                @Override
                public void onSuccess()
                {
                }

                @Override
                public void onError(P2PException exception)
                {
                }

                @Override
                public void onUnauthorized()
                {
                }
              })
              ;
            }
          }
          ).start();
        }
        catch (P2PException e)
        {
          e.printStackTrace();
        }
      }

      @Override
      public void onItemStart(final String errorStatus)
      {
        if (!trip.isDue())
        {
          return;
        }
        try
        {
          final Status status = new Status("progress", restoreDetails.getCategories(), errorStatus, restoreDetails.getEstimatedRemainingMillis());
          new Thread(new Runnable()
          {
            @Override
            public void run()
            {
              client.sendStatus(status, 20000, new IMessageCallback()
              {
                @Override
                public void onSuccess()
                {
                }

                @Override
                public void onError(P2PException exception)
                {
                }

                @Override
                public void onUnauthorized()
                {
                }
              })
              ;
            }
          }
          ).start();
        }
        catch (P2PException e)
        {
          e.printStackTrace();
        }
      }

      @Override
      public void onItemError()
      {
        for (ClientProgressObserver observer : clientObservers)
        {
          observer.onRestoreStarted();
        }
      }

      @Override
      public void onBytesProgress(final String dataStatus)
      {

        // Byte progress is paced for both observers and the source, because it can fire far more
        // often than item events.
        if (!trip.isDue())
        {
          return;
        }
        for (ClientProgressObserver observer : clientObservers)
        {
          observer.onProgress(dataStatus);
        }
        try
        {
          final Status status = new Status("progress", restoreDetails.getCategories(), dataStatus, restoreDetails.getEstimatedRemainingMillis());
          new Thread(new Runnable()
          {
            @Override
            public void run()
            {
              client.sendStatus(status, 20000, new IMessageCallback()
              {

                @Override
                public void onSuccess()
                {
                }

                @Override
                public void onError(P2PException exception)
                {
                }

                @Override
                public void onUnauthorized()
                {
                }
              })
              ;
            }
          }
          ).start();
        }
        catch (P2PException e)
        {
          e.printStackTrace();
        }
      }

      @Override
      public void onComplete(RestoreResult result)
      {
        for (ClientProgressObserver observer : clientObservers)
        {
          observer.onStatus("restore.complete");
        }
        try
        {
          final Status status = new Status("progress", restoreDetails.getCategories(), "", restoreDetails.getEstimatedRemainingMillis());
          new Thread(new Runnable()
          {
            @Override
            public void run()
            {
              client.sendStatus(status, 20000, new IMessageCallback()
              {
                @Override
                public void onSuccess()
                {
                }

                @Override
                public void onError(P2PException exception)
                {
                }

                @Override
                public void onUnauthorized()
                {
                }
              })
              ;
            }
          }
          ).start();
        }
        catch (P2PException e)
        {
          e.printStackTrace();
        }
        // The restore end time, category counts and upload follow the same order here and in
        // onCancelled, so the uploaded record is complete in both cases.
        dataCollectionWrapper.getDataCollection().getTimings().setRestoreEnd(new Date());
        applyCategoryCounts(result);
        uploadDataCollection(result);
      }

      @Override
      public void onCancelled(RestoreResult result)
      {
        for (ClientProgressObserver observer : clientObservers)
        {
          observer.onStatus("restore.cancelled");
        }
        dataCollectionWrapper.getDataCollection().getTimings().setRestoreEnd(new Date());
        applyCategoryCounts(result);
        uploadDataCollection(result);
      }

      @Override
      public void onSuccess(String dataType)
      {
        // sms and mms are both reported as the messages category
        if ("mms".equals(dataType) || "sms".equals(dataType))
        {
          dataType = "messages.sync";
        }
        for (ClientProgressObserver observer : clientObservers)
        {
          observer.onProgress(dataType);
        }
      }

      @Override
      public void onDone()
      {

      }
    });
  }

  @Override
  public final void start(final String numberOfEventsIntent, final String numberOfSmsIntent, final long mmsCount)
  {
    boolean alreadyRunning;
    // Check and set happen under one lock, so two concurrent start calls launch only one restore
    // thread.
    synchronized (this)
    {
      alreadyRunning = isRestoreRunning();
      setRestoreRunning(true);
    }
    if (!alreadyRunning)
    {
      new Thread(new Runnable()
      {
        @Override
        public void run()
        {
          // The restore thread runs at maximum priority and stamps the start time before the
          // engine is configured.
          Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
          dataCollectionWrapper.getDataCollection().getTimings().setRestoreStart(new Date());
          setRestoreRunning(true);
          logger.debug(logTag, "Beginning restore to " + numberOfEventsIntent);
          // The category switches are copied into the engine right before it starts, so
          // setContactsEnabled and the other setters must be called before start.
          restoreEngine.setTransferContacts(restoreContacts);
          restoreEngine.setTransferCallLogs(restoreCallLogs);
          restoreEngine.setTransferMessages(restoreMessages);
          startRestore(1000, numberOfEventsIntent, numberOfSmsIntent, aggregatedContacts);
          // startRestore blocks this thread until the engine returns, and only then is the running
          // flag cleared so a new start is accepted.
          setRestoreRunning(false);
        }
      }).start();
    }
  }

  @Override
  public final void finish()
  {
    logger.debug(logTag, "Cancelling restore..");
    // Only flags the engine. Observers learn the outcome through onCancelled, and the cancellation
    // is logged in the data collection errors.
    restoreEngine.setCancelled(true);
    dataCollectionWrapper.getDataCollection().getErrors().add(205);
    logger.debug(logTag, "Restore cancelled");
  }

  @Override
  public final int getCount()
  {
    // Remaining messages equal total minus completed, so 100 total with 30 done gives 70.
    ItemCategory messages = restoreDetails.getCategory("messages.sync");
    return messages.getTotalFiles() - messages.getCompletedFiles();
  }

  @Override
  public final void pause()
  {
    logger.debug(logTag, "Resuming message restore..");
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        // Recomputes where the message restore stands and resumes it on a background thread. The
        // restore's own progress and the device's current SMS count decide the split.
        int messagesTotal = restoreDetails.getCategory("messages.sync").getTotalFiles();
        int messagesToRestore = getCount();
        logger.debug(logTag, "getMessagesToRestoreCount: " + messagesToRestore);
        int smsTotal = messagesUtil.getSmsCount();
        int messagesRemaining = messagesTotal - smsTotal;
        logger.debug(logTag, "smsCount: " + smsTotal + " - mmsCount: " + messagesRemaining);
        // Example with 100 total and 60 SMS gives 40 remaining. With 70 still to restore this goes
        // to the else branch with arguments 30, 0 and 100; with 30 to restore it passes -1, 10 and
        // 100.
        if (messagesToRestore <= messagesRemaining)
        {
          restoreEngine.resumeMessageRestore(-1, messagesRemaining - messagesToRestore, messagesTotal);
        }
        else
        {
          restoreEngine.resumeMessageRestore(smsTotal - (messagesToRestore - messagesRemaining), 0, messagesTotal);
        }
      }
    }).start();
    logger.debug(logTag, "Message restore resumed");
  }

  @Override
  public final void transferContent(int start, double multiplier, int loops)
  {
    // Five pings run, starting at 512 KiB and growing by 1.4 each time. Integer truncation gives
    // sizes 524288, 734003, 1027604, 1438645 and 2014103 bytes.
    start = 512 * 1024;
    multiplier = 1.4d;
    loops = 5;
    logger.debug(logTag, "testBandwidth(%d, %f, %d)", start, multiplier, loops);
    WireStatistic wireStatistic = new WireStatistic();
    for (int i = 0; i < loops; ++i)
    {
      logger.debug(logTag, "Pinging with %d bytes", start);
      wireStatistic.beginOperation();
      // Each ping downloads into a new timestamped file under the ping directory, which is deleted
      // as a whole after the loop.
      File downloadTarget = fileFactory.create(transferUtils.getPingDirectory().getAbsolutePath() + "/MobileContentDemo" + String.valueOf(System.currentTimeMillis()));
      String downloadPath = downloadTarget.getAbsolutePath();
      client.download(20000, start, downloadPath, new IRequestCallback()
      {
        @Override
        public void success()
        {
        }

        @Override
        public void error(P2PException exception)
        {
        }

        @Override
        public void unAuthorized()
        {
        }
      });

      if (downloadTarget.exists() && start == downloadTarget.length())
      {
      }
      wireStatistic.commitOperation(start);
      start *= multiplier;
    }
    // The measured rate is stored in restoreDetails, which also supplies the remaining-time
    // estimate sent in progress statuses.
    restoreDetails.setBandwidth(wireStatistic.getBytesPerSecond());
    deleteRecursively(fileFactory.create(transferUtils.getPingDirectory().getAbsolutePath()));
    logger.debug(logTag, "Bytes per second is %d", restoreDetails.getBandwidth());
  }

  @Override
  public final void setContactsEnabled(boolean active)
  {
    this.restoreContacts = active;
  }

  @Override
  public final void setCallLogsEnabled(boolean isWifiNetwork)
  {
    this.restoreCallLogs = isWifiNetwork;
  }

  @Override
  public final void setMessagesEnabled(boolean cancelled)
  {
    this.restoreMessages = cancelled;
  }

  final InstanceIdentity getInstanceIdentity()
  {
    // Created lazily once and then reused, so the client and server configurations report the same
    // identity and creation timestamp.
    if (instanceIdentity == null)
    {
      instanceIdentity = new InstanceIdentity(Os.android, "P2PAndroid", String.valueOf(System.currentTimeMillis()));
    }
    return instanceIdentity;
  }

  private IConfiguration createConfiguration()
  {
    // A fresh configuration object is made per call, but every one reads the shared identity and
    // the injected flags.
    return new IConfiguration()
    {
      @Override
      public IInstanceIdentity getIdentity()
      {
        return getInstanceIdentity();
      }

      @Override
      public String getVersion()
      {
        return "1.0";
      }

      @Override
      public HashMap<String, String> getExtraParams()
      {
        return null;
      }

      @Override
      public boolean useAuthentication()
      {
        // Authentication is always on, so the client and server exchange the PIN before content
        // flows.
        return true;
      }

      @Override
      public boolean usePinMd5()
      {
        return usePinMd5;
      }

      @Override
      public boolean encryptMedia()
      {
        return encryptMedia;
      }

      @Override
      public int getBufferSize()
      {
        // A buffer size of 128 KiB, which is 131072 bytes.
        return 128 * 1024;
      }
    };
  }

  private ILogging createLogger()
  {
    // Adapts the p2p library's logging to the app logger under a derived tag; library info
    // messages are written at debug level.
    final String tag = logTag + "_" + "Service";
    return new ILogging()
    {
      @Override
      public void debug(String message)
      {
        logger.debug(tag, message);
      }

      @Override
      public void info(String message)
      {
        logger.debug(tag, message);
      }

      @Override
      public void warn(String message)
      {
        logger.warn(tag, message);
      }

      @Override
      public void error(Exception e)
      {
        logger.error(tag, e.getMessage(), e);
      }

      @Override
      public void error(String message, Exception e)
      {
        logger.error(tag, message, e);
      }
    };
  }

  private synchronized void onServerStatusChanged(final Status.Statuses status)
  {
    // Only a started status can launch the watchdog, and not while one is running or when
    // timeoutSeconds is not positive.
    if (status != null && "started".equals(status.name()))
    {
      if (timeoutCheckerThread == null)
      {
        setTransferFinished(false);

        if (timeoutSeconds > 0)
        {
          logger.debug(logTag, "startTimeoutChecker - started");
          timeoutCheckerThread = new Thread(new Runnable()
          {
            @Override
            public void run()
            {
              while (!isTransferFinished())
              {
                try
                {
                  // Example with timeoutSeconds 30: each pass sleeps 30000 ms and then checks the
                  // server's last request time.
                  Thread.sleep(timeoutSeconds * 1000L);
                  if (!isTransferFinished())
                  {
                    long currentTime = System.currentTimeMillis();
                    logger.debug(logTag, "checking time of last request from client");
                    // A local copy guards against stop nulling the field between the check and the
                    // use; once the server is gone the watchdog ends.
                    Server activeServer = server;
                    if (activeServer == null)
                    {
                      break;
                    }
                    // More than timeoutSeconds since the last client request counts as lost. Each
                    // server observer is told once and the watchdog ends.
                    if (currentTime - activeServer.getLastRequestTime() > timeoutSeconds * 1000L)
                    {
                      logger.debug(logTag, "no request from client in " + timeoutSeconds + " secs - exiting source");
                      logger.debug(logTag, "notifyOnServerConnectionLost");
                      for (ServerProgressObserver observer : serverObservers)
                      {
                        observer.onConnectionLost();
                        timeoutCheckerThread = null;
                      }
                      break;
                    }
                  }
                  else
                  {
                    logger.debug(logTag, "Transfer finished exiting startTimeoutChecker");
                    break;
                  }
                }
                catch (InterruptedException e)
                {
                  break;
                }
              }
              // Cleared on every exit path so a later started status can launch a new watchdog.
              timeoutCheckerThread = null;
            }
          });
          timeoutCheckerThread.start();

        }
      }
    }
  }

  final synchronized boolean isTransferFinished()
  {
    return transferFinished;
  }

  private synchronized void setTransferFinished(final boolean value)
  {
    transferFinished = value;
  }

  final void dispatchServerStatus(Status status)
  {

    // The status sets both serverStatus and transferFinished before observers are notified. Only
    // cancelled and complete mark the transfer finished, which stops the watchdog; userFinished
    // does not.
    switch (status.getStatus())
    {
      case cancelled:
        setTransferFinished(true);
        serverStatus = Status.Statuses.cancelled;
        logger.debug(logTag, "notifyOnServerCancelled");
        for (ServerProgressObserver observer : serverObservers)
        {
          observer.onTransferCancelled();
        }
        return;
      case started:
        serverStatus = Status.Statuses.started;
        logger.debug(logTag, "notifyOnServerStarted");
        for (ServerProgressObserver observer : serverObservers)
        {
          observer.onTransferStarted();
        }
        return;
      case complete:
        setTransferFinished(true);
        serverStatus = Status.Statuses.none;
        logger.debug(logTag, "notifyOnServerComplete");
        for (ServerProgressObserver observer : serverObservers)
        {
          observer.onTransferDone();
        }
        return;
      case userFinished:
        serverStatus = Status.Statuses.none;
        logger.debug(logTag, "notifyOnServerUserFinished");
        for (ServerProgressObserver observer : serverObservers)
        {
          observer.onTransferFinished();
        }
        return;
      case progress:
        // Progress arriving before started, or after complete or userFinished, is dropped.
        if (serverStatus == Status.Statuses.started)
        {
          logger.debug(logTag, "notifyOnServerProgress");
          for (ServerProgressObserver observer : serverObservers)
          {
            observer.onStatusUpdate(status);
          }
        }
        return;
      default:
        return;
    }
  }

  final void sendResultBroadcast(String action, boolean result, boolean refresh, int serverId)
  {
    // Listeners read "result" for the outcome, "refresh_mct_client_adapter" for whether to refresh
    // the device list, and "mct_server_index" to match the request.
    Intent intent = new Intent(action);
    intent.putExtra("result", result);
    intent.putExtra("refresh_mct_client_adapter", refresh);
    intent.putExtra("mct_server_index", serverId);
    context.sendBroadcast(intent);
  }

  final void sendResultIntent(String action, boolean result)
  {
    Intent intent = new Intent(action);
    intent.putExtra("result", result);
    context.sendBroadcast(intent);
  }

  private boolean deleteRecursively(File fileOrDirectory)
  {
    if (fileOrDirectory.exists())
    {
      // Subdirectories are emptied by recursion before the final delete of this entry, because a
      // non-empty directory cannot be deleted.
      File[] files = fileOrDirectory.listFiles();
      if (files == null)
      {
        return true;
      }
      for (File file : files)
      {
        if (file.isDirectory())
        {
          deleteRecursively(file);
        }
        else
        {
          boolean deleted = file.delete();
          logger.debug(logTag, "Deleting ping file " + file.getAbsolutePath() + " - " + deleted);
        }
      }
    }
    // The return value reflects only this entry's delete; failures on children are logged but not
    // returned.
    return fileOrDirectory.delete();
  }

  final void uploadDataCollection(RestoreResult content)
  {
    // Runs after a restore completes or is cancelled, and only if setupDataCollection was called
    // earlier.
    if (dataCollectionEnabled)
    {
      logger.info(logTag, "Uploading data collection...");
      // Sends this device's live collection together with the source collection fetched in
      // connect, which may be null, plus the restore result.
      DataCollectorHandler dataCollectorHandler = new DataCollectorHandler(logger, dataCollectionUrl, dataCollectionUser, content,
          dataCollectionWrapper.getDataCollection(), sourceDataCollection, client, context, dataCollectionPassword, dataCollectionDevice, dataCollectionKey, downloadsFolder, 20000, exceptionHelper, fileFactory);
      dataCollectorHandler.sendDataCollection();
    }
    else
    {
      logger.info(logTag, "Data collection is disabled");
    }
  }

  @Override
  public final void setAggregatedContacts(boolean enabled)
  {
    logger.info(logTag, "Aggregated contacts is " + (enabled ? "On" : "Off"));
    aggregatedContacts = enabled;
  }

  @Override
  public final void setEncryptionKey(String encryptionKey)
  {
    // With encryption disabled at injection time the call is ignored and no key is stored.
    if (encryptionEnabled)
    {
      if (null != client)
      {
        client.setEncryptionKey(encryptionKey);
      }

      // The key goes to whichever of client and server exist now. The field keeps the last value
      // applied.
      if(null != this.server)
      {
          this.server.setEncryptionKey(encryptionKey);
      }
      this.encryptionKey = encryptionKey;
      logger.info(logTag, "Encryption key is set");
    }
  }

  private boolean retrieveSourceDataCollection(final int timeout)
  {
    boolean success = false;
    try
    {
      // Cleared first so the null check below reflects only this attempt.
      sourceDataCollection = null;
      logger.debug(logTag, "Retrieving source data collection");
      client.getDataCollection(timeout, new IGetDataCollectorCallback()
      {
        @Override
        public void onSuccess(DataCollection dataCollection)
        {
          sourceDataCollection = dataCollection;
          logger.debug(logTag, "Retrieving source data collection...success");
        }

        @Override
        public void onError(P2PException exception)
        {
          logger.error(logTag, "Retrieving source data collection...failed", exception);
        }

        @Override
        public void onUnauthorized()
        {
          logger.warn(logTag, "Retrieving source data collection...unauthorized");
        }
      });
    }
    catch (Exception e)
    {
      logger.error(logTag, "Retrieving source data collection...failed", e);
    }
    // Success means the callback delivered a collection by the time getDataCollection returned;
    // errors, unauthorized replies and exceptions all leave it null.
    success = sourceDataCollection != null;
    logger.debug(logTag, "Retrieving source data collection..." + (success ? "successful" : "failed"));
    return success;
  }

  @Override
  public final void setPin(String pin)
  {
    // the encryption key is the pin padded with zeros to 16 characters
    StringBuilder buffer = new StringBuilder(pin);
    // A four-digit PIN "0042" gets twelve zeros appended; a PIN of 16 or more characters is used
    // unchanged.
    while (buffer.length() < 16)
    {
      buffer.append("0");
    }
    setEncryptionKey(buffer.toString());
  }

  @Override
  public final int getTotal()
  {
    // Reads the tally that ContentExtractor received in loadContent, so it reflects what the last
    // load counted.
    return filesTally.getCount();
  }
}
