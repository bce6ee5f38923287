/*
 * Runs the captive-portal probe and stores its result in a public field.
 */
package com.galsavik.mhood.services.api.util;

public class CaptivePortalCheckTask implements Runnable {
    public boolean captivePortal;

    public void run() {
        this.captivePortal = CommonUtils.isCaptivePortal();
    }
}
