package com.bridato.syncdrive.android.model.util;

import javax.inject.Inject;

/**
 * A thread with a message looper.
 */
public class MessageLooperThread {
    @Inject
    public MessageLooperThread() {
    }
}
