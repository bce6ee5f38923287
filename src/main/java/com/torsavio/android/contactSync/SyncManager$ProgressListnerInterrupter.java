package com.torsavio.android.contactSync;

import com.torsavio.syncml.sdk.am.InterruptRequestor;
import com.torsavio.syncml.sdk.core.ProgressListener;

/**
 * The progress listener that SyncManager gives the client core: passes progress and retries on
 * to the caller's listener (if any) and lets a cancel interrupt the running sync.
 */
public class SyncManager$ProgressListnerInterrupter implements ProgressListener, InterruptRequestor {

    private final ProgressListener listener;
    private volatile boolean interrupted;

    public SyncManager$ProgressListnerInterrupter(SyncManager manager, ProgressListener listener) {
        this.listener = listener;
    }

    public void interrupt() {
        interrupted = true;
    }

    @Override
    public boolean isCancelled() {
        return interrupted;
    }

    @Override
    public void notifyRetry(int attempt) {
        if (listener != null) {
            listener.notifyRetry(attempt);
        }
    }

    @Override
    public void notifyProgress(int percent, String dataclass, String message, boolean indeterminate) {
        if (listener != null) {
            listener.notifyProgress(percent, dataclass, message, indeterminate);
        }
    }
}
