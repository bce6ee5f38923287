/*
 * Restores content received from a peer device over a p2p Client into local folders and the
 * device's contacts, call logs and messages. startRestore runs a fixed order: contacts (either an
 * aggregated stream or a vCard file), then the photo, video, music and document items listed by
 * DbHandler, then call logs, then SMS and MMS files that are imported only after the peer has been
 * told the restore is complete. Each network step retries up to three times and reports its
 * outcome through one-element arrays captured by anonymous callbacks. Progress goes to
 * RestoreDetails, per-category tallies to RestoreResult, and events to the Callback. A
 * synchronized cancel flag is checked between steps, and the RestoreCancelException it raises
 * unwinds to startRestore or resumeMessageRestore.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.ContactsContract;

import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.application.MctListener;
import com.bridato.syncdrive.android.model.nab.Util.DBMappingXmlParser;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.DbHandler;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.contacts.ContactOperations;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctContactsDebug;
import com.minonia.mct.sdk.contacts.aggregated.AggregatedContacts;
import com.minonia.mct.sdk.contacts.aggregated.IProgress;
import com.minonia.mct.sdk.content.extraction.Constants;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil;
import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil$IOProgress;
import com.minonia.mct.sdk.content.extraction.messages.Result;
import com.minonia.mct.sdk.io.ZipDownloader;
import com.minonia.p2p.Client;
import com.minonia.p2p.callbacks.IGetAggregatedContactsCallback;
import com.minonia.p2p.callbacks.IGetContactsCardsCallback;
import com.minonia.p2p.callbacks.IGetItemCallback;
import com.minonia.p2p.callbacks.IGetMessageAttachmentsCallback;
import com.minonia.p2p.callbacks.IGetMessagesCallback;
import com.minonia.p2p.callbacks.IRequestCallback;
import com.minonia.p2p.common.P2PAuthException;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.containers.datacollector.Content;
import com.minonia.p2p.utilities.WireStatistic;
import com.minonia.storage.factory.FileFactory;
import com.minonia.util.Log;

import ezvcard.VCard;
import ezvcard.io.text.VCardReader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * Fields such as client, callback, buffer, overrides and reportedBytes are rewritten for each run,
 * so one instance serves one restore at a time. Constants is implemented only to inherit its
 * constants.
 */
public class RestoreEngine implements Constants {
   static final String logTag = RestoreEngine.class.getSimpleName();
   /**
    * Bytes of the current item already added to restoreDetails as completed. It is reset to 0 for
    * each item, so streamItemToFile adds only the new delta, and a failed item can report how far
    * it got.
    */
   private long reportedBytes;
   /**
    * Maps a category to a folder name. parseOverrides rebuilds it on every startRestore, and
    * downloadCategories reads it for each item.
    */
   Map<String, String> overrides;
   private File restoreDir;
   /**
    * A 2 MiB chunk buffer, allocated anew for each run. Its length is also the threshold in
    * writeItem: items of at least this size are streamed chunk by chunk.
    */
   private byte[] buffer;
   /**
    * Measures throughput over beginOperation/commitOperation pairs. Its bytes-per-second figure is
    * copied into restoreDetails after every commit.
    */
   WireStatistic wireStatistic;
   /**
    * Guarded by the synchronized accessors so a cancel set from another thread is seen here.
    * setCancelled mirrors it into messagesUtil so imports stop too.
    */
   private boolean cancelled;
   Client client;
   RestoreEngine.Callback callback;
   /**
    * Set to 20000 in startRestore and passed to every Client request made by the download methods.
    */
   int timeoutMillis;
   private boolean transferContacts;
   private boolean transferCallLogs;
   private boolean transferMessages;
   /**
    * Cache-dir contacts.vcf written by the contacts download. It is set to null when that download
    * fails, which makes the restore step do nothing.
    */
   File contactsFile;
   /**
    * Display names of contacts already on the device. They are loaded only when the R.bool.a
    * resource is true, and cleared after restoreContactCards finishes.
    */
   private List<String> contactNames;
   /**
    * With lastProgressTime, this gates scheduleProgressPing to one ping per 15000 ms.
    */
   long progressIntervalMillis = 15000L;
   long lastProgressTime = 0L;
   /**
    * Created once with the engine and not reset by startRestore. It is handed to onComplete or
    * onCancelled.
    */
   RestoreResult result = new RestoreResult();
   /**
    * Zeroed before call logs are restored and written as that category's completed count.
    */
   private int callLogCount = 0;
   /**
    * Counts how often each file name has been placed in an override folder. It lives as long as
    * the engine, so the numbering carries on across categories and runs.
    */
   Map<String, Integer> fileNameCounts = new HashMap();
   private final DbHandler dbHandler;
   final Log log;
   Context context;
   private final MctMessagesUtil messagesUtil;
   /**
    * Holds the per-type message files ("call", "sms", "mms") and the MMS attachment directory.
    * Both the download steps and the import steps use it.
    */
   Result messagesResult;
   final MctListener mctListener;
   private DBMappingXmlParser dbMappingParser;
   private MctContactsDebug contactsDebug;
   RestoreDetails restoreDetails;
   final FileFactory fileFactory;
   /**
    * Connected in the constructor. Each fully written media item is passed to scanFile.
    */
   MediaScannerConnection mediaScanner;

   /**
    * The injected collaborators are stored, and the media scanner connection is opened right away
    * so later scanFile calls have a connection to use.
    */
   @Inject
   public RestoreEngine(DbHandler dbHandler, Log log, Context context, MctMessagesUtil messagesUtil, Result messagesResult, MctListener mctListener, DBMappingXmlParser dbMappingParser, MctContactsDebug contactsDebug, RestoreDetails restoreDetails, FileFactory fileFactory) {
      this.dbHandler = dbHandler;
      this.log = log;
      this.context = context;
      this.messagesUtil = messagesUtil;
      this.messagesResult = messagesResult;
      this.mctListener = mctListener;
      this.dbMappingParser = dbMappingParser;
      this.contactsDebug = contactsDebug;
      this.restoreDetails = restoreDetails;
      this.fileFactory = fileFactory;
      // Both scanner client callbacks are empty; scan results are never awaited or checked.
      this.mediaScanner = new MediaScannerConnection(this.context, new MediaScannerConnection.MediaScannerConnectionClient() {
         @Override
         public void onMediaScannerConnected() {
         }

         @Override
         public void onScanCompleted(String path, Uri uri) {
         }
      });
      this.mediaScanner.connect();
   }

   /**
    * These three flags are read only inside startRestore, so they take effect when set before it
    * is called. Each defaults to false.
    */
   public final void setTransferContacts(boolean transferContacts) {
      this.transferContacts = transferContacts;
   }

   public final void setTransferCallLogs(boolean transferCallLogs) {
      this.transferCallLogs = transferCallLogs;
   }

