package com.bridato.syncdrive.android.ui.application;

import org.acra.ACRA;

/**
 * The default handler while crash reports are on: a crash goes to ACRA's reporter; where ACRA
 * could not start, to the handler that was in place before.
 */
class ACRAExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            ACRA.getErrorReporter().uncaughtException(thread, ex);
        } catch (IllegalStateException notStarted) {
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            }
        }
    }
}
