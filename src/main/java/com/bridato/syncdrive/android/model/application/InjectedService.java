package com.bridato.syncdrive.android.model.application;

import android.app.Service;

/**
 * A service whose fields are injected when it is created; subclasses call super.onCreate first.
 */
public abstract class InjectedService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        ((InjectedApplication) getApplication()).inject(this);
    }
}
