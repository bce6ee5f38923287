package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.bridato.syncdrive.android.ui.gui.activities.RootActivity;

/**
 * The screens' menu inflater: inflates through the ActionBarSherlock inflater, and prepareMenu
 * hides the whole options menu when the configuration switches menus off ("menu.disabled").
 */
public class MenuInflaterWrapper extends MenuInflater {

    private final MenuInflater inflater;

    public MenuInflaterWrapper(Context context, MenuInflater inflater) {
        super(context);
        this.inflater = inflater;
    }

    @Override
    public void inflate(int menuRes, Menu menu) {
        inflater.inflate(menuRes, menu);
    }

    public static void prepareMenu(Activity activity, Menu menu) {
        if (activity instanceof RootActivity && ((RootActivity) activity).mApiConfigManager != null
                && ((RootActivity) activity).mApiConfigManager.isMenuDisabled()) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        }
    }
}
