package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.share.ShareStateManager;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.SlidingMenuFragment;
import com.bridato.syncdrive.android.ui.util.MenuInflaterWrapper;
import com.minonia.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.inject.Inject;

/**
 * Base for all activities: injects dependencies, closes itself when the application state is not
 * valid for it, relaunches the app once after a crash, tracks the resumed state and recolors some
 * system menu views.
 */
public abstract class RootActivity extends SherlockFragmentActivity {

    private static final String LOG_TAG = "RootActivity";
    /**
     * Static cache shared by all activities; it holds the class of the last matching name and is
     * reloaded, with its constructor, when the other name arrives.
     */
    protected static Class IconMenuItemView_class = null;
    protected static Constructor IconMenuItemView_constructor = null;
    /**
     * Same parameter list as the standard inflation constructor, so the view is built just as the
     * inflater would build it.
     */
    private static final Class[] standard_inflater_constructor_signature = new Class[] {
            Context.class, AttributeSet.class
    };

    /**
     * The fragment menu that is shown if a sliding panel is used.
     */
    protected SlidingMenuFragment mSlidingMenuFragment;

    protected boolean mExited = false;
    /**
     * Synchronized because the exit broadcast handler and lifecycle code both read and write the
     * flag.
     */
    public synchronized void setExited(boolean exited){
    	mExited=exited;
    }
    public synchronized boolean getExited(){
    	return mExited;
    }
    
    @Inject
    protected ActivityRuntimeState mActivityRuntimeState;

    @Inject
    protected PackageNameHelper mPackageNameHelper;

    @Inject
    protected ShareStateManager mShareStateManager;

    @Inject
    protected NotificationCreator mNotificationCreator;

    @Inject
    public Log mLog;

    @Inject
    public ApiConfigManager mApiConfigManager;

    /**
     * <code>mReceiver</code> is the handler for application exit broadcasts.
     */
    private RootActivity$ApplicationExitEventReceiver mReceiver = null;

    private RootActivity$ShareInfoUpdateReceiver mShareInfoUpdateReceiver = null;

    /**
     * Use this flag in order to determine whether an activity was resumed or not
     */
    boolean mIsResumed = false;

    /**
     * <code>mResetAppStateToRunning</code> when true, onCreate sets the ApplicationState back to RUNNING
     */
    protected boolean mResetAppStateToRunning = false;

    /**
     * <code>mRelauched</code> is set once the crashed app has been relaunched
     */
    private static boolean mRelauched = false;

    /**
     * Registers the {@link #mReceiver} to handle application exit broadcasts and,
     * if wanted, the share info update receiver.
     */
    protected void registerReceiver() {
        // Receivers are created and dropped under the same lock, so registering and unregistering
        // never interleave.
        synchronized (this) {
            mReceiver = new RootActivity$ApplicationExitEventReceiver(this);
            // Both must hold: the subclass opts in and the configuration enables share info
            // updates.
            if (isInterestedInShareInfoUpdates() && mApiConfigManager.isShareInfoUpdateEnabled()) {
                mShareInfoUpdateReceiver = new RootActivity$ShareInfoUpdateReceiver(this);
            }
        }
    }

    /**
     * Activities can override this method returning true to start the share info updates in onResume.
     * @return boolean true iff this activity starts the share info updates on resume.
     */
    protected boolean isStartingShareInfoUpdatesOnResume() {
        return false;
    }

    /**
     * Activities that are interested in handling SHARE_INFO_UPDATED broadcasts can override this method returning true.
     * This will result in the registration of a ShareInfoUpdateReceiver.
     * @see #isStartingShareInfoUpdatesOnResume()
     * @return boolean
     */
    protected boolean isInterestedInShareInfoUpdates() {
        return false;
    }

    /**
     * onShareInfoUpdated is called when a SHARE_INFO_UPDATED broadcast with extras has been received while resumed.
     * @param extras the broadcast extras
     * @see #registerReceiver()
     */
    protected void onShareInfoUpdated(Bundle extras) {
        // Hook method to be overridden by child classes
    }

