/*
 * Maps each message type key to a fixed JSON file in the app cache directory and carries the
 * attachment and media directories. The three file paths are set once in the constructor; both
 * directories stay null until set.
 */
package com.minonia.mct.sdk.content.extraction.messages;

import android.content.Context;

import com.minonia.mct.sdk.content.extraction.Constants;

import java.io.File;

/**
 * Holds the JSON files and directories used for exported messages.
 */
public class Result implements Constants {

    private File callFile;
    private File smsFile;
    private File mmsFile;
    private File attachmentDir;
    private File mediaDir;

    public Result(Context context) {
        // Paths depend only on the cache directory, so every Result built from the same context
        // points at the same files and a later export overwrites an earlier one.
        callFile = new File(context.getCacheDir() + "/p2pCallJson.json");
        mmsFile = new File(context.getCacheDir() + "/p2pMmsJson.json");
        smsFile = new File(context.getCacheDir() + "/p2pSmsJson.json");
    }

    /**
     * Returns the JSON file for the given message type ("call", "sms" or "mms").
     */
    public final File getFileForType(String aType) {
        File theFile;
        if ("call".equals(aType)) {
            theFile = callFile;
        } else if ("sms".equals(aType)) {
            theFile = smsFile;
        } else if ("mms".equals(aType)) {
            theFile = mmsFile;
        } else {
            // Any key other than the three throws, so callers must pass exactly one of them.
            throw new UnsupportedOperationException("Unsupported file type");
        }
        return theFile;
    }

    public final File getAttachmentDir() {
        return attachmentDir;
    }

    public final void setAttachmentDir(File attachmentDir) {
        this.attachmentDir = attachmentDir;
    }

    public final void setMediaDir(File mediaDir) {
        this.mediaDir = mediaDir;
    }

    public final File getMediaDir() {
        return this.mediaDir;
    }

}
