package com.minonia.mct.sdk.content.extraction;

import android.content.Context;
import android.content.Intent;

import com.minonia.mct.sdk.content.extraction.media.MctMediaCollection;
import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil;
import com.minonia.mct.sdk.content.extraction.messages.Result;
import com.minonia.mct.sdk.io.ZipDownloader;
import com.minonia.mct.utils.IntervalTrip;
import com.minonia.p2p.containers.ExtractionProgress;
import com.minonia.p2p.containers.FilesTally;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Collects media, documents, SMS, MMS and call logs and broadcasts the extraction progress.
 */
public class ContentExtractor implements Constants {
	private static final String TAG = ContentExtractor.class.getSimpleName();

    private final Context context;
    private final MctMediaCollection mediaCollection;
    private final MctMessagesUtil messagesUtil;
    private final Log log;
    private final Result result;
    final FilesTally filesTally;

    // callbacks
    int messageCount;
    int callCount;
    private IntervalTrip trip;

    public ContentExtractor(Context context, MctMediaCollection mediaCollection, MctMessagesUtil messagesUtil,
                            FilesTally filesTally, Result result, Log log) {
        this.context = context;
        this.mediaCollection = mediaCollection;
        this.messagesUtil = messagesUtil;
        this.filesTally = filesTally;
        this.result = result;
        this.log = log;
    }

    /**
     * Scan the device and extract media, documents, sms, mms and calls
     */
    public final void extract(final String filesBroadcastAction, final String filesBroadcastIntentName,
                              long filesBroadcastInterval, final String blackList, final String smsSection,
                              final String callsSection, String photosSection, String videosSection,
                              String audioSection, String docsSection) {
        // sendProgress reads trip, so it must not run before extract has set it.
        trip = new IntervalTrip(filesBroadcastInterval);
        log.d(TAG, "Blacklist is " + blackList);
        mediaCollection.collectMedia(context, blackList,
                new ContentExtractor$1(this, filesBroadcastAction, filesBroadcastIntentName),
                photosSection, videosSection, audioSection, docsSection);

        // Collect SMS
        messagesUtil.writeSms(result, "sms", new ContentExtractor$2(this, filesBroadcastAction, filesBroadcastIntentName));

        // MMS must finish before this line, because messageCount has to hold both the SMS and MMS
        // totals when the section is added.
        extractMmsAttachments(filesBroadcastAction, filesBroadcastIntentName);
        // messageCount is never reset here, so a second extract on the same instance adds to the
        // earlier total.
        mediaCollection.addSection(smsSection, messageCount);

        // Collect calls
        messagesUtil.writeCalls(result, "call",
                new ContentExtractor$4(this, filesBroadcastAction, filesBroadcastIntentName));

        mediaCollection.addSection(callsSection, callCount);

        // This final update is throttled too, and may be dropped if the interval has not elapsed.
        sendProgress(filesBroadcastAction, filesBroadcastIntentName, new ExtractionProgress());
    }

    final void sendProgress(final String filesBroadcastAction, final String filesBroadcastIntentName,
                            ExtractionProgress extractionProgress) {
        // Progress is dropped, not queued, when the interval has not elapsed or no action is
        // given.
        if (trip.isDue() && filesBroadcastAction != null) {
            Intent p2pProgressIntent = new Intent(filesBroadcastAction);
            p2pProgressIntent.putExtra(filesBroadcastIntentName, extractionProgress);
            context.sendBroadcast(p2pProgressIntent);
        }
    }

    private void extractMmsAttachments(final String filesBroadcastAction, final String filesBroadcastIntentName) {
        // Collect the MMS messages with their attachments
        messagesUtil.writeMms(result, "mms", new ContentExtractor$3(this, filesBroadcastAction, filesBroadcastIntentName));

        // The archive is written inside the attachment directory it zips. The media dir is set
        // even if zipping later fails.
        result.setMediaDir(new File(result.getAttachmentDir().getAbsolutePath() + "/attachments.zip"));
        // Zip the attachments
        try {
        	new ZipDownloader();
			ZipDownloader.zip(result.getAttachmentDir(), result.getMediaDir());
			log.v(TAG, "Zip file is", result.getMediaDir().getAbsolutePath());
		} catch (IOException e) {
			log.e(TAG, "Error zipping MMS attachments", e);
		}
    }
}
