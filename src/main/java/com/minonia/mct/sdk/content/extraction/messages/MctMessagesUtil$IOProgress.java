/*
 * Receives progress, error, completion and cancel events during message export or import.
 */
package com.minonia.mct.sdk.content.extraction.messages;

public interface MctMessagesUtil$IOProgress {
    void onProgress(int pos, int out_of);

    void onError(Exception e);

    void onDone(int totalProcessed);

    void onCancel();
}
