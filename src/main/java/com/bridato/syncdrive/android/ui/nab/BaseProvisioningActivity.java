package com.bridato.syncdrive.android.ui.nab;

import com.bridato.syncdrive.android.model.nab.model.SignUpObject;

/**
 * Base of the sign-up steps that choose what to back up: holds the sign-up object handed from step
 * to step and goes on to the profile introduction or the e-mail step.
 */
public abstract class BaseProvisioningActivity extends NabBaseActivity {

    /** Whether the user chose contacts during this sign-up; the data-class lists keep it checked. */
    public static boolean contactsSelected;

    protected SignUpObject signUpObject;

    /** Opens the step after the data classes, as the phone's data-class step does. */
    protected void launchNext() {
        if (mApiConfigManager.isProfileIntroductionEnabled()) {
            mActivityLauncher.launchSignUpProfileIntroduction(this, signUpObject);
        } else {
            mActivityLauncher.launchNewSignUpFlowEmailActivity(this, signUpObject);
        }
    }
}
