package com.bridato.syncdrive.android.model.datalayer.api.exceptions;

public class ApplicationUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
}
