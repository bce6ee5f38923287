package com.bridato.syncdrive.android.model.util;

import javax.inject.Inject;

/**
 * Picture helpers.
 */
public class PictureHelper {
    @Inject
    public PictureHelper() {
    }
}
