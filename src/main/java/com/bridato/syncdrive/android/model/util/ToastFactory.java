package com.bridato.syncdrive.android.model.util;

import javax.inject.Inject;

/**
 * Makes toasts.
 */
public class ToastFactory {
    @Inject
    public ToastFactory() {
    }
}
