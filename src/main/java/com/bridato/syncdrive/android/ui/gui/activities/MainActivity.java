package com.bridato.syncdrive.android.ui.gui.activities;

/**
 * The base of the screens that take part in the sign-in (welcome, carrier login and registration,
 * tariffs, roaming) and of the home screen: an AbstractLauncherActivity that loads its views once
 * the authentication answers.
 */
public abstract class MainActivity extends AbstractLauncherActivity {
}
