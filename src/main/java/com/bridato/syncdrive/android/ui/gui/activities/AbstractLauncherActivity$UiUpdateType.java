package com.bridato.syncdrive.android.ui.gui.activities;

/** The update that a stopped AbstractLauncherActivity owes its screen on resume. */
enum AbstractLauncherActivity$UiUpdateType {
    NONE, OPTION_MENU, ALL
}
