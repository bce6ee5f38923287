package com.bridato.syncdrive.android.model.util;

import javax.inject.Inject;

/**
 * A thread-safe hashtable.
 */
public class HashtableWrapper {
    @Inject
    public HashtableWrapper() {
    }
}
