/*
 * App-wide singleton holding three volatile flags that screens share: whether connectivity
 * warnings may be shown, whether an Mct activity is active, and whether the app is in the
 * foreground. The first two flags log each write together with the caller-supplied source, and log
 * each read. The foreground pair does not log. Because the fields are volatile, a write on one
 * thread is seen by reads on any other, and the calls need no particular order.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ActivityRuntimeState {
    private final Log log;

    @Inject
    public ActivityRuntimeState(Log log) {
        this.log = log;
    }

    /**
     * Starts true, so warnings are allowed until some caller turns them off.
     */
    private volatile boolean connectivityWarningAllowed = true;

    public final void setConnectivityWarningAllowed(Object source, boolean allow) {
        log.d("ActivityRuntimeState", "setAllowConnectivityWarnings(%s, %b)", source, allow);
        this.connectivityWarningAllowed = allow;
    }

    public final boolean isConnectivityWarningAllowed() {
        boolean rv = connectivityWarningAllowed;
        log.d("ActivityRuntimeState", "isConnectivityWarningAllowed: %b", rv);
        return rv;
    }

    private volatile boolean inMctActivity = false;

    public final void setInMctActivity(Object source, boolean inMct) {
        log.d("ActivityRuntimeState", "setInMctActivity(%s, %b)", source, inMct);
        this.inMctActivity = inMct;
    }

    public final boolean isInMctActivity() {
        boolean rv = inMctActivity;
        log.d("ActivityRuntimeState", "isInMctActivity: %b", rv);
        return rv;
    }

    private volatile boolean inForeground = false;

    /** Set by each screen when it resumes (true) and pauses (false). */
    public final void setInForeground(boolean foreground) {
        this.inForeground = foreground;
    }

    /** Whether one of the app's screens is resumed. */
    public final boolean isInForeground() {
        return inForeground;
    }
}
