package com.bridato.syncdrive.android.model.gui.nativeintegration;

import android.content.Context;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.auth.AuthenticationManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Starts the screens' logins and configuration reloads in the background and tells the waiting
 * screens how they ended; names the intent actions of the home and settings screens.
 */
@Singleton
public class IntentActivityManager {

    private static final String TAG = "IntentActivityManager";

    private final Context context;
    private final Log log;
    private final AuthenticationManager authenticationManager;
    private final ApiConfigManager apiConfigManager;
    private final ApiConfigUpdater apiConfigUpdater;
    private final OfflineModeManager offlineModeManager;
    private final AuthenticationStorage authenticationStorage;
    private final List<WeakReference<IntentActivityAuthListener>> listeners =
            new ArrayList<WeakReference<IntentActivityAuthListener>>();

    @Inject
    public IntentActivityManager(Context context, Log log, AuthenticationManager authenticationManager,
            ApiConfigManager apiConfigManager, ApiConfigUpdater apiConfigUpdater, OfflineModeManager offlineModeManager,
            AuthenticationStorage authenticationStorage) {
        this.context = context;
        this.log = log;
        this.authenticationManager = authenticationManager;
        this.apiConfigManager = apiConfigManager;
        this.apiConfigUpdater = apiConfigUpdater;
        this.offlineModeManager = offlineModeManager;
        this.authenticationStorage = authenticationStorage;
    }

    /** The action of the screen that the app opens after its start (the home screen). */
    public String getDefaultAction() {
        return context.getPackageName() + ".intent.action.HOME";
    }

    public String getSettingsAction() {
        return context.getPackageName() + ".intent.action.SETTINGS";
    }

    /** The tag under which the screens opened by the default action save their state. */
    public String getActionTag() {
        return "home";
    }

    /**
     * Browsing needs a login to the cloud unless the app runs in limited mode or the user has no
     * cloud account (contacts only).
     */
    public boolean isLoginRequired() {
        return !apiConfigManager.isLimitedMode() && !authenticationStorage.isStandAloneUser();
    }

    public void addAuthListener(IntentActivityAuthListener listener) {
        synchronized (listeners) {
            listeners.add(new WeakReference<IntentActivityAuthListener>(listener));
        }
    }

    public void removeAuthListener(IntentActivityAuthListener listener) {
        synchronized (listeners) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (listeners.get(i).get() == listener) {
                    listeners.remove(i);
                }
            }
        }
    }

    private List<IntentActivityAuthListener> liveListeners() {
        List<IntentActivityAuthListener> live = new ArrayList<IntentActivityAuthListener>();
        synchronized (listeners) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                IntentActivityAuthListener listener = listeners.get(i).get();
                if (listener == null) {
                    listeners.remove(i);
                } else {
                    live.add(0, listener);
                }
            }
        }
        return live;
    }

    /** Logs in in the background; in read-only mode the listeners are told so after success. */
    public void login() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    success = authenticationManager.authenticate() != null;
                } catch (ModelException e) {
                    log.debug(TAG, "login failed: %s", e.getCode());
                    success = false;
                }
                boolean configLoaded = !apiConfigManager.isConfigReloadNeeded();
                for (IntentActivityAuthListener listener : liveListeners()) {
                    if (success) {
                        listener.onAuthSucceed();
                        if (apiConfigManager.isReadOnlyMode()) {
                            listener.onAuthReadOnly(true);
                        }
                    } else {
                        listener.onAuthFailed(offlineModeManager.isNetworkUnavailable()
                                ? Constants.AuthResponseStage.OFFLINE_MODE_ONLY
                                : Constants.AuthResponseStage.ALL_BLOCKED, configLoaded);
                    }
                }
            }
        }, "login").start();
    }

    /** Reloads the configuration in the background. */
    public void requestConfigUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean reloaded = apiConfigUpdater.reloadConfig();
                log.debug(TAG, "requestConfigUpdate: %b", reloaded);
            }
        }, "config").start();
    }
}