   public final void setTransferMessages(boolean transferMessages) {
      this.transferMessages = transferMessages;
   }

   // The csv holds category,folder pairs; files of such a category are written to that folder beside restoreDir.
   private void parseOverrides(String csv) {
      // The map is always replaced first, so a null or invalid csv leaves no overrides from an
      // earlier run. For example, "photos.sync,Pictures,music.sync,Music" gives two entries.
      this.overrides = new HashMap();
      if(csv != null) {
         String[] parts = csv.split(",");
         // An odd number of parts, such as "a,b,c", cannot form pairs. It is logged and ignored as
         // a whole.
         if(parts.length <= 0 || parts.length % 2 != 0) {
            this.log.warn(logTag, "extractOverrides csv is invalid : " + csv);
            return;
         }

         for(int index = 0; index < parts.length; index += 2) {
            // If a category appears twice, the later folder wins because put replaces the earlier
            // value.
            this.overrides.put(parts[index], parts[index + 1]);
         }
      }

   }

   /**
    * Runs the whole restore on the calling thread, returning only after every selected category
    * has been handled. It ends with onComplete, or with onCancelled if any step raised
    * RestoreCancelException. aggregatedContacts chooses between the two contacts paths.
    */
   public final void startRestore(Client client, String restorePath, String overridesCsv, int firstCount, int secondCount, boolean aggregatedContacts, RestoreEngine.Callback callback) {
      this.log.info(logTag, "Restoring content to" + restorePath);
      this.client = client;
      // Clears any cancel left from an earlier run, both here and in messagesUtil. Without this,
      // the first checkCancelled would abort at once.
      this.setCancelled(false);
      this.restoreDir = this.fileFactory.createFile(restorePath);
      this.timeoutMillis = 20000;
      this.buffer = new byte[2097152];
      this.callback = callback;
      // The statistic is seeded with the bandwidth restoreDetails already holds.
      this.wireStatistic = new WireStatistic(1000L, this.restoreDetails.getBandwidth());
      // The target directory is created up front. Per-item parent folders are still created later
      // in downloadCategories.
      if(!this.restoreDir.exists()) {
         this.restoreDir.mkdirs();
      }

      this.log.info(logTag, new StringBuilder("Contacts will ").append(this.transferContacts ? "be transferred" : " not be transferred").toString());
      this.log.info(logTag, new StringBuilder("CallLogs will ").append(this.transferCallLogs ? "be transferred" : " not be transferred").toString());
      this.log.info(logTag, new StringBuilder("Messages will ").append(this.transferMessages ? "be transferred" : " not be transferred").toString());
      this.parseOverrides(overridesCsv);
      // Tells the peer the restore has started. postGlobalStatus tries at most three times and
      // ignores failures, so a status that never gets through does not stop the restore.
      this.postGlobalStatus(client, 20000, "started", this.restoreDetails.getEstimatedRemainingMillis());

      try {
         if(this.transferContacts) {
            if(aggregatedContacts) {
               this.checkCancelled();
               this.callback.onCategoryStart("contacts.sync");
               // If every download attempt fails, contactsFile becomes null.
               // restoreAggregatedContacts then returns 0 and calls onFailure.
               this.downloadAggregatedContacts();
               if(this.contactsFile != null) {
                  this.contactsDebug.copyToExternalStorage(this.contactsFile.getAbsolutePath());
               }

               // The fixed 4194304 figure is added as completed bytes after the download, whether
               // or not it succeeded.
               this.restoreDetails.addCompletedBytes("contacts.sync", 4194304L);
               this.restoreDetails.getCategory("contacts.sync").getTotalFiles();
               int restoredCount = this.restoreAggregatedContacts();
               this.callback.onCategoryEnd("contacts.sync");
               // updateResultContent below then copies restoreDetails' figures into the same
               // content, completedFiles included.
               this.result.getOrCreateContent("contacts.sync").setCompletedFiles(restoredCount);
            } else {
               this.checkCancelled();
               this.callback.onCategoryStart("contacts.sync");
               // On failure contactsFile becomes null. restoreContactCards then returns 0 without
               // a further callback.
               this.downloadContacts();
               if(this.contactsFile != null) {
                  this.contactsDebug.copyToExternalStorage(this.contactsFile.getAbsolutePath());
               }

               this.restoreDetails.addCompletedBytes("contacts.sync", 4194304L);
               this.restoreDetails.getCategory("contacts.sync").getTotalFiles();
               int restoredCount = this.restoreContactCards();
               this.callback.onCategoryEnd("contacts.sync");
               this.result.getOrCreateContent("contacts.sync").setCompletedFiles(restoredCount);
            }

            this.updateResultContent("contacts.sync");
         }

         // Media categories are handled in this order. A category with no items in DbHandler gets
         // no start or end callbacks.
         this.downloadCategories(new String[]{"photos.sync", "videos.sync", "music.sync", "document.sync"});
         if(this.transferCallLogs) {
            this.callLogCount = 0;
            this.checkCancelled();
            this.callback.onCategoryStart("calllogs.sync");
            // The call log is first saved to messagesResult's "call" file. The import below runs
            // only if that file exists.
            this.downloadMessages("call");
            this.restoreDetails.addCompletedBytes("calllogs.sync", 4194304L);
            this.log.debug(logTag, "CallLogs Restoring messages...");
            if(this.messagesResult.getFileForType("call").exists()) {
               this.log.debug(logTag, "CallLogs Restoring messages...file written to " + this.messagesResult.getFileForType("call").getAbsolutePath());
               this.messagesUtil.importCalls(this.messagesResult, new MctMessagesUtil$IOProgress() {
                  @Override
                  public final void onError(Exception exception) {
                     if(exception instanceof MessageException) {
                        RestoreEngine.this.restoreDetails.recordFileResult("calllogs.sync", false, 0L, 4194304L);
                        RestoreEngine.this.callback.onItemError();
                     } else {
                        RestoreEngine.this.callback.onFailure();
                     }

                     RestoreEngine.this.result.recordFailure("calllogs.sync", 1, 0L, 204);
                  }

                  @Override
                  public final void onDone(int count) {
                     RestoreEngine.this.callback.onDone();
                  }

                  @Override
                  public final void onProgress(int current, int total) {
                     RestoreEngine.this.restoreDetails.recordFileResult("calllogs.sync", true, 0L, 4194304L);
                     RestoreEngine.this.callback.onSuccess("calllogs.sync");
                     RestoreEngine.this.scheduleProgressPing();
                  }

                  @Override
                  public final void onCancel() {
                  }
               });
            }

            this.checkCancelled();
            this.callback.onCategoryEnd("calllogs.sync");
            this.result.getOrCreateContent("calllogs.sync").setCompletedFiles(this.callLogCount);
            this.updateResultContent("calllogs.sync");
         }

         // Here SMS and MMS are only downloaded. Their import is deferred until after the peer has
         // been told the restore is complete.
         if(this.transferMessages) {
            this.checkCancelled();
            this.callback.onCategoryStart("messages.sync");
            this.downloadMessages("sms");
            this.downloadMessages("mms");
            this.restoreDetails.addCompletedBytes("messages.sync", 4194304L);
            this.updateResultContent("messages.sync");
         }

         this.checkCancelled();
         // Status "complete" and onRestoreFinished come before the SMS/MMS import, so the import
         // runs after the transfer has already been reported as finished.
         this.postGlobalStatus(client, 20000, "complete", 0L);
         this.callback.onRestoreFinished();
         if(this.transferMessages) {
            // The total is taken from restoreDetails and passed to messageProgress, which uses it
            // as the denominator in the progress notification.
            int totalFiles = this.restoreDetails.getCategory("messages.sync").getTotalFiles();
            this.log.debug(logTag, "SMS Restoring messages...");
            if(this.messagesResult.getFileForType("sms").exists()) {
               this.log.debug(logTag, "SMS Restoring messages...file written to " + this.messagesResult.getFileForType("sms").getAbsolutePath());
               // Imports only run for files that downloadMessages actually wrote.
               this.messagesUtil.importSms(this.messagesResult, this.messageProgress("sms", totalFiles));
            }

            this.checkCancelled();
            this.log.debug(logTag, "MMS Restoring messages...");
            if(this.messagesResult.getFileForType("mms").exists()) {
               this.log.debug(logTag, "MMS Restoring messages...file written to " + this.messagesResult.getFileForType("mms").getAbsolutePath());
               this.messagesUtil.importMms(this.messagesResult, this.messageProgress("mms", totalFiles));
            }

            this.checkCancelled();
            // The completed count is read after both imports, so it covers SMS and MMS together.
            int completedFiles = this.restoreDetails.getCategory("messages.sync").getCompletedFiles();
            this.mctListener.showDownloadProgressNotification(22340, completedFiles);
            this.callback.onCategoryEnd("messages.sync");
            this.result.getOrCreateContent("messages.sync").setCompletedFiles(completedFiles);
            this.updateResultContent("messages.sync");
         }

         this.callback.onComplete(this.result);
      } catch (RestoreCancelException e) {
         this.postGlobalStatus(client, 20000, "cancelled", 0L);
         this.callback.onCancelled(this.result);
         this.context.startService(new Intent("com.minonia.android.p2p.CHANGE_NETWORKS_ACTION").setPackage(this.context.getPackageName()));
      }
   }

