/*
 * Client-side entry point for the profile service. The constructor calls bind with the services
 * package and the profile service class name, and createInterface turns a binder into a
 * ProfileInterface through ProfileInterface$Stub.asInterface. getInstance keeps one cached
 * manager.
 */
package com.galsavik.mhood.services.api.accounts.profile;

import android.content.Context;
import android.os.IBinder;

import com.galsavik.mhood.services.JioService;
import com.galsavik.mhood.services.JioService$ConnectionListener;

public class ProfileManager extends JioService implements com.galsavik.mhood.services.api.accounts.account.PublicAPIConstants {
    private static final String TAG = ProfileManager.class.getSimpleName();
    private static ProfileManager instance;


    @Override
    protected final void releaseResources() {

    }

    @Override
    public final Object createInterface(IBinder binder) {
        return ProfileInterface$Stub.asInterface(binder);
    }

    private ProfileManager(Context appContext, JioService$ConnectionListener listener) {
        super(appContext, listener);
        bind("com.galsavik.mhood.services", "com.galsavik.mhood.services.api.accounts.profile.ProfileService");
    }

    public static ProfileManager getInstance(Context context, JioService$ConnectionListener listener){
        // The cached manager is replaced whenever the context or the listener differs by
        // reference, so passing a new listener object on each call creates, and binds, a new
        // manager every time.
        if (instance == null || instance.appContext != context || instance.listener != listener){
            instance = new ProfileManager(context, listener);
        }
        return instance;
    }



}
