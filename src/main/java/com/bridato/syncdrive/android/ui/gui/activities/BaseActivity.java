/*
 * Base activity for the app's screens that adds shared UI and lifecycle bookkeeping on top of
 * RootActivity. Every setContentView overload first sets the layout and then fills whichever of
 * the storage meter, mini music player and message board containers exist in it with fragments.
 * Subclasses may call enableSlidingMenu after setting content to attach a left sliding menu, which
 * the home button, back key and menu key then drive. Lifecycle callbacks keep the foreground flag,
 * current activity and user-left flag in the shared config and utility objects current, and a
 * network-error warning screen can be deferred from layout time to onResume. All ErrorListener
 * callbacks are shown through the injected WarningFactory.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.ActionBarSherlock.OnActionModeFinishedListener;
import com.actionbarsherlock.ActionBarSherlock.OnActionModeStartedListener;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.MenuItem;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.gui.description.GroupDescriptionItemManager;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager$OnAppNetworkChangedListener;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.NetworkSwitchingDialogs;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.bridato.syncdrive.android.ui.gui.fragments.MessageBoardFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.OnAppModeChangedListener;
import com.bridato.syncdrive.android.ui.gui.fragments.SlidingMenuFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.StorageMeterFragment;
import com.bridato.syncdrive.android.ui.musicplayer.MiniMusicPlayerFragment;
import com.bridato.syncdrive.android.ui.util.ActivityStateHandler;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.SlidingMenu.OnCloseListener;
import com.slidingmenu.lib.SlidingMenu.OnOpenListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

public abstract class BaseActivity extends RootActivity implements
        OnActionModeFinishedListener, OnActionModeStartedListener, ErrorListener {

    protected static final String ACTION_BAR_SEARCHVIEW_SEARCH_REQUESTED = "actionbar.searchview.requested";
    protected static final String ACTION_BAR_SEARCHVIEW_DATA = "actionbar.searchview.data";
    protected static final String IS_APP_ENTRY_ACTIVITY = "is_app_entry_activity";
    private static final String LOG_TAG = "gui.activities.BaseActivity";
    public static final int RESULT_LOGOUT = 14;
    public static final int RESULT_UNFREEZE_ACTIVITY = 1;

    /**
     * Passed as-is to mNetworkSwitchingDialogs.register in onStart, so a subclass must change it
     * before onStart for the change to apply.
     */
    protected boolean mIsListenToWifiInBase = true;
    /**
     * Forwarded as the wait_for_config argument to the sliding menu and storage meter fragments,
     * so it must be set before enableSlidingMenu or setContentView is called.
     */
    protected boolean mNeedsWaitForConfig = false;
    protected SlidingMenu mSlidingMenu;
    protected ProgressDialog progressDialog;
    /**
     * Collects the sliding menu fragment and every storage meter fragment created; each
     * setContentView on a layout containing R.id.E adds one more entry. Cleared in onDestroy.
     */
    protected List<OnAppModeChangedListener> mOnAppModeChangedListeners = new
            ArrayList<OnAppModeChangedListener>();
    protected boolean mIsStandAloneVersion = false;
    /**
     * Set while the layout is built if the network is down, offline mode is off and the user is
     * not logged out; onResume consumes it and launches the warning screen.
     */
    protected boolean mTriggerNetworkErrorWarningActivity = false;

    /**
     * Holds either the message board fragment or an anonymous listener that opens the warning
     * screen; registered with mOfflineModeManager in addMessageBoardBar and removed in onDestroy.
     */
    private OfflineModeManager$OnAppNetworkChangedListener mOnAppNetworkChangedListener;
    /**
     * Updated by onActionModeStarted and onActionModeFinished; the key handlers read it to
     * redirect the menu key while an action mode is shown.
     */
    private boolean mIsActionModeActive = false;
    protected ActivityStateHandler mActivityStateHandler;
    /**
     * Remembers a long-press ACTION_DOWN of the menu key so the following ACTION_UP does not also
     * open the overflow; reset on every menu-key ACTION_UP during action mode.
     */
    private boolean mMenuKeyIsLongPress = false;

    @Inject
    protected OfflineModeManager mOfflineModeManager;
    @Inject
    protected AuthenticationStorage mAuthenticationStorage;
    @Inject
    protected NetworkSwitchingDialogs mNetworkSwitchingDialogs;
    @Inject
    protected WarningFactory mWarningFactory;
    @Inject
    protected BaseActivityUtils mBaseActivityUtils;
    @Inject
    protected WifiStatusProvider mWifiStatusProvider;
    @Inject
    protected GroupDescriptionItemManager mGroupDescriptionItemManager;
    @Inject
    protected Provider<ActivityStateHandler> mActivityStateHandlerProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLog.d(LOG_TAG, "onCreate(), class name: %s", getClass().getName());

        // When RootActivity reports the activity as exited, all setup is skipped, including
        // creating mActivityStateHandler, so later code has to tolerate that field being null.
        if (!getExited()) {
            mIsStandAloneVersion = getIntent().getBooleanExtra("is_stand_alone_version", false);

            // A non-entry activity started while the application is exiting closes at once; the
            // entry activity, flagged by IS_APP_ENTRY_ACTIVITY, is exempt and goes on to register
            // its receiver.
            if (!getIntent().getBooleanExtra(IS_APP_ENTRY_ACTIVITY, false) &&
                    mApiConfigManager.isApplicationExiting()) {
                finish();
            } else {
                registerReceiver();
                if (getSupportActionBar() != null) {
                    // Home is enabled as an up button by default; enableSlidingMenu later turns
                    // the up indicator off so home toggles the menu instead.
                    getSupportActionBar().setHomeButtonEnabled(true);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            }

            mActivityStateHandler = mActivityStateHandlerProvider.get();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The bars are added after super.setContentView because each add method looks up its
        // container with findViewById and does nothing when the layout lacks it.
        super.setContentView(layoutResID);
        addStorageMeterBar();
        addMiniMusicPlayer();
        addMessageBoardBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        addStorageMeterBar();
        addMiniMusicPlayer();
        addMessageBoardBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        addStorageMeterBar();
        addMiniMusicPlayer();
        addMessageBoardBar();
    }

    protected void enableSlidingMenu(int selectedMenuItem) {
        // An existing SlidingMenu is reused, so calling this again reconfigures the same instance
        // and replaces its fragment.
        if (mSlidingMenu == null) {
            mSlidingMenu = new SlidingMenu(this);
        }
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        mSlidingMenu.setShadowWidthRes(R.dimen.A);
        mSlidingMenu.setShadowDrawable(R.drawable.cY);
        mSlidingMenu.setBehindOffsetRes(R.dimen.G);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.attachToActivity(this, 0);

        // without a menu container in the layout the menu slides over the content
        if (findViewById(R.id.gW) == null) {
            mSlidingMenu.setSlidingEnabled(true);
            mSlidingMenu.setTouchModeAbove(1);
            mSlidingMenu.setMenu(R.layout.de);
        } else {
            // With R.id.gW in the layout, sliding is disabled and an empty View is set as the
            // menu, so toggleSlidingMenu shows or hides R.id.gW instead.
            mSlidingMenu.setSlidingEnabled(false);
            mSlidingMenu.setTouchModeAbove(2);
            mSlidingMenu.setMenu(new View(this));
        }

        // A new SlidingMenuFragment is created on each call and placed into R.id.gW, carrying the
        // stand-alone and wait-for-config flags the activity holds at this moment.
        mSlidingMenuFragment = new SlidingMenuFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("is_stand_alone_version", mIsStandAloneVersion);
        bundle.putBoolean("wait_for_config", mNeedsWaitForConfig);
        mSlidingMenuFragment.setArguments(bundle);

        mSlidingMenuFragment.setSlidingMenu(mSlidingMenu);
        mSlidingMenuFragment.setSelectedMenuItem(selectedMenuItem);
        // Badge visibility is read once here, when the menu is set up.
        mSlidingMenuFragment.setShowShareCount(isNewItemsCountBadgesVisibleOnSlidingMenu());
        mOnAppModeChangedListeners.add(mSlidingMenuFragment);

        // commit() is asynchronous, so the fragment is attached on a later main-thread pass, not
        // when this method returns.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.gW, mSlidingMenuFragment)
                .commit();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setIcon(R.drawable.ch);
        }
    }

    public void setTouchModeForSlidingMenu(int touchMode) {
        if (mSlidingMenu != null) {
            mSlidingMenu.setTouchModeAbove(touchMode);
        }
    }

    protected void setOnOpenOnCloseSlidingMenuListeners(OnOpenListener onOpenListener,
            OnCloseListener onCloseListener) {
        if (mSlidingMenu != null) {
            mSlidingMenu.setOnOpenListener(onOpenListener);
            mSlidingMenu.setOnCloseListener(onCloseListener);
        }
    }

    /**
     * Reports false when there is no menu or when sliding is disabled, even if R.id.gW is visible.
     */
    protected boolean isSlidingMenuShowing() {
        if (mSlidingMenu != null) {
            if (mSlidingMenu.isSlidingEnabled()) {
                return mSlidingMenu.isMenuShowing();
            } else {
                // the menu is part of the layout and never slides in
                return false;
            }
        }
        return false;
    }

    /**
     * Returns true whenever a SlidingMenu exists, whichever mode handled the toggle; false tells
     * onOptionsItemSelected to finish the activity instead.
     */
    protected boolean toggleSlidingMenu() {
        if (mSlidingMenu != null) {
            if (mSlidingMenu.isSlidingEnabled()) {
                // the menu slides over the content
                if (!mSlidingMenu.isMenuShowing()) {
                    mSlidingMenu.showMenu();
                } else {
                    mSlidingMenu.showContent();
                }
            } else {
                // the menu is part of the layout, show or hide its container
                View view = findViewById(R.id.gW);

                if (view != null) {
                    if (view.getVisibility() == View.VISIBLE) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sliding menu and falls through to the default behaviour only
        // when the menu is closed or absent.
        if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the menu-key down during action mode keeps default handling from acting on it;
        // the matching up event is handled in dispatchKeyEvent or onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // we don't forward if action mode is active
            if (isActionModeActive()) {
                return true;
            }

            if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
                mSlidingMenu.showContent();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isNativeOverflowMenuShown = false;

        // Only menu-key events during action mode are intercepted. Example: a short press gives
        // ACTION_DOWN without long press, then ACTION_UP with the flag false, so the overflow
        // opens; a long press sets the flag on ACTION_DOWN and its ACTION_UP only clears it.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU) && isActionModeActive()) {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && event.isLongPress()) {
                mMenuKeyIsLongPress = true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (!mMenuKeyIsLongPress && isActionModeActive()) {
                    com.actionbarsherlock.ActionBarSherlock sherlock = getSherlock();
                    // With Sherlock's compat implementation the overflow is opened through it;
                    // otherwise, on Ice Cream Sandwich and later, the native action bar's overflow
                    // is reached by reflection.
                    if (sherlock instanceof com.actionbarsherlock.internal.ActionBarSherlockCompat) {
                        com.actionbarsherlock.internal.ActionBarSherlockCompat sherlockCompat =
                                (com.actionbarsherlock.internal.ActionBarSherlockCompat) sherlock;
                        sherlockCompat.dispatchOpenOptionsMenu();

                        isNativeOverflowMenuShown = true;
                    } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        isNativeOverflowMenuShown = showNativeOverflowMenu();
                    }
                }
                mMenuKeyIsLongPress = false;
            }
        }

        // A shown overflow consumes the event by returning true; every other event goes through
        // normal dispatch, which reaches onKeyDown and onKeyUp.
        return isNativeOverflowMenuShown ? isNativeOverflowMenuShown : super.dispatchKeyEvent(event);
    }

    @SuppressLint("NewApi")
    protected boolean showNativeOverflowMenu() {
        // Reads the hidden mContextView field of the platform ActionBarImpl from the native action
        // bar and invokes its showOverflowMenu; any reflective failure, such as a missing class or
        // member, is caught and reported as false so dispatchKeyEvent falls back to normal
        // dispatch.
        boolean isShown = true;
        try {
            android.app.ActionBar actionBar = getActionBar();

            Class<?> actionBarImplClass = Class.forName("com.android.internal.app.ActionBarImpl");
            Class<?> contextViewClass = Class.forName("com.android.internal.widget.ActionBarContextView");
            Field fieldActionBarContextView = actionBarImplClass.getDeclaredField("mContextView");

            fieldActionBarContextView.setAccessible(true);
            Object contextView = fieldActionBarContextView.get(actionBar);
            Method methodShowOverflowMenu = contextViewClass.getDeclaredMethod("showOverflowMenu");
            methodShowOverflowMenu.setAccessible(true);
            methodShowOverflowMenu.invoke(contextView);

        } catch (Exception e) {
            e.printStackTrace();
            isShown = false;
        }
        return isShown;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // opens the menu overflow if action mode is active
            if (isActionModeActive()) {
                // Reached only when dispatchKeyEvent did not open the overflow itself, for example
                // after a long press or when neither of its routes applied.
                openOptionsMenu();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public boolean isActionModeActive() {
        return mIsActionModeActive;
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        // Clears the flag that onKeyDown, onKeyUp and dispatchKeyEvent consult.
        mIsActionModeActive = false;
        super.onActionModeFinished(mode);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        mIsActionModeActive = true;
        super.onActionModeStarted(mode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home toggles the sliding menu when one exists and otherwise finishes, acting as up;
        // R.id.jZ starts a search; other items go to the superclass, whose result is returned
        // unchanged.
        if (item.getItemId() == android.R.id.home) {
            final boolean hasSlidingMenuHandled = toggleSlidingMenu();
            if (!hasSlidingMenuHandled) {
                finish();
            }
        } else if (item.getItemId() == R.id.jZ) {
            onSearchRequested();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mSlidingMenu != null) {
            // Re-applies the behind offset resource so a value defined for the new configuration
            // takes effect without rebuilding the menu.
            mSlidingMenu.setBehindOffsetRes(R.dimen.G);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mLog.d(LOG_TAG, "onSaveInstanceState.called");
        super.onSaveInstanceState(outState);
        // Runs after super, once the fragment manager has been marked as saved, and reverses that
        // mark so later fragment transaction commits are not refused.
        invokeFragmentManagerNoteStateNotSaved();
    }

    /**
     * Marks the state of the activity's fragment manager as not saved, using reflection.
     */
    private void invokeFragmentManagerNoteStateNotSaved() {
        mLog.d(LOG_TAG, "invokeFragmentManagerNoteStateNotSaved.called");
        /**
         * For Honeycomb and later devices
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Walks up from the runtime class to the first superclass whose simple name is
            // Activity, reads its mFragments field and calls noteStateNotSaved on that object. If
            // no such superclass exists, getSuperclass eventually returns null and the resulting
            // exception is caught and only logged, as is a missing field or method.
            try {
                Class clazz = getClass();
                do {
                    clazz = clazz.getSuperclass();
                } while (!"Activity".equals(clazz.getSimpleName()));
                Field fragmentMgrField = clazz.getDeclaredField("mFragments");
                fragmentMgrField.setAccessible(true);

                Object fragmentMgr = fragmentMgrField.get(this);
                Class cls = fragmentMgr.getClass();

                Method noteStateNotSavedMethod = cls.getDeclaredMethod("noteStateNotSaved");
                noteStateNotSavedMethod.invoke(fragmentMgr);
                mLog.d(LOG_TAG, "noteStateNotSaved.called");
            } catch (Exception ex) {
                mLog.d(LOG_TAG, "Exception of call noteStateNotSaved: %s", ex);
            }
        }
    }

    protected void addStorageMeterBar() {
        // Does nothing unless the layout contains R.id.E; otherwise a new StorageMeterFragment
        // replaces whatever the container held, with dismissable taken from
        // isStorageMeterBarDismissable.
        if (findViewById(R.id.E) != null) {
            StorageMeterFragment storageMeterFragment = new StorageMeterFragment();

            Bundle arguments = new Bundle();
            arguments.putBoolean("dismissable", isStorageMeterBarDismissable());
            arguments.putBoolean("wait_for_config", mNeedsWaitForConfig);
            storageMeterFragment.setArguments(arguments);

            mOnAppModeChangedListeners.add(storageMeterFragment);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.E, storageMeterFragment)
                    .commit();
        }
    }

    /**
     * Subclasses override this to make the storage meter bar non-dismissable; it is read each time
     * the bar is added.
     */
    protected boolean isStorageMeterBarDismissable() {
        return true;
    }

    protected void addMessageBoardBar() {
        if (findViewById(R.id.gX) != null) {

            // Each call that finds R.id.gX registers one network listener: the message board
            // fragment when the board is enabled, otherwise an anonymous listener that opens the
            // warning screen when the app switches to offline mode.
            if (mOfflineModeManager.isMessageBoardEnabled()) {
                MessageBoardFragment messageBoardFragment = new MessageBoardFragment();

                Bundle arguments = new Bundle();
                messageBoardFragment.setArguments(arguments);

                mOnAppNetworkChangedListener = messageBoardFragment;

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.gX, messageBoardFragment)
                        .commit();
            } else {
                // Example: network unavailable, offline mode off and the user still logged in sets
                // mTriggerNetworkErrorWarningActivity, deferring the warning to onResume, where
                // triggerNetworkErrorWarningActivity makes its foreground checks.
                if (mOfflineModeManager.isNetworkUnavailable()) {
                    if (!mOfflineModeManager.isOfflineModeEnabled() && !mAuthenticationStorage.isLoggedOut()) {
                        mTriggerNetworkErrorWarningActivity = true;
                    }
                }
                mOnAppNetworkChangedListener = new OfflineModeManager$OnAppNetworkChangedListener() {
                    @Override
                    public void OnAppNetworkChanged(boolean isAppInOfflineMode) {
                        if (isAppInOfflineMode) {
                            triggerNetworkErrorWarningActivity();
                        }
                    }

                };
            }
            mOfflineModeManager.addOnAppNetworkChangedListener(mOnAppNetworkChangedListener);
        }
    }

    protected void addMiniMusicPlayer() {
        // Fills R.id.he with a new MiniMusicPlayerFragment when present; unlike the other bars it
        // gets no arguments and registers no listener.
        if (findViewById(R.id.he) != null) {
            MiniMusicPlayerFragment miniMusicPlayerFragment = new MiniMusicPlayerFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.he, miniMusicPlayerFragment)
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        mLog.d(LOG_TAG, "onStart(), class name: %s", getClass().getName());
        // Registration in onStart is paired with unregister in onStop, so network dialogs are
        // attached only while the activity is visible.
        mNetworkSwitchingDialogs.register(this, mIsListenToWifiInBase);
        super.onStart();
    }

    @Override
    protected void onStop() {
        mLog.d(LOG_TAG, "onStop(), class name: %s", getClass().getName());
        mNetworkSwitchingDialogs.unregister(this);
        super.onStop();
    }

    @Override
    protected void onPause() {
        mLog.d(LOG_TAG, "onPause(), class name: %s", getClass().getName());
        // Cleared here and set again in onResume, so when moving between two BaseActivity screens
        // the flag is false only between the first one's onPause and the second one's onResume.
        mApiConfigManager.setAppInForeground(false);
        super.onPause();
    }

    @Override
    protected void onApplicationExitBroadcastReceived() {
        super.onApplicationExitBroadcastReceived();
        // Clears the group description items when the application exit broadcast arrives.
        if (mGroupDescriptionItemManager != null) {
            mGroupDescriptionItemManager.clear();
        }
    }

    @Override
    protected void onDestroy() {
        mLog.d(LOG_TAG, "onDestroy(), class name: %s", getClass().getName());

        // Drops the mode-change listeners and unregisters the network listener so
        // mOfflineModeManager stops calling into this activity's fragments after destruction.
        mOnAppModeChangedListeners.clear();

        if (mOfflineModeManager != null) {
            mOfflineModeManager.removeOnAppNetworkChangedListener(mOnAppNetworkChangedListener);
        }

        unregisterReceiver();

        // Mirrors the getExited check in onCreate, which skipped setup for an exited activity.
        if (!getExited()) {
            mBaseActivityUtils.setCurrentTag(null);

            System.gc();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        mLog.d(LOG_TAG, "onResume(), class name: %s", getClass().getName());

        // Foreground is marked before super.onResume, and only when the application is not
        // exiting; in the exiting case the activity finishes below instead of becoming the current
        // activity.
        if (!mApiConfigManager.isApplicationExiting()) {
            mApiConfigManager.setAppInForeground(true);
        }

        super.onResume();

        if (!mApiConfigManager.isApplicationExiting()) {
            mBaseActivityUtils.setUserLeftApp(false);
            mApiConfigManager.setCurrentActivity(this);
        } else {
            finish();
        }

        // getActionTag returns an empty string by default, so state is saved only for subclasses
        // that return a non-empty tag, and only if onCreate created the handler.
        if (mActivityStateHandler != null && !"".equals(getActionTag())) {
            mActivityStateHandler.saveState(getActionTag(), getIntent().getExtras());
        }

        // The flag is cleared before triggering so the warning is launched once per flagged
        // layout, not on every later resume.
        if (mTriggerNetworkErrorWarningActivity) {
            mTriggerNetworkErrorWarningActivity = false;
            triggerNetworkErrorWarningActivity();
        }

    }

    @Override
    protected void onRestart() {
        mLog.d(LOG_TAG, "onRestart(), class name: %s", getClass().getName());
        // Returning from another screen marks the user as back in the app; onUserLeaveHint sets
        // the same flag to true.
        mBaseActivityUtils.setUserLeftApp(false);
        super.onRestart();
    }

    @Override
    protected void onUserLeaveHint() {
        // When user press home key
        mBaseActivityUtils.setUserLeftApp(true);
        super.onUserLeaveHint();
    }

    public void setActionBarTitle(int titleResId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titleResId);
        }
    }

    public void setActionBarTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void showActionBarProgressSpinner() {
        getSherlock().setProgressBarVisibility(true);
    }

    public void hideActionBarProgressSpinner() {
        getSherlock().setProgressBarVisibility(false);
    }

    @Override
    public void onError(String message) {
        mWarningFactory.showWarning(this, message);
    }

    @Override
    public void showNetworkErrorNotification() {
        onError(getString(R.string.network_error));
    }

    @Override
    public void showServerErrorNotification() {
        onError(getString(R.string.server_error));
    }

    @Override
    public void showErrorNotificationForCode(int code) {
        // Example: code 500 is passed to R.string.error_code_message as its single format
        // argument.
        onError(getString(R.string.error_code_message, code));
    }

    @Override
    public void showNotEnoughSpaceWarning() {
        onError(getString(R.string.not_enough_space_body));
    }

    /**
     * No-op hook for subclasses that show an empty view.
     */
    public void showEmptyView(String errorString) {
    }

    public boolean showTabletUI() {
        return mBaseActivityUtils.isTablet();
    }

    protected boolean hasRadioSupport() {
        boolean hasRadioSupport;
        hasRadioSupport = mWifiStatusProvider.hasRadioSupport();
        return hasRadioSupport;
    }

    public void showNabProgressDialog(String msg, boolean cancelable) {
        // Each call creates and shows a new dialog and keeps only the newest in progressDialog,
        // which changeNabProgressDialogMessage then updates.
        progressDialog = new ProgressDialog(this);
        progressDialog.setOwnerActivity(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void changeNabProgressDialogMessage(String msg) {
        if (progressDialog != null) {
            progressDialog.setMessage(msg);
        }
    }

    public String getActionTag() {
        return "";
    }

    protected void triggerNetworkErrorWarningActivity() {
        // The warning screen opens only when the top task's top activity belongs to this package
        // and this activity is in the foreground; otherwise the call does nothing and is not
        // retried.
        if (!isApplicationBroughtToBackground()) {
            if (mActivityRuntimeState.isInForeground()) {
                Bundle params = new Bundle();
                // TITLE, HEAD and BODY carry string resource ids, not text.
                params.putInt("TITLE", R.string.td);
                params.putInt("HEAD", R.string.tS);
                params.putInt("BODY", R.string.tR);
                Intent intent = new Intent(this, WarningActivity.class);

                // CLEAR_TOP with SINGLE_TOP reuses a WarningActivity already in the task and
                // removes the activities above it instead of stacking a second warning.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                intent.putExtras(params);
                startActivity(intent);
            }
        }
    }

    private boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Only the top task is requested. Example: if its top activity's package differs from
        // getPackageName(), another app is in front and this returns true; an empty list counts as
        // not in the background.
        List<RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (!taskList.isEmpty()) {
            ComponentName topActivity = taskList.get(0).topActivity;
            if (!topActivity.getPackageName().equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
