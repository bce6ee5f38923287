package com.bridato.syncdrive.android.model.nab.Util;

/** Told when SncConfigTask's download has succeeded or failed. */
public interface OnDownloadListener {

    void onDownloadSuccess();

    void onDownloadFailure(String message);
}
