package com.bridato.syncdrive.android.model.util;

/**
 * URL helpers.
 */
public class UrlUtil {
}
