/*
 * Supplies the authorization interface for a JioService connection by wrapping the bound IBinder
 * with the stub's asInterface. Its constructor passes a null context and listener and starts no
 * binding, and releaseResources frees nothing.
 */
package com.galsavik.mhood.services.api.authorization;

import android.os.IBinder;

import com.galsavik.mhood.services.JioService;

public class AuthorizationManager extends JioService
{
    private static final String TAG;

    static
    {
        TAG =  String.format("%s", AuthorizationManager.class.getSimpleName());
    }

    protected AuthorizationManager()
    {
        super( null, null);
       
    }

    @Override
    public final Object createInterface(IBinder binder)
    {
        return AuthorizationInterface$Stub.asInterface(binder);
    }

    @Override
    protected final void releaseResources()
    {
    	
    }
}
