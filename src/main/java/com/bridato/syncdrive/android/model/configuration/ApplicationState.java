package com.bridato.syncdrive.android.model.configuration;

/**
 * Where the app is in its life: the screens check it to relaunch after a crash or to close on exit.
 */
public enum ApplicationState {
    STARTING, RUNNING, SUSPENDED, EXITING, CRASHED
}
