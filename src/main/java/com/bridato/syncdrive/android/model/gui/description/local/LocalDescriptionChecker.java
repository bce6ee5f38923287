package com.bridato.syncdrive.android.model.gui.description.local;

import javax.inject.Inject;

/**
 * Handed to the local contents task of the start screens, which takes it from its provider.
 */
public class LocalDescriptionChecker {

    @Inject
    public LocalDescriptionChecker() {
    }
}
