package com.bridato.syncdrive.android.model.datalayer.store.preferences;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Preferences kept in a file of their own name, for parts that run before the app's injection
 * graph exists; without a name, the default preferences.
 */
public class PreferencesEndPointImpl extends PreferencesEndPoint {

    public PreferencesEndPointImpl(Context context, String name) {
        super(name == null ? PreferenceManager.getDefaultSharedPreferences(context)
                : context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }
}