   /**
    * Copies restoreDetails' counters for the category into its result content. Remaining bytes are
    * total minus completed; for example 10000 total and 4000 completed give 6000 remaining.
    */
   private void updateResultContent(String category) {
      long completedBytes = this.restoreDetails.getCategory(category).getCompletedBytes();
      long totalBytes = this.restoreDetails.getCategory(category).getTotalBytes();
      int totalFiles = this.restoreDetails.getCategory(category).getTotalFiles();
      int completedFiles = this.restoreDetails.getCategory(category).getCompletedFiles();
      int errorFiles = this.restoreDetails.getCategory(category).getErrorFiles();
      Content content = this.result.getOrCreateContent(category);
      content.setTotalFiles(totalFiles);
      content.setErrorFiles(errorFiles);
      content.setCompletedFiles(completedFiles);
      content.setCompletedBytes(completedBytes);
      content.setRemainingBytes(totalBytes - completedBytes);
   }

   /**
    * Continues SMS/MMS import from the given positions using the files an earlier startRestore
    * left in messagesResult. An smsResumeFrom of -1 skips SMS; MMS is always attempted. It sends
    * no peer status and does not call onComplete, only onCategoryEnd or onCancelled.
    */
   public final void resumeMessageRestore(int smsResumeFrom, int mmsResumeFrom, int totalFiles) {
      this.log.debug(logTag, "resumeMessageRestore - smsResumeFrom: " + smsResumeFrom + " - mmsResumeFrom: " + mmsResumeFrom);

      try {
         // Clears the cancel flag that stopped the earlier import, here and in messagesUtil, so
         // the resumed import can run.
         this.setCancelled(false);
         if(smsResumeFrom != -1) {
            this.log.debug(logTag, "SMS Resuming restoring messages...");
            if(this.messagesResult.getFileForType("sms").exists()) {
               this.log.debug(logTag, "SMS Resuming restoring messages...file written to " + this.messagesResult.getFileForType("sms").getAbsolutePath());
               this.messagesUtil.resumeSms(this.messagesResult, this.messageProgress("sms", totalFiles), smsResumeFrom);
            }

            this.checkCancelled();
         }

         this.log.debug(logTag, "MMS Resuming restoring messages...");
         if(this.messagesResult.getFileForType("mms").exists()) {
            this.log.debug(logTag, "MMS Resuming restoring messages...file written to " + this.messagesResult.getFileForType("mms").getAbsolutePath());
            this.messagesUtil.resumeMms(this.messagesResult, this.messageProgress("mms", totalFiles), mmsResumeFrom);
         }

         this.checkCancelled();
         // As in startRestore, the notification shows restoreDetails' completed count once both
         // imports have returned.
         int completedFiles = this.restoreDetails.getCategory("messages.sync").getCompletedFiles();
         this.mctListener.showDownloadProgressNotification(22340, completedFiles);
         this.callback.onCategoryEnd("messages.sync");
      } catch (RestoreCancelException e) {
         this.callback.onCancelled(this.result);
      }
   }

