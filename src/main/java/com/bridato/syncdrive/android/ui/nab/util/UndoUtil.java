package com.bridato.syncdrive.android.ui.nab.util;

/**
 * The state of a contacts rollback that can be undone, shared by the history screens: the day
 * rolled back to, whether an undo was asked for, and whether the undo button shows.
 */
public final class UndoUtil {

    private static String undoDate;
    private static boolean undoRequest;
    private static boolean showUndoButton;

    private UndoUtil() {
    }

    public static synchronized String getUndoDate() {
        return undoDate;
    }

    public static synchronized void setUndoDate(String date) {
        undoDate = date;
    }

    public static synchronized boolean isUndoRequest() {
        return undoRequest;
    }

    public static synchronized void setUndoRequest(boolean request) {
        undoRequest = request;
    }

    public static synchronized boolean isShowUndoButton() {
        return showUndoButton;
    }

    public static synchronized void setShowUndoButton(boolean show) {
        showUndoButton = show;
    }
}