    /**
     * Unregisters the {@link #mReceiver} and the share info update receiver.
     */
    protected void unregisterReceiver() {
        synchronized (this) {
            if (mReceiver != null) {
                mReceiver.unregister();
                // Nulled after unregistering, so a second call does nothing.
                mReceiver = null;
            }
            if (mShareInfoUpdateReceiver != null) {
                mShareInfoUpdateReceiver.unregister();
                mShareInfoUpdateReceiver = null;
            }
        }
    }

    /**
     * Each activity can return true in order to have the sliding menu refreshed
     * by calling {@link #refreshSlidingMenu()} when share info is updated.
     * @return boolean
     */
    public boolean isNewItemsCountBadgesVisibleOnSlidingMenu() {
        return false;
    }

    /**
     * <p><code>onApplicationExitBroadcastReceived</code> is a hook method that all inheriting classes should
     * override.</p>
     * <p>This class is called when the {@link #mReceiver} receives a broadcast</p>
     */
    protected void onApplicationExitBroadcastReceived() {
        // The exited flag comes first so code that checks getExited stops; the EXITING state then
        // makes activities created later fail the RUNNING check and close too.
        setExited(true);
        mApiConfigManager.setApplicationState(ApplicationState.EXITING);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectedApplication) getApplication()).inject(this);
        // Subclasses must check getExited after calling super.onCreate, because finish here does
        // not stop their own onCreate from running.
        if(!checkIfAppForceCloseOrCrashed()){ //automatically finished if app is crashed or closed
            if(mResetAppStateToRunning){
                mApiConfigManager.setApplicationState(ApplicationState.RUNNING);
                // One-shot: the flag is cleared so the reset happens at most once per instance.
                mResetAppStateToRunning = false;
            }
        }
    }

    final void relaunchApp(){
        Context context = getApplicationContext();
        PackageManager pm = getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mLog.debug("RootActivity", "checkIfAppForceCloseOrCrashed, relaunch called");
        startActivity(launchIntent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        getSupportMenuInflater();

        MenuInflaterWrapper.prepareMenu(this, menu);

        return true;
    }

    @Override
    public MenuInflater getSupportMenuInflater() {
        MenuInflater menuExtension = super.getSupportMenuInflater();
        // A new wrapper is built on every call around the framework inflater.
        return new MenuInflaterWrapper(getApplicationContext(), menuExtension);
    }

    // Override onCreateView to set the colors of the items shown in the 3 dots menu
    private boolean isCamera() {
        return mApiConfigManager == null ? false : mApiConfigManager.isCamera();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // On API 9 and 10, or with the camera configuration, the internal menu item views are
        // built here so their background can be recolored; any failure returns null and falls back
        // to normal inflation.
        if ((isGingerbeard() || isCamera())
                && ("com.android.internal.view.menu.IconMenuItemView".equals(name)
                || "com.android.internal.view.menu.ListMenuItemView".equals(name))) {
            if (IconMenuItemView_class == null || !name.equals(IconMenuItemView_class.getName())) {
                IconMenuItemView_constructor = null;
                try {
                    IconMenuItemView_class = getClassLoader().loadClass(name);
                } catch (ClassNotFoundException ignored) {
                    return null;
                }
            }
            if (IconMenuItemView_class == null) {
                return null;
            }
            if (IconMenuItemView_constructor == null) {
                try {
                    IconMenuItemView_constructor =
                            IconMenuItemView_class.getConstructor(standard_inflater_constructor_signature);
                } catch (SecurityException ignored) {
                } catch (NoSuchMethodException ignored) {
                }
            }
            if (IconMenuItemView_constructor == null) {
                return null;
            }

            View ret;
            try {
                Object[] params = new Object[] {
                        context, attrs
                };
                ret = (View) IconMenuItemView_constructor.newInstance(params);
                if (ret == null) {
                    return null;
                }
                final View final_ret = ret;
                // Posted so the background is set after the current inflation pass rather than
                // inside it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        final_ret.setBackgroundResource(R.color.menu_item_background);
                    }
                });
            } catch (IllegalArgumentException ignored) {
                return null;
            } catch (InstantiationException ignored) {
                return null;
            } catch (IllegalAccessException ignored) {
                return null;
            } catch (InvocationTargetException ignored) {
                return null;
            }
            return ret;
        } else {
            return super.onCreateView(name, context, attrs);
        }
    }

    public static boolean isGingerbeard() {
        // True for API levels 9 and 10 only.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        final ActionMode realStartActionModeRet = super.startActionMode(callback);
        // Below API 16 the close button is looked up by its platform id name; anything that is not
        // a LinearLayout is left as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // recolor the text of the system action mode close button
            final View v =
                    findViewById(Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android"));
            if (v instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) v;

                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                    View current = linearLayout.getChildAt(i);
                    if (current instanceof TextView) {
                        ((TextView) current).setTextColor(getResources().getColor(R.color.action_mode_close_button_text));
                    }
                }
            }
        }
        return realStartActionModeRet;
    }

    protected boolean isApplicationStateValidForActivity(ApplicationState state) {
        // Default rule: only RUNNING is valid; subclasses may widen it.
        return (state == ApplicationState.RUNNING);
    }

    protected boolean getAllowConnectivityWarnings() {
        return true;
    }

    protected boolean getInMctActivity(){
        return false;
    }

    protected void setInMctActivity(){
        // Pushes this activity's value into the shared runtime state on every resume.
        mActivityRuntimeState.setInMctActivity(this, getInMctActivity());
    }

    protected void setAllowConnectivityWarnings(){
        mActivityRuntimeState.setConnectivityWarningAllowed(this, getAllowConnectivityWarnings());
    }

    /**
     * <code>checkIfAppForceCloseOrCrashed</code> finishes this activity when the application state
     * is not valid for it and relaunches the app once after a crash.
     * @return true if the activity was exited
     */
    private boolean checkIfAppForceCloseOrCrashed() {
        boolean appForceCloseOrCrached=false;
        ApplicationState state = mApiConfigManager.getApplicationState();
        if (!isApplicationStateValidForActivity(state)) {
            mLog.debug(LOG_TAG, "Exiting due to application crash or relaunch, state: %s, this: 0x%h", state, this);
            mNotificationCreator.cancelAllNotifications();
            setExited(true);
            // finish is called only if it has not already been called, for example by a subclass.
            if(!this.isFinishing()){
                finish();
            }
            if (state == ApplicationState.CRASHED) {
                if (!mRelauched) {
                    // Static flag, so only the first activity that sees the crashed state in this
                    // process relaunches the app.
                    mRelauched = true;
                    // Below API 14 the relaunch is delayed by 200 ms; on later levels it starts at
                    // once.
                    if (mApiConfigManager.getApiLevel() < 14) {
                        // relaunch after a short delay
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                relaunchApp();
                            }
                        }, 200);
                    } else {
                        relaunchApp();
                    }
                } else {
                    mLog.debug(LOG_TAG, "already relauched!");
                }
            }
            appForceCloseOrCrached=true;
        }
        return appForceCloseOrCrached;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the hooks below so receivers see the activity as resumed.
        mIsResumed = true;
        mActivityRuntimeState.setInForeground(true);
        setAllowConnectivityWarnings();
        setInMctActivity();
        if (isStartingShareInfoUpdatesOnResume()) {
            mShareStateManager.startUpdateService();
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so a share info broadcast arriving during the pause is
        // ignored.
        mIsResumed = false;
        mActivityRuntimeState.setInForeground(false);
        super.onPause();
    }
    /**
     * <p><code>refreshSlidingMenu</code> refreshes the sliding menu, for example when
     * a <code>SHARE_INFO_UPDATED</code> event is received by the ShareInfoUpdateReceiver</p>
     */
    public void refreshSlidingMenu() {
        if (mSlidingMenuFragment != null) {
            mSlidingMenuFragment.refreshAdapter();
        }
    }

    public Bundle getExtras() {
        Intent intent = getIntent();
        // Null when there is no intent or the intent has no extras.
        return intent == null ? null : intent.getExtras();
    }

    protected void showWarningActivity(String warningMessage) {
        showWarningActivity(getString(R.string.msg_warning_title_j462), warningMessage);
    }
    
    protected void showWarningActivity(String warningTitle, String warningMessage) {
        Intent warningActivity = new Intent(getApplicationContext(), WarningActivity.class);
        warningActivity.putExtra("TITLE_FULL", warningTitle);
        warningActivity.putExtra("BODY_FULL", warningMessage);
        // NO_HISTORY keeps the warning off the back stack once left; CLEAR_TOP brings back an
        // existing instance instead of stacking another.
        warningActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(warningActivity);
    }
}
