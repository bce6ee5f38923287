package com.bridato.syncdrive.android.model.gui.dialogs.fileactions;

/**
 * Told how a file action (upload, download, delete, favorite ...) goes. The boolean answers say
 * whether the listener handled the event itself.
 */
public interface FileActionListener {

    boolean onActionPerformed(FileAction fileAction, Object result);

    boolean onActionError(FileAction fileAction);

    boolean onActionDuplicate(FileAction fileAction);

    void onActionProgress(long processed, long total);
}
