package com.bridato.syncdrive.android.model.util;

/**
 * Makes clickable spans between tokens.
 */
public class SpanTokensHelper {
}
