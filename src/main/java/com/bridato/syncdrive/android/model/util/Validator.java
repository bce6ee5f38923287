package com.bridato.syncdrive.android.model.util;

/**
 * Input validation.
 */
public class Validator {
}
