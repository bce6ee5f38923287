/*
 * Completes a transfer's statistics record and sends it out. sendDataCollection copies per-content
 * counts and error counts from the shared RestoreResult into the target DataCollection, fetches
 * the source device's collection through the Client when none was supplied, then calls
 * prepareForUpload. That step repairs the transfer start and end dates, merges source and target
 * under one fresh transfer ID, renames sync categories and uploads through either DCHelper or
 * sendToCountly, depending on uploadTarget. Afterwards the merged collection is released and the
 * RestoreResult cleared, so the counts it holds are reported once.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.application.UncaughtExceptionHelper;
import com.minonia.dc.DCHelper;
import com.minonia.p2p.Client;
import com.minonia.p2p.callbacks.IGetDataCollectorCallback;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.datacollector.Application;
import com.minonia.p2p.containers.datacollector.Content;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.containers.datacollector.Device;
import com.minonia.p2p.containers.datacollector.MergedCollection;
import com.minonia.p2p.helpers.Utils;
import com.minonia.storage.factory.FileFactory;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DataCollectorHandler {

    protected final String sourceId;

    static final String logTag = DataCollectorHandler.class.getSimpleName();

    final UncaughtExceptionHelper uncaughtExceptionHelper;

    final Context context;

    final Log log;

    final String dumpDirName;

    final RestoreResult restoreResult;

    final FileFactory fileFactory;

    /**
     * Passed to client.getDataCollection as the time to wait for the source's collection.
     */
    final int timeoutMs;

    final Client client;

    /**
     * The source device's collection. It may be null at construction and is then set by the fetch
     * callback or replaced by an empty DataCollection in prepareForUpload, which is why it is not
     * final.
     */
    DataCollection source;

    final DataCollection dataCollection;

    /**
     * Either "appKey,serverUrl", which sends events through sendToCountly, or anything else,
     * including null, which uploads through DCHelper; see prepareForUpload.
     */
    final String uploadTarget;

    private final String dcUsername;

    private final String dcPassword;

    private final String dcAppKey;

    public DataCollectorHandler(final Log log, final String uploadTarget, final String sourceId,
            final RestoreResult restoreResult,
            final DataCollection dataCollection, final DataCollection source, final Client client,
            final Context context, final String dcUsername, final String dcPassword, final String dcAppKey,
            final String dumpDirName, final int timeoutMs, final UncaughtExceptionHelper uncaughtExceptionHelper,
            final FileFactory fileFactory) {
        this.log = log;
        this.uploadTarget = uploadTarget;
        this.sourceId = sourceId;
        this.restoreResult = restoreResult;
        this.dataCollection = dataCollection;
        this.source = source;
        this.client = client;
        this.context = context;
        this.dcUsername = dcUsername;
        this.dcPassword = dcPassword;
        this.dcAppKey = dcAppKey;
        this.timeoutMs = timeoutMs;
        this.dumpDirName = dumpDirName;
        this.uncaughtExceptionHelper = uncaughtExceptionHelper;
        this.fileFactory = fileFactory;

        log.d(logTag, "DataCollectorHandler initialised");
    }

    public final void sendDataCollection() {
        // This is checked before restoreResult's error counts are merged below. Only a code 1003
        // already present in this collection marks a crash report, and the crash helper is
        // notified after the upload.
        boolean isReportingCrash = dataCollection.getErrors().getErrorCounts().containsKey(1003);

        Content packageContentRr;
        // Only contents already listed in the collection are updated; names found only in
        // restoreResult are ignored. Counts and bytes are overwritten with absolute values rather
        // than added, so a stored -5 becomes 5.
        for (Content content : dataCollection.getContents().getContentList()) {
            if (restoreResult.getContents().containsKey(content.getName())) {
                packageContentRr = restoreResult.getContents().get(content.getName());
                content.setSuccessCount(Math.abs(packageContentRr.getSuccessCount()));
                content.setFailureCount(Math.abs(packageContentRr.getFailureCount()));
                content.setSuccessBytes(Math.abs(packageContentRr.getSuccessBytes()));
                content.setFailureBytes(Math.abs(packageContentRr.getFailureBytes()));
            }
        }

        // putAll replaces the count of any error code present in both maps with restoreResult's
        // value rather than summing the two.
        dataCollection.getErrors().getErrorCounts().putAll(restoreResult.getErrorCounts());

        // The source's collection is fetched only when none was passed in; prepareForUpload sets
        // the source ID in either case.
        if (source == null) {
            try {
                log.d(logTag, "Attempting to retrieve data collection from source");
                client.getDataCollection(timeoutMs, new IGetDataCollectorCallback() {

                    @Override
                    public void onSuccess(DataCollection dataCollection) {
                        source = dataCollection;
                        log.d(logTag, "Data collection retrieved successfully");
                    }

                    @Override
                    public void onError(P2PException e) {
                        log.error(logTag, "error", e);
                    }

                    @Override
                    public void onUnauthorized() {
                        log.warn(logTag, "unauthorized");
                    }
                });
            } catch (Exception e) {
                log.error(logTag, "Generic exception", e);
            }
            // This is checked right after the call returns. If the callback has not stored a
            // collection by then, whether through onError, onUnauthorized or a thrown exception,
            // error 998 is recorded in the target collection.
            if (source == null) {
                this.dataCollection.getErrors().addError(998);
            } else {
                source.setSourceId(sourceId);
            }
        }
        prepareForUpload(isReportingCrash);
    }

    /**
     * Synchronized on this handler, so calls of this method on one instance run one at a time.
     */
    private synchronized void prepareForUpload(final boolean isReportingCrash) {

        log.debugFormat(logTag, "prepareForUpload: isReportingCrash=%b", isReportingCrash);

        // A missing source is replaced by an empty collection, so the merge still runs with only
        // the target's data.
        if (source == null) {
            source = new DataCollection();
            log.debugFormat(logTag, "Source cannot be retrieved");
        }
        source.setSourceId(sourceId);
        dataCollection.setSourceId(sourceId);
        Application application = dataCollection.getApplication();
        Map<String, String> dcProperties = application.getProperties();
        // Dates come from the application's string properties. getDateFromData yields null for
        // missing, empty or unparsable values, and isInvalidDate then rejects those.
        Date startDate = getDateFromData(dcProperties, "transfer_start");
        Date endDate = getDateFromData(dcProperties, "transfer_end");
        if (isInvalidDate(startDate)) {
            log.debugFormat(logTag, "Invalid start date: %s; Resetting to new Date()", formatDate(startDate));
            startDate = new Date();
            application.setStartDate(startDate);
        }
        // This uses the start date as possibly reset above, so the end is never before the start.
        // Example: start parsed as 10:00 and end as 09:30 gives an end of the current time.
        if (isInvalidDate(endDate) || startDate.after(endDate)) {
            log.debugFormat(logTag, "Invalid end date: %s; Resetting to new Date()", formatDate(endDate));
            endDate = new Date();
            application.setEndDate(endDate);
        }

        MergedCollection mergedCollection = new MergedCollection(source, dataCollection);
        // The same random ID is set on both sides before merge(), so the source and target records
        // of this transfer share one transfer ID.
        String randomUUID = UUID.randomUUID().toString();
        mergedCollection.getSource().setTransferId(randomUUID);
        mergedCollection.getTarget().setTransferId(randomUUID);
        mergedCollection.merge();

        List<Content> contents = mergedCollection.getTarget().getContents().getContentList();
        // Renaming runs after merge(), and only on the merged target's content list.
        normalizeContentNames(contents);

        // split drops trailing empty parts, so "key," gives one part and goes to DCHelper. Only
        // exactly two parts, such as "key,host", select sendToCountly, with the first part as the
        // app key and the second as the server URL.
        String[] targetParts = (uploadTarget == null) ? new String[0] :
                uploadTarget.split(",");

        if (targetParts.length != 2) {
            log.d(logTag, "uploading to data collector");
        	 // Outside debug mode the shared log is switched off before the DCHelper upload;
        	 // nothing in this class turns it back on.
        	 boolean isDebugMode = context.getResources().getBoolean(R.bool.debug_mode);
             if (!isDebugMode) {
            	 log.setEnabled(false);
             }
            new DCHelper(context, log, "MCT", mergedCollection,
                    dcUsername, dcPassword, dcAppKey).upload();
        } else {
            log.d(logTag, "uploading to countly");
            sendToCountly(mergedCollection, targetParts[0], targetParts[1]);
        }

        // The crash helper is notified only after the upload call has returned.
        if (isReportingCrash) {
            uncaughtExceptionHelper.onCrashReported();
        }
        // In debug mode both merged sides are written as text into dumpDirName, replacing any
        // earlier dumps with the same names.
        boolean isDebugMode = context.getResources().getBoolean(R.bool.debug_mode);
        if (isDebugMode) {
            writeToFile("dc_source.txt", mergedCollection.getSource());
            writeToFile("dc_target.txt", mergedCollection.getTarget());
        }

        // release resources
        mergedCollection.release();
        // Clearing the shared RestoreResult means a later send starts from empty results instead
        // of reporting these counts again.
        restoreResult.clear();
    }

    private static String formatDate(Date startDate) {
        return startDate == null ? "null" : startDate.toString();
    }

    /**
     * A date is rejected when it is missing, equal to the epoch (0 ms) or later than the current
     * time.
     */
    private static boolean isInvalidDate(Date startDate) {
        return startDate == null || startDate.getTime() == 0
                || startDate.getTime() > System.currentTimeMillis();
    }

    /**
     * Returns the parsed date for key, or null when the value is missing or empty, when
     * Utils.parseDate returns null, or when parsing throws. Failures are logged, not rethrown.
     */
    private Date getDateFromData(Map<String, String> dcProperties, String key) {
        Date returnValue = null;
        String value = dcProperties.get(key);
        if (!TextUtils.isEmpty(value)) {
            try {
                returnValue = Utils.parseDate(value);
                if (returnValue != null) {
                    log.debugFormat(logTag, "getDateFromData: Date retrieved for key: %s; date=%s",
                            key, returnValue.toString());
                } else {
                    log.debugFormat(logTag, "getDateFromData: Null date parsed for key: %s", key);
                }
            } catch (Exception e) {
                log.debugFormat(logTag, "getDateFromData: Invalid value for key: %s", key);
                e.printStackTrace();
            }
        } else {
            log.debugFormat(logTag, "getDateFromData: Empty value for key: %s", key);
        }
        return returnValue;
    }

    private void writeToFile(final String fileName, final DataCollection data) {
        // Creates the dump directory, including its parents, when it does not exist yet.
        File path = fileFactory.createFile(dumpDirName);
        if (!path.exists()) {
            path.mkdirs();
        }
        try {
            FileOutputStream outputStream = new FileOutputStream(new File(path, fileName));
            OutputStreamWriter myOutWriter = new OutputStreamWriter(outputStream);
            // The file receives data.toString(), written with the platform's default charset.
            myOutWriter.write(data.toString());
            myOutWriter.flush();
            myOutWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialises the reporter and begins a session on each call. It then records every event of
     * the merged collection under its map key, making one recordEvent per segmentation map with a
     * count of 1.
     */
    private void sendToCountly(final MergedCollection mergedCollection, String appKey,
            String serverUrl) {
        Countly.getInstance(log).init(context, appKey, serverUrl);
        Countly.getInstance(log).beginSession();
        for (Map.Entry<String, List<Map<String, String>>> entry : mergedCollection.getEvents().entrySet()) {
            for (Map<String, String> map : entry.getValue()) {
                Countly.getInstance(log).recordEvent(entry.getKey(), map, 1);
            }
        }
    }

    // Maps sync category names to the names used for reporting
    private static void normalizeContentNames(final List<Content> contents) {
        String name;
        for (Content content : contents) {
            // Matching ignores case. Only the three exact sync names are renamed, and all other
            // names are left unchanged; for example, "Photos.SYNC" becomes "images".
            name = content.getName().toLowerCase();
            if (name.equals("photos.sync")) {
                content.setName("images");
                continue;
            }
            if (name.equals("videos.sync")) {
                content.setName("videos");
                continue;
            }
            if (name.equals("contacts.sync")) {
                content.setName("contacts");
            }
        }
    }

    /**
     * Fills the device with the platform "android" and with the OS release, manufacturer and model
     * from android.os.Build.
     */
    public static void fillDeviceInfo(final Device device) {
        device.setPlatform("android");
        device.setOsVersion(Build.VERSION.RELEASE);
        device.setManufacturer(Build.MANUFACTURER);
        device.setModel(Build.MODEL);
    }
}
