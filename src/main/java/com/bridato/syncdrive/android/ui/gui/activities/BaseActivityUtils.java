package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * What the screens ask about the device and the session: tablet or phone, signed in or signing up,
 * limited mode, the tag of the screen in front and whether the user has left the app.
 */
@Singleton
public class BaseActivityUtils {

    private final Context context;
    private final ApiConfigManager apiConfigManager;
    private final AuthenticationStorage authenticationStorage;
    private String currentTag;
    private boolean userLeftApp;

    @Inject
    public BaseActivityUtils(Context context, ApiConfigManager apiConfigManager,
            AuthenticationStorage authenticationStorage) {
        this.context = context;
        this.apiConfigManager = apiConfigManager;
        this.authenticationStorage = authenticationStorage;
    }

    /** A large or extra-large screen counts as a tablet. */
    public boolean isTablet() {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isTabletLayout() {
        return isTablet();
    }

    /** Tablets show the settings screens as dialogs. */
    public boolean isDialogTheme() {
        return isTablet();
    }

    public boolean isLoggedIn() {
        return authenticationStorage.isProvisioned();
    }

    /** True while the sign-up flow runs, before the account is provisioned. */
    public boolean isProvisioning() {
        return !authenticationStorage.isProvisioned();
    }

    public boolean isRestrictedMode() {
        return apiConfigManager.isLimitedMode();
    }

    public synchronized void setCurrentTag(String tag) {
        currentTag = tag;
    }

    public synchronized String getCurrentTag() {
        return currentTag;
    }

    public synchronized void setUserLeftApp(boolean left) {
        userLeftApp = left;
    }

    public synchronized boolean isUserLeftApp() {
        return userLeftApp;
    }

    /**
     * Sets the width and height of the given parameters, or of new ones where there are none;
     * with a margin parameter, that margin (in pixels) goes on each side.
     */
    public static ViewGroup.LayoutParams resizeLayoutParams(ViewGroup.LayoutParams params, int width, int height,
            int margin) {
        ViewGroup.MarginLayoutParams result = params instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) params : new ViewGroup.MarginLayoutParams(width, height);
        result.width = width;
        result.height = height;
        result.setMargins(margin, margin, margin, margin);
        return result;
    }

    /**
     * Parameters of the parent's kind (linear or frame layout) for a child placed with the given
     * gravity, sized like the template.
     */
    public ViewGroup.LayoutParams createLayoutParams(ViewGroup.LayoutParams parentParams, int gravity,
            ViewGroup.MarginLayoutParams template) {
        if (parentParams instanceof android.widget.LinearLayout.LayoutParams) {
            android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(template);
            lp.gravity = gravity;
            return lp;
        }
        android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(template);
        lp.gravity = gravity;
        return lp;
    }
}
