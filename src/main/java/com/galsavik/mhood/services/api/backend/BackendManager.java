/*
 * Connects to the backend service and produces its interface. The constructor starts binding to
 * the backend service class in the services package straight away.
 */
package com.galsavik.mhood.services.api.backend;

import android.content.Context;
import android.os.IBinder;

import com.galsavik.mhood.services.JioService;
import com.galsavik.mhood.services.JioService$ConnectionListener;

public class BackendManager extends JioService
{
    private static BackendManager instance;
    private static final String TAG;

    static
    {
        TAG = String.format("%s", BackendManager.class.getSimpleName());
    }

    private BackendManager(Context context, JioService$ConnectionListener listener)
    {
        super(context, listener);
        bind("com.galsavik.mhood.services", "com.galsavik.mhood.services.api.backend.BackendService");
    }

    public static BackendManager getInstance(Context context, JioService$ConnectionListener listener)
    {
        // A cached instance is reused only when both the context and the listener are the same
        // objects by reference; any other pair builds and binds a new manager.
        if ((instance == null) || (instance.appContext != context) || (instance.listener != listener))
            instance = new BackendManager(context, listener);
        return instance;
    }

    @Override
    public final Object createInterface(IBinder binder)
    {
        return BackendInterface$Stub.asInterface(binder);
    }

    @Override
    protected final void releaseResources()
    {
    }
}
