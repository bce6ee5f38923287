package com.bridato.syncdrive.android.ui.gui.fragments;

import android.os.Bundle;

/**
 * A host activity that swaps its content fragment for the one the bundle describes.
 */
public interface FragmentsReplaceableInterface {

    void replaceFragment(Bundle bundle);
}
