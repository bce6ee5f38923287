package com.bridato.syncdrive.android.model.gui.dialogs.fileactions;

import android.os.Bundle;

/**
 * An action on files that a screen starts: execute runs it with its arguments and reports to the
 * listener; the result stays readable afterwards.
 */
public abstract class FileAction {

    private Bundle result;
    private FileActionListener listener;

    /** Starts the action; false when it could not be started. */
    public final boolean execute(Bundle args, FileActionListener listener) {
        this.listener = listener;
        this.result = null;
        return perform(args);
    }

    /** Does the action's work; it reports through succeeded, failed, duplicate and progress. */
    protected abstract boolean perform(Bundle args);

    /** The action is done; result holds its counts (e.g. "updated_item_count"). */
    protected final void succeeded(Bundle result) {
        this.result = result;
        if (listener != null) {
            listener.onActionPerformed(this, result);
        }
    }

    protected final void failed() {
        if (listener != null) {
            listener.onActionError(this);
        }
    }

    protected final void duplicate() {
        if (listener != null) {
            listener.onActionDuplicate(this);
        }
    }

    protected final void progress(long processed, long total) {
        if (listener != null) {
            listener.onActionProgress(processed, total);
        }
    }

    /** What the last run produced, or null before it succeeded. */
    public Bundle getResult() {
        return result;
    }

    public FileActionListener getListener() {
        return listener;
    }
}
