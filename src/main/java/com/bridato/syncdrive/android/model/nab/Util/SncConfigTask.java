package com.bridato.syncdrive.android.model.nab.Util;

/**
 * Downloads the SNC configuration after a login.
 */
public class SncConfigTask {
}
