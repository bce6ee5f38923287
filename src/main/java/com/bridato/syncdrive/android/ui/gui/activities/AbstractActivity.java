package com.bridato.syncdrive.android.ui.gui.activities;

/**
 * A screen with the app's injection, exit handling and logging but without the side menu and
 * bars of BaseActivity, for screens that only hand on an intent (search).
 */
public abstract class AbstractActivity extends RootActivity {
}
