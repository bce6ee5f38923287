/*
 * Connects to the push messaging service and routes its messages to one static listener. The
 * constructor binds, onServiceReady registers a binder callback, ServiceCallback posts each
 * message to the shared handler, and MessageHandler calls listener2. getInstance keeps one
 * instance for each context and connection listener pair, compared by reference.
 */
package com.galsavik.mhood.services.api.push;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.galsavik.mhood.services.JioService;
import com.galsavik.mhood.services.JioService$ConnectionListener;

/**
 * Class managing incoming push messages: raw, mZone, panel status and panel
 * configuration messages.
 */
public class PushMessagingManager extends JioService {
	
    private static PushMessagingManager instance;
    private final PushMessageServiceCallback callback = new ServiceCallback(this);
    /**
     * Created when the class is initialized, so it runs on the looper of the thread that first
     * uses the class.
     */
    static final Handler handler = new MessageHandler();
    /**
     * Only one listener is kept; setListener replaces the previous one, and null makes the handler
     * drop messages.
     */
    static PushMessageListenerInterface listener2;

    @Override
    public final Object createInterface(IBinder iBinder) {
		return PushMessageInterface$Stub.asInterface(iBinder);
    }

    private PushMessagingManager(Context context, JioService$ConnectionListener listener) {
        super(context, listener);
		bind("com.galsavik.mhood.services", "com.galsavik.mhood.services.api.push.PushMessagingService");
    }

    public static PushMessagingManager getInstance(Context context, JioService$ConnectionListener listener) {
        if (instance == null || instance.appContext != context || instance.listener != listener) {
            instance = new PushMessagingManager(context, listener);
        }
        return instance;
    }

    @Override
    protected final void releaseResources() {
    }

    public static void setListener(PushMessageListenerInterface listener) {
        listener2 = listener;
    }

    /**
     * Registers the callback for all messages (a null list) once the service is bound, as
     * JioNotificationManager does with its own.
     */
    @Override
    public final void onServiceReady() {
        try {
            ((PushMessageInterface) serviceInterface).register(callback, null);
        } catch (RemoteException e) {
            // Unlike in the notification manager, a failed registration is only logged and not
            // rethrown.
            Log.e("PushMessagingManager", "", e);
        }
    }
}
