package com.bridato.syncdrive.android.model.nab.Util;

/**
 * Checks for a mandatory or optional app update.
 */
public class UpdateCheckUtilsTask {
}
