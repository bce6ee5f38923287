package com.bridato.syncdrive.android.model.util;

import javax.inject.Inject;

/**
 * Hands log records to the app log.
 */
public class LogHandlerAdapter {
    @Inject
    public LogHandlerAdapter() {
    }
}
