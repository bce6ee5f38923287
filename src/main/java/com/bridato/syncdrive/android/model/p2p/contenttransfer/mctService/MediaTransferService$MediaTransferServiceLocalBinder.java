package com.bridato.syncdrive.android.model.p2p.contenttransfer.mctService;

import android.os.Binder;

/**
 * Hands a bound caller in the same process the running MediaTransferService.
 */
public class MediaTransferService$MediaTransferServiceLocalBinder extends Binder {
    private final MediaTransferService service;

    public MediaTransferService$MediaTransferServiceLocalBinder(MediaTransferService service) {
        this.service = service;
    }

    public MediaTransferService getService() {
        return service;
    }
}
