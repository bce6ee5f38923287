package com.bridato.syncdrive.android.model.util;

/**
 * Media type of a file.
 */
public class TypeRecognizationUtils {
}
