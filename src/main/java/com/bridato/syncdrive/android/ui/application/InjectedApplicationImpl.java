package com.bridato.syncdrive.android.ui.application;

import android.app.Application;

import com.bridato.syncdrive.android.model.application.InjectedApplication;

import dagger.ObjectGraph;

/**
 * An application that builds its object graph from getModules() when it is created, injects its
 * own fields and then injects whatever asks.
 */
public abstract class InjectedApplicationImpl extends Application implements InjectedApplication {

    private ObjectGraph objectGraph;

    @Override
    public void onCreate() {
        super.onCreate();
        objectGraph = ObjectGraph.create(getModules());
        objectGraph.inject(this);
    }

    @Override
    public void inject(Object object) {
        objectGraph.inject(object);
    }

    protected abstract Object[] getModules();
}
