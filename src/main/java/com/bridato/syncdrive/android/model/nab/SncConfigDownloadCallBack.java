package com.bridato.syncdrive.android.model.nab;

/** Told when SncConfigTask has finished; the exception is null on success. */
public interface SncConfigDownloadCallBack {

    void sncConfigDownloadSuccess(Exception e);
}