   /**
    * Up to three postStatus calls. The loop stops early only if success() has set posted[0] by the
    * time postStatus returns. Errors, unauthorized replies and thrown P2PExceptions all lead to
    * another try, and after the third the method returns without reporting anything.
    */
   private void postGlobalStatus(Client client, int timeout, String status, long estimatedMillis) {
      // An array, because the anonymous callback can only capture effectively final locals yet
      // must flip the flag.
      final boolean[] posted = new boolean[]{false};

      for(int attempt = 0; attempt < 3 && !posted[0]; ++attempt) {
         this.log.debug(logTag, "postGlobalStatus attempt #" + (attempt + 1) + " status " + status);

         try {
            client.postStatus(new Status(status, null, "", estimatedMillis), timeout, new IRequestCallback() {
               @Override
               public final void success() {
                  posted[0] = true;
               }

               @Override
               public final void error(P2PException exception) {
               }

               @Override
               public final void unAuthorized() {
               }
            });
         } catch (P2PException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Synchronized so a flag set from another thread is visible here.
    */
   private synchronized boolean isCancelled() {
      return this.cancelled;
   }

   /**
    * Called by whatever cancels the restore. Forwarding the value to messagesUtil lets imports
    * that are already running stop as well.
    */
   final synchronized void setCancelled(boolean cancelled) {
      this.cancelled = cancelled;
      this.messagesUtil.setCancelled(cancelled);
   }

   /**
    * Cancellation takes effect only at these checks, which sit between steps, attempts and chunks.
    * A request already in flight runs to completion first.
    */
   public final void checkCancelled() throws RestoreCancelException {
      if(this.isCancelled()) {
         this.log.debug(logTag, "Restore cancelled");
         throw new RestoreCancelException();
      }
   }

   /**
    * For each category, every listed item is resolved to a target file, checked to stay inside its
    * base folder, and downloaded in up to three attempts. Each item is then recorded as a success
    * or a failure, and onItemEnd always follows. A cancel deletes the partial file and propagates.
    */
   private void downloadCategories(String[] categories) throws RestoreCancelException {
      for(final String category : categories) {
         List<Item> items = this.dbHandler.getItems(category);
         if(items.size() > 0) {
            this.callback.onCategoryStart(category);
            for(final Item item : items) {
               this.checkCancelled();
               this.callback.onItemStart(category);
               // Each attempt's callbacks write into these arrays. failure starts as a plain
               // Exception so the RestoreCancelException checks are false until a callback or
               // catch sets something else. errorCode stays 0 until a failure sets it.
               final boolean[] downloaded = new boolean[]{false};
               final Exception[] failure = new Exception[]{new Exception()};
               final int[] errorCode = new int[]{0};
               final long itemSize = item.getSize();
               this.reportedBytes = 0L;
               // Default target: the item's relative path under restoreDir, keeping its folders.
               File target = this.fileFactory.createFile(this.restoreDir + "/" + item.getPath());
               File targetBase = this.restoreDir;
               // With an override, the item goes flat into a sibling folder of restoreDir named by
               // the override, keeping only its file name.
               if(this.overrides.containsKey(category)) {
                  StringBuilder pathBuilder = new StringBuilder().append(this.restoreDir.getParentFile()).append("/").append(this.overrides.get(category)).append("/");
                  targetBase = this.fileFactory.createFile(pathBuilder.toString());
                  String itemPath = item.getPath();
                  String name = new File(itemPath).getName();
                  // The first time a name is seen it is kept and recorded with count 0. For
                  // example, a second "IMG.jpg" becomes "IMG(1).jpg" and a third "IMG(2).jpg";
                  // "notes" with no extension becomes "notes(1)". Counts are keyed by the original
                  // name.
                  if(!this.fileNameCounts.containsKey(name)) {
                     this.fileNameCounts.put(name, Integer.valueOf(0));
                  } else {
                     // A name seen before gets a "(n)" suffix ahead of its extension.
                     String baseName = FilenameUtils.getBaseName(name);
                     String extension = FilenameUtils.getExtension(name);
                     int count = this.fileNameCounts.get(name).intValue() + 1;
                     StringBuilder nameBuilder = new StringBuilder(baseName);
                     nameBuilder.append("(");
                     nameBuilder.append(count);
                     nameBuilder.append(")");
                     if(extension != null && extension.length() > 0) {
                        nameBuilder.append(".");
                        nameBuilder.append(extension);
                     }

                     this.fileNameCounts.remove(name);
                     this.fileNameCounts.put(name, Integer.valueOf(count));
                     name = nameBuilder.toString();
                  }

                  target = this.fileFactory.createFile(pathBuilder.append(name).toString());
               }

               // An item whose resolved path leaves its base folder, such as "../x", is not
               // downloaded. It is recorded as a failure with code 203 and still gets onItemError
               // and onItemEnd.
               if(!isWithin(targetBase, target)) {
                  this.log.warn(logTag, "downloadFile skipping item outside restore folder " + item.getPath());
                  item.setErrorCode(203);
                  this.restoreDetails.addItem(category, item);
                  this.restoreDetails.recordFileResult(category, false, 0L, item.getSize());
                  this.callback.onItemError();
                  this.result.recordFailure(category, 1, itemSize, 203);
                  this.callback.onItemEnd(category);
                  continue;
               }

               final File targetFile = target;
               // Parent folders must exist before FileOutputStream can create the file.
               targetFile.getParentFile().mkdirs();

               for(int attempt = 0; attempt < 3 && !downloaded[0]; ++attempt) {
                  this.checkCancelled();
                  // If a file of exactly the expected length already exists at the default
                  // restoreDir path, the download is skipped and counted as a success with its
                  // full size.
                  File existing = this.fileFactory.createFile(this.restoreDir + "/" + item.getPath());
                  if(existing.exists() && existing.length() == item.getSize()) {
                     this.log.debug(logTag, "downloadFile already exists " + item.getPath());
                     this.restoreDetails.recordFileResult(category, true, item.getSize(), item.getSize());
                     downloaded[0] = true;
                     this.result.recordSuccess(category, itemSize);
                     break;
                  }

                  this.log.debug(logTag, "downloadFile attempt #" + (attempt + 1) + " downloadFile " + item.getPath());

                  try {
                     // The flags are read as soon as getItem returns, so an attempt's outcome
                     // counts only if its callback has run by then.
                     this.client.getItem(item, this.timeoutMillis, new IGetItemCallback() {
                        @Override
                        public final void success(InputStream stream) {
                           try {
                              // Only an exact byte count counts as downloaded. A short write sets
                              // code 203 and lets the loop try again.
                              if(RestoreEngine.this.writeItem(item, stream, category, targetFile) == item.getSize()) {
                                 RestoreEngine.this.mediaScanner.scanFile(targetFile.getAbsolutePath(), null);
                                 downloaded[0] = true;
                                 RestoreEngine.this.result.recordSuccess(category, itemSize);
                              } else {
                                 RestoreEngine.this.log.debug(RestoreEngine.logTag, "downloadFile success() - error fileSize mismatch");
                                 errorCode[0] = 203;
                                 failure[0] = new Exception("file only partially written " + item.getName());
                              }
                           } catch (IOException e) {
                              RestoreEngine.this.log.debug(RestoreEngine.logTag, "downloadFile success() - error: " + e.getMessage());
                              failure[0] = e;
                              errorCode[0] = 203;
                           } catch (RestoreCancelException e) {
                              failure[0] = e;
                           }
                        }

                        @Override
                        public final void error(P2PException exception) {
                           RestoreEngine.this.log.debug(RestoreEngine.logTag, "downloadFile error(): " + exception.getMessage());
                           failure[0] = exception;
                           // A timeout cause maps to 206; other P2P errors map to 203.
                           if(exception.getCause() instanceof SocketTimeoutException) {
                              errorCode[0] = 206;
                           } else if(failure[0] instanceof RestoreCancelException) {
                              errorCode[0] = 205;
                           } else {
                              errorCode[0] = 203;
                           }
                        }

                        @Override
                        public final void unAuthorized() {
                           // Code 207 is recorded, but the loop still retries up to the
                           // three-attempt limit.
                           RestoreEngine.this.log.debug(RestoreEngine.logTag, "downloadFile unAuthorized(): unAuthorized");
                           failure[0] = new P2PAuthException();
                           errorCode[0] = 207;
                        }
                     });
                  } catch (Exception e) {
                     this.log.debug(logTag, "downloadFile error: " + e.getMessage());
                     failure[0] = e;
                     errorCode[0] = 299;
                  }

                  // Cancellation records the item as failed with 205, deletes the partly written
                  // file, and rethrows so startRestore's handler runs.
                  if(failure[0] instanceof RestoreCancelException) {
                     this.result.recordFailure(category, 1, itemSize, 205);
                     if(targetFile.exists()) {
                        targetFile.delete();
                     }

                     throw new RestoreCancelException();
                  }
               }

               // After three failed attempts, the last attempt's error code is stored on the item,
               // and the item is added to restoreDetails. Bytes already reported while streaming
               // are passed as the partial amount, and the incomplete file is deleted.
               if(!downloaded[0]) {
                  this.log.debug(logTag, "setting file download error");
                  item.setErrorCode(errorCode[0]);
                  this.restoreDetails.addItem(category, item);
                  if(this.reportedBytes > 0L) {
                     this.restoreDetails.recordFileResult(category, false, this.reportedBytes, item.getSize());
                  } else {
                     this.restoreDetails.recordFileResult(category, false, 0L, item.getSize());
                  }

                  if(targetFile.exists()) {
                     targetFile.delete();
                  }

                  this.callback.onItemError();
                  this.result.recordFailure(category, 1, itemSize, errorCode[0]);
               }

               this.callback.onItemEnd(category);
            }

            this.callback.onCategoryEnd(category);
         }
      }

   }

   /**
    * Items at least as large as the buffer (2097152 bytes) are streamed with progress reports.
    * Smaller ones are copied in one call and counted only when complete. For example, a
    * 3000000-byte item is streamed and a 500000-byte item is copied whole. The caller compares the
    * returned count with the item size.
    */
   private long writeItem(Item item, InputStream input, String category, File file) throws RestoreCancelException, IOException {
      long written;
      if(item.getSize() >= (long)this.buffer.length) {
         written = this.streamItemToFile(file, item, input, category);
      } else {
         BufferedOutputStream output = null;
         BufferedInputStream bufferedInput = null;

         try {
            this.checkCancelled();
            this.wireStatistic.beginOperation();
            output = new BufferedOutputStream(new FileOutputStream(file), 16384);
            bufferedInput = new BufferedInputStream(input);
            // copyLarge reads until the stream ends, so there is no per-chunk cancel check for
            // small items.
            written = IOUtils.copyLarge(bufferedInput, output);
            this.wireStatistic.commitOperation(written);
            this.restoreDetails.setBandwidth(this.wireStatistic.getBytesPerSecond());
            if(written == item.getSize()) {
               // Here the full size is added as completed bytes at once, because the small path
               // reports no progress while copying.
               this.restoreDetails.recordFileResult(category, true, item.getSize(), item.getSize());
            }
         } finally {
            // The input stream from the peer is closed here as well.
            closeStreams(bufferedInput, output);
         }
      }

      return written;
   }

   // Large items are copied through the shared buffer so progress can be reported while they arrive.
   private long streamItemToFile(File file, Item item, InputStream input, String category) throws RestoreCancelException, IOException {
      BufferedOutputStream output = null;
      long written;

      try {
         output = new BufferedOutputStream(new FileOutputStream(file), 16384);
         written = 0L;
         int read;
         // Reads until read returns 0 or -1. Cancellation is checked before each read and again
         // before each write, so a cancel stops the copy within one chunk.
         do {
            this.checkCancelled();
            this.wireStatistic.beginOperation();
            read = input.read(this.buffer);
            if(read > 0) {
               this.checkCancelled();
               output.write(this.buffer, 0, read);
               this.wireStatistic.commitOperation((long)read);
               this.restoreDetails.setBandwidth(this.wireStatistic.getBytesPerSecond());
               written += (long)read;
               // Adds only bytes not yet reported. With 2 MiB chunks, the first adds 2 MiB and the
               // second another 2 MiB. Because reportedBytes survives retries of the same item, a
               // retry after reaching 3 MiB adds nothing until its own count passes 3 MiB.
               if(this.reportedBytes < written) {
                  this.restoreDetails.addCompletedBytes(category, written - this.reportedBytes);
                  this.reportedBytes = written;
               }

               this.callback.onBytesProgress(category);
            } else {
               // A zero commit closes the operation begun before the final read.
               this.wireStatistic.commitOperation(0L);
            }
         } while(read > 0);

         if(written == item.getSize()) {
            // 0 completed bytes are added here, since every chunk was already added during the
            // loop.
            this.restoreDetails.recordFileResult(category, true, 0L, item.getSize());
         }
      } finally {
         closeStreams(input, output);
      }

      return written;
   }

   /**
    * Canonical paths resolve ".." and symbolic links before comparing. Appending a separator keeps
    * "/a/restore2" from matching the base "/a/restore". If a path cannot be resolved, the result
    * is false, which rejects the item.
    */
   private static boolean isWithin(File base, File file) {
      try {
         String basePath = base.getCanonicalPath();
         String filePath = file.getCanonicalPath();
         String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
         return filePath.startsWith(prefix);
      } catch (IOException e) {
         return false;
      }
   }

   /**
    * Flushes before closing so buffered bytes reach the file. Each step has its own try so one
    * failure does not skip the others; errors are only printed.
    */
   private static void closeStreams(InputStream input, BufferedOutputStream output) {
      if(output != null) {
         try {
            output.flush();
         } catch (IOException e) {
            e.printStackTrace();
         }

         try {
            output.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      if(input != null) {
         try {
            input.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Up to three attempts to save the aggregated contacts stream to the cache file. The path is
    * re-created on each attempt because a failed write sets contactsFile to null. noContent, error
    * and unAuthorized count as failures and are retried. If all attempts fail, contactsFile stays
    * null and onFailure is called.
    */
   private void downloadAggregatedContacts() throws RestoreCancelException {
      this.log.debug(logTag, "downloadAggregatedContacts");
      final boolean[] downloaded = new boolean[]{false};
      final Exception[] failure = new Exception[]{new Exception()};

      for(int attempt = 0; attempt < 3 && !downloaded[0]; ++attempt) {
         this.checkCancelled();

         try {
            this.contactsFile = this.fileFactory.createFile(this.context.getCacheDir().getAbsolutePath() + "/contacts.vcf");
            this.client.getAggregatedContacts(this.timeoutMillis, new IGetAggregatedContactsCallback() {
               @Override
               public final void success(InputStream stream) {
                  BufferedOutputStream output = null;
                  RestoreEngine.this.wireStatistic.beginOperation();
                  BufferedInputStream bufferedInput = null;

                  try {
                     RestoreEngine.this.checkCancelled();
                     // FileOutputStream truncates the file, so a retry overwrites any partial
                     // earlier attempt.
                     output = new BufferedOutputStream(new FileOutputStream(RestoreEngine.this.contactsFile));
                     bufferedInput = new BufferedInputStream(stream);
                     long copied = IOUtils.copyLarge(bufferedInput, output);
                     downloaded[0] = true;
                     RestoreEngine.this.wireStatistic.commitOperation(copied);
                     RestoreEngine.this.restoreDetails.setBandwidth(RestoreEngine.this.wireStatistic.getBytesPerSecond());
                  } catch (RestoreCancelException e) {
                     failure[0] = e;
                  } catch (Exception e) {
                     RestoreEngine.this.contactsFile = null;
                     RestoreEngine.this.log.debug(RestoreEngine.logTag, "downloadContacts success() - error: " + e.getMessage());
                     failure[0] = e;
                  } finally {
                     closeStreams(bufferedInput, output);
                  }
               }

               @Override
               public final void error(P2PException exception) {
                  RestoreEngine.this.log.debug(RestoreEngine.logTag, "downloadAggregatedContacts error(): " + exception.getMessage());
                  failure[0] = exception;
               }

               @Override
               public final void unAuthorized() {
                  RestoreEngine.this.log.debug(RestoreEngine.logTag, "downloadAggregatedContacts unAuthorized()");
                  failure[0] = new Exception("unAuthorized");
               }

               @Override
               public final void noContent() {
                  RestoreEngine.this.log.debug(RestoreEngine.logTag, "downloadAggregatedContacts noContent()");
                  failure[0] = new Exception("noContent");
               }
            });
         } catch (Exception e) {
            e.printStackTrace();
         }

         // Only a cancel stops the retries early; every other failure leaves the loop to try
         // again.
         if(failure[0] instanceof RestoreCancelException) {
            throw new RestoreCancelException();
         }
      }

      if(!downloaded[0]) {
         this.contactsFile = null;
         this.callback.onFailure();
      }

   }

   /**
    * Feeds the cached file to AggregatedContacts.restore. A retry happens only if restore throws.
    * The returned count is the last current value reported by onProgress, and 0 if none came.
    * Whatever the outcome, the contacts-restored preference is set in finally.
    */
   private int restoreAggregatedContacts() throws RestoreCancelException {
      final int[] restoredCount = new int[]{0};
      this.log.debug(logTag, "restoreAggregatedContacts");
      boolean[] restored = new boolean[]{false};
      Exception[] failure = new Exception[]{new Exception()};
      if(this.contactsFile != null) {
         for(int attempt = 0; attempt < 3 && !restored[0]; ++attempt) {
            this.checkCancelled();
            FileInputStream input = null;

            try {
               input = new FileInputStream(this.contactsFile);
               new AggregatedContacts(this.context).restore(input, new IProgress() {
                  @Override
                  public final void onStart() {
                     RestoreEngine.this.callback.onSuccess("contacts.sync");
                     RestoreEngine.this.scheduleProgressPing();
                  }

                  @Override
                  public final void onProgress(int current, int total) {
                     // current replaces the count rather than adding to it, so the final value is
                     // whatever the last progress event said.
                     restoredCount[0] = current;
                     RestoreEngine.this.restoreDetails.recordFileResult("contacts.sync", true, 0L, 4194304L);
                     RestoreEngine.this.scheduleProgressPing();
                  }

                  @Override
                  public final void onEnd() {
                  }
               });
               // restore returning normally ends the retries.
               restored[0] = true;
            } catch (Exception e) {
               this.log.debug(logTag, "restoreAggregatedContacts success() - error: " + e.getMessage());
               failure[0] = e;
            } finally {
               IOUtils.closeQuietly(input);
               this.markContactsRestored();
            }

            if(failure[0] instanceof RestoreCancelException) {
               throw new RestoreCancelException();
            }
         }
      }

      // onFailure is called when every attempt threw, and also when there was no file to read.
      if(!restored[0]) {
         this.callback.onFailure();
      }

      return restoredCount[0];
   }

   /**
    * Same attempt, retry and null-on-failure rules as downloadAggregatedContacts, but it fetches
    * contact cards and its callback has no noContent case.
    */
   private void downloadContacts() throws RestoreCancelException {
      this.log.debug(logTag, "downloadContacts");
      final boolean[] downloaded = new boolean[]{false};
      final Exception[] failure = new Exception[]{new Exception()};

      for(int attempt = 0; attempt < 3 && !downloaded[0]; ++attempt) {
         this.checkCancelled();

         try {
            this.contactsFile = this.fileFactory.createFile(this.context.getCacheDir().getAbsolutePath() + "/contacts.vcf");
            this.client.getContactsCards(this.timeoutMillis, new IGetContactsCardsCallback() {
               @Override
               public final void success(InputStream stream) {
                  BufferedOutputStream output = null;
                  RestoreEngine.this.wireStatistic.beginOperation();
                  BufferedInputStream bufferedInput = null;

                  try {
                     RestoreEngine.this.checkCancelled();
                     output = new BufferedOutputStream(new FileOutputStream(RestoreEngine.this.contactsFile));
                     bufferedInput = new BufferedInputStream(stream);
                     long copied = IOUtils.copyLarge(bufferedInput, output);
                     downloaded[0] = true;
                     RestoreEngine.this.wireStatistic.commitOperation(copied);
                     RestoreEngine.this.restoreDetails.setBandwidth(RestoreEngine.this.wireStatistic.getBytesPerSecond());
                  } catch (RestoreCancelException e) {
                     failure[0] = e;
                  } catch (Exception e) {
                     RestoreEngine.this.contactsFile = null;
                     RestoreEngine.this.log.debug(RestoreEngine.logTag, "downloadContacts success() - error: " + e.getMessage());
                     failure[0] = e;
                  } finally {
                     closeStreams(bufferedInput, output);
                  }
               }

               @Override
               public final void error(P2PException exception) {
                  RestoreEngine.this.log.debug(RestoreEngine.logTag, "downloadContacts error(): " + exception.getMessage());
                  failure[0] = exception;
               }

               @Override
               public final void unAuthorized() {
                  RestoreEngine.this.log.debug(RestoreEngine.logTag, "downloadContacts unAuthorized()");
                  failure[0] = new Exception("unAuthorized");
               }
            });
         } catch (Exception e) {
            e.printStackTrace();
         }

         if(failure[0] instanceof RestoreCancelException) {
            throw new RestoreCancelException();
         }
      }

      if(!downloaded[0]) {
         this.contactsFile = null;
         this.callback.onFailure();
      }

   }

   /**
    * Reads vCards one at a time and hands each to ContactOperations. There is no retry. The count
    * rises before each restoreContact call, so it counts cards attempted, not cards that
    * succeeded. An IOException ends reading but keeps the count. finally closes the reader and
    * ContactOperations, sets the restored preference, and clears the name list.
    */
   private int restoreContactCards() throws RestoreCancelException {
      int[] restoredCount = new int[]{0};
      if(this.contactsFile != null) {
         ContactOperations operations = null;
         VCardReader reader = null;

         try {
            FileReader fileReader = new FileReader(this.contactsFile);
            reader = new VCardReader(fileReader);
            operations = new ContactOperations(this.context, this.log, this.dbMappingParser);
            // When the boolean resource R.bool.a is true, existing contact names are passed to
            // ContactOperations before any card is restored.
            if(this.context.getResources().getBoolean(R.bool.a)) {
               this.contactNames = this.readContactNames();
               operations.setExistingNames(this.contactNames);
            }

            try {
               while(true) {
                  VCard card = reader.readNext();
                  // readNext returns null at the end of the file, which ends the loop.
                  if(card == null) {
                     break;
                  }

                  // A cancel between cards leaves this method after finally has closed everything,
                  // and propagates to startRestore.
                  this.checkCancelled();
                  ++restoredCount[0];
                  operations.restoreContact(card, new ContactOperations.ContactsRestoreCallback() {
                     @Override
                     public final void onError() {
                        RestoreEngine.this.result.recordFailure("contacts.sync", 1, 0L, 204);
                        RestoreEngine.this.restoreDetails.recordFileResult("contacts.sync", false, 0L, 4194304L);
                        RestoreEngine.this.callback.onItemError();
                     }

                     @Override
                     public final void onRestored() {
                        RestoreEngine.this.callback.onSuccess("contacts.sync");
                        RestoreEngine.this.scheduleProgressPing();
                     }

                     @Override
                     public final void onProgress() {
                        RestoreEngine.this.restoreDetails.recordFileResult("contacts.sync", true, 0L, 4194304L);
                        RestoreEngine.this.scheduleProgressPing();
                     }
                  });
               }
            } catch (IOException e) {
               e.printStackTrace();
            }
         } catch (FileNotFoundException e) {
            this.log.debug(logTag, "Contacts VCard is not found", new Object[]{e});
         } finally {
            IOUtils.closeQuietly(reader);
            this.markContactsRestored();
            if(operations != null) {
               operations.close();
            }

            if(this.contactNames != null) {
               this.contactNames.clear();
            }
         }
      }

      return restoredCount[0];
   }

   /**
    * Downloads one message export ("call", "sms" or "mms") into messagesResult's file for that
    * type, with up to three attempts. For "mms" an attempt succeeds only once the attachments are
    * also saved, so one MMS attempt can run up to three attachment attempts. onFailure is called
    * if no attempt succeeds.
    */
   private void downloadMessages(final String type) throws RestoreCancelException {
      this.log.debug(logTag, "download messages...get file - " + type);
      final boolean[] downloaded = new boolean[]{false};
      final Exception[] failure = new Exception[]{new Exception()};

      for(int attempt = 0; attempt < 3 && !downloaded[0]; ++attempt) {
         this.checkCancelled();
         this.log.debug(logTag, "downloadMessages attempt #" + (attempt + 1));
         this.client.getMessages(this.timeoutMillis, type, new IGetMessagesCallback() {
            @Override
            public final void success(InputStream stream) {
               FileOutputStream output = null;

               try {
                  RestoreEngine.this.checkCancelled();
                  RestoreEngine.this.log.debug(RestoreEngine.logTag, "download messages...file received");
                  output = new FileOutputStream(RestoreEngine.this.messagesResult.getFileForType(type));
                  // The file is truncated and rewritten on each attempt.
                  IOUtils.copy(stream, output);
                  // MMS additionally need their attachments before they count as downloaded.
                  downloaded[0] = !"mms".equals(type) || RestoreEngine.this.downloadMmsAttachments();
               } catch (RestoreCancelException e) {
                  failure[0] = e;
               } catch (Exception e) {
                  RestoreEngine.this.log.debug(RestoreEngine.logTag, "downloadMessages success() - error: " + e.getMessage());
                  failure[0] = e;
               } finally {
                  if(output != null) {
                     try {
                        output.flush();
                        output.close();
                     } catch (IOException e) {
                        e.printStackTrace();
                     }
                  }

                  if(stream != null) {
                     try {
                        stream.close();
                     } catch (IOException e) {
                        e.printStackTrace();
                     }
                  }
               }
            }

            @Override
            public final void rangeNotAccessible() {
               RestoreEngine.this.log.debug(RestoreEngine.logTag, "downloadMessages rangeNotAccessible()");
               failure[0] = new Exception("range not accessible");
            }

            @Override
            public final void error(P2PException exception) {
               RestoreEngine.this.log.debug(RestoreEngine.logTag, "downloadMessages error(): " + exception.getMessage());
               failure[0] = exception;
            }

            @Override
            public final void unAuthorized() {
               RestoreEngine.this.log.debug(RestoreEngine.logTag, "downloadMessages unAuthorized()");
               failure[0] = new Exception("unAuthorized");
            }
         });
         // A cancel from inside success, including one raised while fetching attachments, is
         // rethrown here.
         if(failure[0] instanceof RestoreCancelException) {
            throw new RestoreCancelException();
         }
      }

      if(!downloaded[0]) {
         this.callback.onFailure();
      }

   }

   /**
    * Builds the import listener shared by SMS and MMS imports. All counts go to messages.sync,
    * while onSuccess receives the message type. onCancel shows how many are left; for example 500
    * total and 320 completed give 180.
    */
   private MctMessagesUtil$IOProgress messageProgress(final String type, final int totalFiles) {
      return new MctMessagesUtil$IOProgress() {
         @Override
         public final void onError(Exception exception) {
            // As for call logs, a MessageException counts as one failed message. Any other error
            // is a whole-step failure. Either way, one 204 failure is recorded.
            if(exception instanceof MessageException) {
               RestoreEngine.this.restoreDetails.recordFileResult("messages.sync", false, 0L, 4194304L);
               RestoreEngine.this.callback.onItemError();
            } else {
               RestoreEngine.this.callback.onFailure();
            }

            RestoreEngine.this.result.recordFailure("messages.sync", 1, 0L, 204);
         }

         @Override
         public final void onDone(int count) {
            RestoreEngine.this.callback.onDone();
         }

         @Override
         public final void onProgress(int current, int total) {
            RestoreEngine.this.restoreDetails.recordFileResult("messages.sync", true, 0L, 4194304L);
            ItemCategory category = RestoreEngine.this.restoreDetails.getCategory("messages.sync");
            // The notification uses restoreDetails' running completed count against the total
            // passed in.
            RestoreEngine.this.mctListener.showUploadProgressNotification(22340, category.getCompletedFiles(), totalFiles);
            RestoreEngine.this.callback.onSuccess(type);
         }

         @Override
         public final void onCancel() {
            ItemCategory category = RestoreEngine.this.restoreDetails.getCategory("messages.sync");
            RestoreEngine.this.mctListener.showResumeNotification(22340, category.getTotalFiles() - category.getCompletedFiles());
         }
      };
   }

   /**
    * Persists a flag in the private "mct_prefs" file. commit writes it synchronously before
    * returning.
    */
   private void markContactsRestored() {
      SharedPreferences.Editor editor = this.context.getSharedPreferences("mct_prefs", Context.MODE_PRIVATE).edit();
      editor.putBoolean("contacts_already_restored", true);
      editor.commit();
   }

   /**
    * Queries every contact and collects the display_name column. The list is empty when the query
    * returns no cursor or no rows, and the cursor is closed afterwards.
    */
   private List<String> readContactNames() {
      Cursor cursor = null;
      List<String> names = new ArrayList<String>();
      Uri uri = ContactsContract.Contacts.CONTENT_URI;
      if(uri != null) {
         cursor = this.context.getContentResolver().query(uri, null, null, null, null);
      }

      int count = 0;
      if(cursor != null) {
         count = cursor.getCount();
      }

      if(count > 0 && cursor != null) {
         while(cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex("display_name")));
         }
      }

      if(cursor != null) {
         cursor.close();
      }

      return names;
   }

   /**
    * Any exception from exists or delete is swallowed, so callers never fail here.
    */
   static void deleteQuietly(File file) {
      try {
         if(file.exists()) {
            file.delete();
         }
      } catch (Exception e) {
      }

   }

   /**
    * Fetches the MMS attachment archive and saves it as attachments.zip in the cache
    * mms_attachments folder using ZipDownloader. noContent counts as success, since there may be
    * no attachments. Up to three attempts. The returned flag decides whether the MMS download
    * attempt that called this method succeeds.
    */
   private boolean downloadMmsAttachments() throws RestoreCancelException {
      this.log.debug(logTag, "MMS download attachments...");
      final boolean[] downloaded = new boolean[]{false};
      final Exception[] failure = new Exception[]{new Exception()};

      for(int attempt = 0; attempt < 3 && !downloaded[0]; ++attempt) {
         this.checkCancelled();
         this.log.debug(logTag, "downloadAttachments attempt #" + (attempt + 1));
         this.client.getMessageAttachments(this.timeoutMillis, new IGetMessageAttachmentsCallback() {
            @Override
            public final void success(InputStream stream) {
               try {
                  RestoreEngine.this.checkCancelled();
                  RestoreEngine.this.log.debug(RestoreEngine.logTag, "MMS downloading attachments received stream");
                  // The directory is stored on messagesResult so the later MMS import can find the
                  // attachments.
                  RestoreEngine.this.messagesResult.setAttachmentDir(new File(RestoreEngine.this.context.getCacheDir() + "//mms_attachments"));
                  if(!RestoreEngine.this.messagesResult.getAttachmentDir().exists()) {
                     RestoreEngine.this.messagesResult.getAttachmentDir().mkdirs();
                  }

                  File zipFile = RestoreEngine.this.fileFactory.createFile(RestoreEngine.this.messagesResult.getAttachmentDir().getAbsolutePath() + "//attachments.zip");
                  new ZipDownloader().download(stream, zipFile);
                  downloaded[0] = true;
               } catch (RestoreCancelException e) {
                  failure[0] = e;
               } catch (Exception e) {
                  RestoreEngine.this.log.debug(RestoreEngine.logTag, "downloadAttachments success() - error: " + e.getMessage());
                  failure[0] = e;
               } finally {
                  if(stream != null) {
                     try {
                        stream.close();
                     } catch (IOException e) {
                        e.printStackTrace();
                     }
                  }
               }
            }

            @Override
            public final void noContent() {
               RestoreEngine.this.log.debug(RestoreEngine.logTag, "downloadAttachments noContent()");
               downloaded[0] = true;
            }

            @Override
            public final void error(P2PException exception) {
               RestoreEngine.this.log.debug(RestoreEngine.logTag, "downloadAttachments error(): " + exception.getMessage());
               failure[0] = exception;
            }

            @Override
            public final void unAuthorized() {
               RestoreEngine.this.log.debug(RestoreEngine.logTag, "downloadAttachments unAuthorized()");
               failure[0] = new Exception("unAuthorized");
            }
         });
         if(failure[0] instanceof RestoreCancelException) {
            throw new RestoreCancelException();
         }
      }

      if(!downloaded[0]) {
         this.callback.onFailure();
      }

      return downloaded[0];
   }

   // Sends a small file to the peer at most once per progressIntervalMillis.
   private void scheduleProgressPing() {
      long now = System.currentTimeMillis();
      // lastProgressTime starts at 0, so the first call always passes; later calls pass only 15000
      // ms after the last ping. The time is updated before the thread starts, so calls in between
      // return at once.
      if(now >= this.lastProgressTime + this.progressIntervalMillis) {
         this.lastProgressTime = now;
         new Thread(new Runnable() {
            @Override
            public void run() {
               // The cache file is deleted before and after sendPing, so every ping starts without
               // a leftover file. All ping outcomes are ignored.
               File pingFile = RestoreEngine.this.fileFactory.createFile(RestoreEngine.this.context.getCacheDir() + "/pingedfile.dat");
               RestoreEngine.deleteQuietly(pingFile);
               RestoreEngine.this.client.sendPing(2000, 32, pingFile.getAbsolutePath(), new IRequestCallback() {
                  @Override
                  public final void success() {
                  }

                  @Override
                  public final void error(P2PException exception) {
                  }

                  @Override
                  public final void unAuthorized() {
                  }
               });
               RestoreEngine.deleteQuietly(pingFile);
            }
         }).start();
      }

   }

   /**
    * Events the engine reports. onCategoryStart/End bracket each category, and onItemStart/End
    * bracket each media item. onItemError marks a single failed item, while onFailure marks a
    * whole failed step. onSuccess reports each restored contact, call or message. onBytesProgress
    * fires per streamed chunk, and onDone when an import finishes. onRestoreFinished fires before
    * the message import, and the run ends with onComplete or onCancelled.
    */
   public interface Callback {
      void onBytesProgress(String category);

      void onCancelled(RestoreResult result);

      void onCategoryEnd(String category);

      void onCategoryStart(String category);

      void onComplete(RestoreResult result);

      void onDone();

      void onFailure();

      void onItemEnd(String category);

      void onItemError();

      void onItemStart(String category);

      void onRestoreFinished();

      void onSuccess(String category);
   }
}
