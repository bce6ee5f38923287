/*
 * Client-side handle for the social service. The constructor calls bind with the service's package
 * and class name, and createInterface converts a binder into a SocialInterface through
 * Stub.asInterface. Instances come only from getInstance, which caches one.
 */
package com.galsavik.mhood.services.api.social;

import android.content.Context;
import android.os.IBinder;

import com.galsavik.mhood.services.JioService;
import com.galsavik.mhood.services.JioService$ConnectionListener;

public class SocialManager extends JioService {
    public static int STATE_CONNECTED = 2;
    public static int STATE_CONNECTING = 1;
    public static int STATE_IDLE = 0;
    private static SocialManager sInstance;
    private static final String TAG = SocialManager.class.getSimpleName();

    @Override
    public final Object createInterface(IBinder binder) {
        return SocialInterface.Stub.asInterface(binder);
    }

    private SocialManager(Context context, JioService$ConnectionListener listener) {
        super(context, listener);
        bind("com.galsavik.mhood.services", "com.galsavik.mhood.services.api.social.SocialService");
    }

    public static SocialManager getInstance(Context context, JioService$ConnectionListener listener) {
        // The cached instance is reused only when both context and listener are the same objects,
        // compared by reference. Any difference builds and binds a new manager and replaces the
        // cached one.
        if (sInstance == null || sInstance.appContext != context || sInstance.listener != listener) {
            sInstance = new SocialManager(context, listener);
        }
        return sInstance;
    }

    @Override
    protected final void releaseResources() {
    }
}
