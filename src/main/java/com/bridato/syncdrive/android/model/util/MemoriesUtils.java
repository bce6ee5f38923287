package com.bridato.syncdrive.android.model.util;

import javax.inject.Inject;

/**
 * Helpers of the memories view.
 */
public class MemoriesUtils {
    @Inject
    public MemoriesUtils() {
    }
}
