/*
 * Client for the ads service. The constructor binds to the ad service component, createInterface
 * wraps the binder with AdInterface$Stub.asInterface, and getAdView asks the interface for an ad
 * response and returns its result as RemoteViews. getInstance caches one manager, which is rebuilt
 * when the context or listener reference changes.
 */
package com.galsavik.mhood.services.api.ads;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import com.galsavik.mhood.services.JioService;
import com.galsavik.mhood.services.JioService$ConnectionListener;
import com.galsavik.mhood.services.api.common.JioException;

public class AdManager extends JioService {
    private static final String TAG = AdManager.class.getSimpleName();
    private static AdManager instance;

    @Override
    protected final void releaseResources() {

    }

    @Override
    public final Object createInterface(IBinder binder) {
        return AdInterface$Stub.asInterface(binder);
    }

    private AdManager(Context appContext, JioService$ConnectionListener listener) {
        super(appContext, listener);
        bind("com.galsavik.mhood.services", "com.galsavik.mhood.services.api.ads.AdService");
    }

    public static AdManager getInstance(Context context, JioService$ConnectionListener listener){
        if (instance == null || instance.appContext != context || instance.listener != listener){
            instance = new AdManager(context, listener);
        }
        return instance;
    }

    public final RemoteViews getAdView() throws JioException {
        // When serviceInterface is null, the method returns null without calling the service.
        if (serviceInterface != null){
            try {
                // The result is cast directly to RemoteViews, so a response holding any other type
                // throws ClassCastException here.
                return (RemoteViews) ((AdInterface) serviceInterface).getAdResponse().getResult();
            } catch (RemoteException e) {
                // A RemoteException is logged and swallowed, so callers see null both for a failed
                // call and for a missing interface.
                Log.e(TAG, e.toString());
            }
        }
        return null;
    }
}
