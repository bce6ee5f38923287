package com.torsavio.android.sync.service.impl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.torsavio.syncml.sdk.core.ProgressListener;

/**
 * Told when an operation's request is tried again. Its Stub is the listener that an operation
 * hands to the handlers of its event, which report retries to it as a ProgressListener.
 */
public interface IEventCompletedCallBack extends IInterface {

    void retryCommunicating(int numberOfTries);

    abstract class Stub extends Binder implements IEventCompletedCallBack, ProgressListener {

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void notifyRetry(int attempt) {
            retryCommunicating(attempt);
        }
    }
}
