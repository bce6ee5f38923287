package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

/**
 * The warning screen that the application opens from outside an activity (e.g. no space left):
 * the same texts and button as WarningActivity, taken from the TITLE, HEAD, BODY and BUTTON extras.
 */
public class WarningButtonsActivity extends WarningActivity {
}
