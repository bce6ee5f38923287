package com.bridato.syncdrive.android.model.util;

import android.os.Handler;
import android.os.HandlerThread;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's background thread with a message looper; its handler runs posted work in order.
 */
@Singleton
public class MessageLooperThread extends HandlerThread {

    private Handler handler;

    @Inject
    public MessageLooperThread() {
        super("MessageLooperThread");
    }

    /** The handler of this thread; the thread must have been started. */
    public synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        return handler;
    }
}
