/*
 * Opens the app's screens from activities and contexts: each method builds an explicit intent for
 * one screen, adds the flags and extras that screen reads, and starts it. Sign-up and login steps
 * are started for a result with request code EXIT_ON_PROVISION and pass a SignUpObject on under
 * one shared extra key, so each step can hand the same object to the next. The two main-screen
 * launchers also restart sync through the application object, finish the calling activity and
 * record in PreferenceManager that authentication has succeeded. The single instance is built by
 * injection with its three collaborators.
 */
package com.bridato.syncdrive.android.ui.nab.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.AccessCodeActivity;
import com.bridato.syncdrive.android.ui.gui.activities.AddToGroupActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ContactCleanUpActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GroupsContactsListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ProfileActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ProfileDetailInformation;
import com.bridato.syncdrive.android.ui.gui.activities.ProfileInformation;
import com.bridato.syncdrive.android.ui.gui.activities.ProfileIntroduction;
import com.bridato.syncdrive.android.ui.gui.activities.ProfileSettings;
import com.bridato.syncdrive.android.ui.gui.activities.ProfileSetup;
import com.bridato.syncdrive.android.ui.gui.activities.ProfileViewActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SplashConnectingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.StandAloneMainMenuActivity;
import com.bridato.syncdrive.android.ui.nab.AddAccountActivity;
import com.bridato.syncdrive.android.ui.nab.CameraSplashActivity;
import com.bridato.syncdrive.android.ui.nab.ContactCleanUpDetails;
import com.bridato.syncdrive.android.ui.nab.ContactHistory;
import com.bridato.syncdrive.android.ui.nab.JDMdnLogin;
import com.bridato.syncdrive.android.ui.nab.NabBaseActivity;
import com.bridato.syncdrive.android.ui.nab.NabTabletSplashActivity;
import com.bridato.syncdrive.android.ui.nab.QuotaManagement;
import com.bridato.syncdrive.android.ui.nab.SelectGoogleAccountActivity;
import com.bridato.syncdrive.android.ui.nab.SettingsGoogleAccountActivity;
import com.bridato.syncdrive.android.ui.nab.SignUpFlowEmail;
import com.bridato.syncdrive.android.ui.nab.SignUpFlowProfileInformation;
import com.bridato.syncdrive.android.ui.nab.SignUpFlowProfileIntroduction;
import com.bridato.syncdrive.android.ui.nab.SignUpFlowProfileSetup;
import com.bridato.syncdrive.android.ui.nab.SignUpFlowStepDataClasses;
import com.bridato.syncdrive.android.ui.nab.SnapshotDetails;
import com.bridato.syncdrive.android.ui.nab.TabletSignUpFlowDataClasses;
import com.bridato.syncdrive.android.ui.nab.TermsOfService;
import com.bridato.syncdrive.android.ui.nab.WifiLogin;
import com.bridato.syncdrive.android.ui.p2p.activities.ModeSelectionActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ActivityLauncher {

    /**
     * Supplies the default action that replaces a launcher or empty action on main-screen intents.
     */
    private final IntentActivityManager mIntentActivityManager;
    /**
     * Holds the flag that authentication has succeeded before; launchMainActivity reads it and
     * both main-screen launchers set it.
     */
    private final PreferenceManager mPreferenceManager;
    /**
     * Used only to turn buddy sync off when the user skips profile matching.
     */
    private final NabUtil mNabUtil;

    /**
     * Request code for every startActivityForResult call here except the add-account and
     * add-to-group launchers; the caller's onActivityResult receives 2 for these screens.
     */
    public static final int EXIT_ON_PROVISION = 2;

    @Inject
    public ActivityLauncher(IntentActivityManager intentActivityManager, PreferenceManager prefManager,
            NabUtil nabUtil) {
        mIntentActivityManager = intentActivityManager;
        mPreferenceManager = prefManager;
        mNabUtil = nabUtil;
    }

    public void launchWifiLogin(Activity baseActivity) {
        Intent wifiIntent = new Intent(baseActivity, WifiLogin.class);
        // REORDER_TO_FRONT moves an existing WifiLogin instance in the task to the top instead of
        // stacking a second copy.
        wifiIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        baseActivity.startActivityForResult(wifiIntent, EXIT_ON_PROVISION);

    }

    public void launchMdnLogin(Activity baseActivity, SignUpObject signUpObject) {
        Intent mdnIntent = new Intent(baseActivity, JDMdnLogin.class);
        mdnIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Every sign-up step uses this same extra key, so the object keeps travelling through the
        // flow; the overload below starts the login without it.
        mdnIntent.putExtra("sign_up_object_13_5", signUpObject);
        baseActivity.startActivityForResult(mdnIntent, EXIT_ON_PROVISION);
    }

    public void launchMdnLogin(Activity baseActivity) {
        Intent mdnIntent = new Intent(baseActivity, JDMdnLogin.class);
        mdnIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        baseActivity.startActivityForResult(mdnIntent, EXIT_ON_PROVISION);
    }

    public void launchMCTFlow(Context baseContext) {
        Intent mctIntent = new Intent(baseContext, ModeSelectionActivity.class);
        // NEW_TASK lets this start from a context that is not an activity; CLEAR_TOP removes any
        // activities above an existing ModeSelectionActivity in its task.
        mctIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        baseContext.startActivity(mctIntent);
    }

    public void launchNewSignUpFlow(Activity baseActivity, SignUpObject signUpObject) {
        Intent newSignUpFlow = new Intent(baseActivity, SignUpFlowStepDataClasses.class);
        newSignUpFlow.putExtra("sign_up_object_13_5", signUpObject);
        newSignUpFlow.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        baseActivity.startActivityForResult(newSignUpFlow, EXIT_ON_PROVISION);
    }

    public void launchNewSignUpFlowEmailActivity(Activity baseActivity,
            SignUpObject signUpObject) {
        Intent emailActivityIntent = new Intent(baseActivity, SignUpFlowEmail.class);
        emailActivityIntent.putExtra("sign_up_object_13_5", signUpObject);
        emailActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        baseActivity.startActivityForResult(emailActivityIntent, EXIT_ON_PROVISION);
    }

    public void launchTermsOfService(Context baseContext) {
        Intent tosIntent = new Intent(baseContext, TermsOfService.class);
        // Same flag set as launchMCTFlow, so a non-activity context can start it.
        tosIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        baseContext.startActivity(tosIntent);
    }

    public void launchMainActivity(Context baseContext, Intent intent) {
        // The application context must be SyncDrive and baseContext itself a NabBaseActivity, or
        // these casts throw ClassCastException before anything starts; sync restarts and the
        // caller finishes before the next screen is built.
        SyncDrive appObj = (SyncDrive) baseContext.getApplicationContext();
        appObj.restartSync();
        ((NabBaseActivity) baseContext).finish();

        Intent mainIntent = new Intent(baseContext, SplashConnectingActivity.class);
        // Only a call made while auth has never succeeded marks the intent with
        // no_auth_if_succeed_earlier; the preference is then set, so later calls leave the extra
        // out.
        if (!mPreferenceManager.isAuthSucceededEarlier()) {
            mainIntent.putExtra("no_auth_if_succeed_earlier", true);
            mPreferenceManager.setAuthSucceededEarlier(true);
        }

        // The incoming intent must not be null; for a get-content intent the method stops after
        // finishing the caller and no splash screen is started.
        if (!intent.getBooleanExtra("is_get_content_intent", false)) {
            // CLEAR_TASK with NEW_TASK empties the existing task so the splash becomes its root
            // and back does not lead to screens of the old task.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            String action = intent.getAction();
            // ACTION_MAIN, null or an empty action becomes the default from IntentActivityManager,
            // while any other action, such as a view action, passes on unchanged; all extras of
            // the incoming intent are copied too.
            if (Intent.ACTION_MAIN.equals(action) || TextUtils.isEmpty(action)) {
                action = mIntentActivityManager.getDefaultAction();
            }
            mainIntent.setAction(action);
            mainIntent.putExtras(intent);
            baseContext.startActivity(mainIntent);
        }

    }

    public void launchStandAloneMainActivity(Context baseContext, Intent intent) {
        SyncDrive appObj = (SyncDrive) baseContext.getApplicationContext();
        appObj.restartSync();
        ((NabBaseActivity) baseContext).finish();

        Intent mainIntent = new Intent(baseContext, StandAloneMainMenuActivity.class);
        // Unlike launchMainActivity, the preference is set on every call and no extra or action
        // from the incoming intent reaches the new screen.
        mPreferenceManager.setAuthSucceededEarlier(true);

        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        baseContext.startActivity(mainIntent);

    }

    public void launchQuotaManagementActivity(Activity baseActivity) {
        Intent quotaManagementIntent = new Intent(baseActivity, QuotaManagement.class);
        // Started without a result; REORDER_TO_FRONT reuses an existing QuotaManagement in the
        // task.
        quotaManagementIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        baseActivity.startActivity(quotaManagementIntent);
    }

    public void launchContactsCleanUpDetails(Activity baseActivity,
            NabParcellable dedupParcellable) {
        // The dedup result travels as a NabParcellable under DEDUPED_LIST; the overload below also
        // sends the SIM contact count under SIMCONTACTS to the same screen.
        Intent cleanUpIntent = new Intent(baseActivity, ContactCleanUpDetails.class);
        cleanUpIntent.putExtra("DEDUPED_LIST",
            dedupParcellable);
        baseActivity.startActivity(cleanUpIntent);
    }

    public void launchContactsCleanUpDetails(Activity baseActivity,
            NabParcellable dedupParcellable, int noOfSimContacts) {
        Intent cleanUpIntent = new Intent(baseActivity, ContactCleanUpDetails.class);
        cleanUpIntent.putExtra("SIMCONTACTS", noOfSimContacts);
        cleanUpIntent.putExtra("DEDUPED_LIST",
            dedupParcellable);
        baseActivity.startActivity(cleanUpIntent);
    }

    public void launchContactCleanUpActivity(Activity baseActivity) {
        Intent cleanUpIntent = new Intent(baseActivity, ContactCleanUpActivity.class);
        // CLEAR_TOP returns to an existing ContactCleanUpActivity, closing the screens started
        // above it, rather than adding another.
        cleanUpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        baseActivity.startActivity(cleanUpIntent);
    }

    public void launchSnapshotDetailsActivity(Activity baseActivity, int rollbackDay) {
        Intent snapshotDetailIntent = new Intent(baseActivity, SnapshotDetails.class);
        // The detail screen gets the chosen day under the rollbackday extra.
        snapshotDetailIntent.putExtra("rollbackday", rollbackDay);
        snapshotDetailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        baseActivity.startActivity(snapshotDetailIntent);;
    }

    public void launchContactHistoryActivity(Activity baseActivity,
            Map<String, Object> response) {
        Intent contactHistoryIntent = new Intent(baseActivity, ContactHistory.class);
        // The response map is wrapped in a NabParcellable so it can ride in the intent under
        // snapshotExtras.
        NabParcellable parcellable = new NabParcellable();
        parcellable.setData(response);
        contactHistoryIntent.putExtra("snapshotExtras", parcellable);
        contactHistoryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        baseActivity.startActivity(contactHistoryIntent);
    }

    public void launchSignUpProfileIntroduction(Activity baseActivity,
            SignUpObject signUpObject) {
        Intent profileIntroductionIntent = new Intent(baseActivity,
                SignUpFlowProfileIntroduction.class);
        profileIntroductionIntent.putExtra("sign_up_object_13_5", signUpObject);
        profileIntroductionIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        baseActivity.startActivityForResult(profileIntroductionIntent, EXIT_ON_PROVISION);
    }

    public void launchSignUpProfileInformation(Activity baseActivity,
            SignUpObject signUpObject) {
        Intent signUpProfileInformationIntent = new Intent(baseActivity,
                SignUpFlowProfileInformation.class);
        signUpProfileInformationIntent.putExtra("sign_up_object_13_5", signUpObject);
        signUpProfileInformationIntent
            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        baseActivity.startActivityForResult(signUpProfileInformationIntent,
            EXIT_ON_PROVISION);
    }

    public void launchSignUpProfileSetup(Activity baseActivity,
            SignUpObject signUpObject) {
        Intent signUpProfileInformationIntent = new Intent(baseActivity,
                SignUpFlowProfileSetup.class);
        signUpProfileInformationIntent.putExtra("sign_up_object_13_5", signUpObject);
        signUpProfileInformationIntent
            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        baseActivity.startActivityForResult(signUpProfileInformationIntent,
            EXIT_ON_PROVISION);
    }

    public void launchProfileIntroduction(Activity baseActivity) {
        Intent profileIntroduction = new Intent(baseActivity, ProfileIntroduction.class);
        // Profile screens use CLEAR_TOP and are started without a result, unlike the sign-up
        // profile steps above, which reorder to front and report back with EXIT_ON_PROVISION.
        profileIntroduction.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        baseActivity.startActivity(profileIntroduction);
    }

    public void launchProfileInformation(Activity baseActivity) {
        Intent profileInformation = new Intent(baseActivity, ProfileInformation.class);
        profileInformation.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        baseActivity.startActivity(profileInformation);
    }

    public void launchProfileSetup(Activity baseActivity) {
        Intent profileSetupIntent = new Intent(baseActivity, ProfileSetup.class);
        profileSetupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        baseActivity.startActivity(profileSetupIntent);
    }

    /**
     * The user skipped matching the profile with the buddies: the buddy sync stays off and the
     * home screen opens in place of the profile screens.
     */
    public void updateStatusOfUserAndStartHomeActivity(Activity activity) {
        mNabUtil.updateBuddySyncStatus(false);
        Intent homeIntent = new Intent(activity, StandAloneMainMenuActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(homeIntent);
        // The caller is finished after the home screen starts, so back does not lead to it.
        activity.finish();
    }

    public void launchProfileSettings(Context baseContext) {
        Intent profileSettingsIntent = new Intent(baseContext, ProfileSettings.class);
        profileSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        baseContext.startActivity(profileSettingsIntent);;
    }

    public void launchProfileDetailInformation(Context baseContext) {
        Intent profileIntroduction = new Intent(baseContext, ProfileDetailInformation.class);
        profileIntroduction.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        baseContext.startActivity(profileIntroduction);
    }

    public void launchProfileActivity(Context baseContext, String profilename) {
        Intent profileIntroduction = new Intent(baseContext, ProfileViewActivity.class);
        // ProfileViewActivity gets the name under profilename; a null name is put as a null extra.
        profileIntroduction.putExtra("profilename", profilename);
        profileIntroduction.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        baseContext.startActivity(profileIntroduction);
    }

    public void launchProfileView(Context baseContext) {
        Intent profileView = new Intent(baseContext, ProfileActivity.class);
        profileView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        baseContext.startActivity(profileView);
    }

    public void launchContactGroupActivity(Activity baseActivity, String groupName) {
        Intent groupIntent = new Intent(baseActivity, GroupsContactsListActivity.class);
        // Only group_name carries data; title, contact_key and monitor_group_screen are sent as
        // empty strings, and no flags are added.
        groupIntent.putExtra("group_name", groupName);
        groupIntent.putExtra("title", "");
        groupIntent.putExtra("contact_key", "");
        groupIntent.putExtra("monitor_group_screen", "");
        baseActivity.startActivity(groupIntent);
    }

    /**
     * Hands the SignUpObject on to Google account selection; the result comes back with
     * EXIT_ON_PROVISION like the other sign-up steps.
     */
    public void launchGoogleAccountActivity(Activity baseActivity, SignUpObject object) {
        Intent googleAccountActivity = new Intent(baseActivity,
                SelectGoogleAccountActivity.class);
        googleAccountActivity.putExtra("sign_up_object_13_5", object);
        googleAccountActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        baseActivity.startActivityForResult(googleAccountActivity, EXIT_ON_PROVISION);
    }

    public void launchSettingsGoogleAccountClass(Activity baseActivity,
            SignUpObject signUpObject) {
        Intent settingsGoogleAccountActivity = new Intent(baseActivity,
                SettingsGoogleAccountActivity.class);
        settingsGoogleAccountActivity.putExtra("sign_up_object_13_5", signUpObject);
        settingsGoogleAccountActivity
            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        baseActivity.startActivityForResult(settingsGoogleAccountActivity,
            EXIT_ON_PROVISION);
    }

    public void launchCameraSplash(Context baseContext, Intent launchingIntent) {
        Intent cameraSplashIntent = new Intent(baseContext, CameraSplashActivity.class);
        // constructIntent copies the launching intent's extras and action, so the splash sees the
        // same request that opened the caller.
        constructIntent(launchingIntent, cameraSplashIntent);
        baseContext.startActivity(cameraSplashIntent);
    }

    public void launchTabletLogin(Context baseContext, Intent launchingIntent) {
        Intent tabletLoginIntent = new Intent(baseContext, NabTabletSplashActivity.class);
        // Same path as launchCameraSplash: extras and action of the launching intent carry over.
        constructIntent(launchingIntent, tabletLoginIntent);
        baseContext.startActivity(tabletLoginIntent);
    }

    private void constructIntent(Intent source, Intent target) {
        // Flags of the source are not copied; only REORDER_TO_FRONT is set. The action is copied
        // only when present, so a source without one leaves the target's action null.
        target.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        target.putExtras(source);
        if (source.getAction() != null) {
            target.setAction(source.getAction());
        }
    }

    public void launchTabletSignupDataClasses(Activity baseActivity,
            SignUpObject signUpObject) {
        Intent tabletSignUpIntent = new Intent(baseActivity,
                TabletSignUpFlowDataClasses.class);
        tabletSignUpIntent.putExtra("sign_up_object_13_5", signUpObject);
        tabletSignUpIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        baseActivity.startActivityForResult(tabletSignUpIntent, EXIT_ON_PROVISION);
    }

    public void launchAddAccountActivity(Activity activity, int resultCode) {
        Intent addAccountIntent = new Intent(activity, AddAccountActivity.class);
        addAccountIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The caller picks the request code, so its onActivityResult must match on the value
        // passed here.
        activity.startActivityForResult(addAccountIntent,resultCode);
    }

    public void launchAddToGroupActivity(final Activity activity, List<String> ids) {
        final Intent addToGroupIntent = new Intent(activity, AddToGroupActivity.class);
        addToGroupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // putStringArrayListExtra needs an ArrayList, so any List is copied into one; a null list
        // throws NullPointerException in the ArrayList constructor.
        addToGroupIntent.putStringArrayListExtra("_id",
                new ArrayList<String>(ids));
        // Request code 3, not EXIT_ON_PROVISION; launchAddToGroupContactActivity uses the same
        // code and adds only the accountName extra.
        activity.startActivityForResult(addToGroupIntent,
                3);
    }

    public void launchAddToGroupContactActivity(final Activity activity,
            List<String> ids, String accountName) {

        final Intent addToGroupIntent = new Intent(activity, AddToGroupActivity.class);
        addToGroupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        addToGroupIntent.putStringArrayListExtra("_id",
                new ArrayList<String>(ids));
        addToGroupIntent.putExtra("accountName", accountName);
        activity.startActivityForResult(addToGroupIntent,
                3);
    }

    public void launchMhoodDownloadActivity(Context context, Map<String, Object> data) {
        // An implicit intent resolved by its action string. The PendingIntent stored under
        // RILPendingIntent is passed on as PendingIntent; it is null if the key is missing, and a
        // value of another type makes the cast throw ClassCastException.
        Intent marketIntent = new Intent("com.bridato.syncdrive.android.Mhood");
        PendingIntent pendingIntent = (PendingIntent) data
                .get("RILPendingIntent");
        marketIntent.putExtra("PendingIntent", pendingIntent);
        context.startActivity(marketIntent);
    }

    public void launchAccessCodeActivity(final Activity activity) {
        final Intent accessCodeActivityIntent = new Intent(activity,
                AccessCodeActivity.class);
        accessCodeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The access-code screen reports back with the same request code as the sign-up steps, so
        // the caller cannot tell these results apart by code alone.
        activity.startActivityForResult(accessCodeActivityIntent, EXIT_ON_PROVISION);
    }

    /** An intent for the content transfer's information screen showing the given case. */
    public Intent createInfoActivity(Context context, int infoCase) {
        final Intent intent = new Intent(context,
                com.bridato.syncdrive.android.ui.p2p.activities.InfoActivity.class);
        intent.putExtra(com.bridato.syncdrive.android.ui.p2p.activities.InfoActivity.EXTRA_CASE, infoCase);
        // The intent is returned, not started; the caller decides how to launch it.
        return intent;
    }
}
