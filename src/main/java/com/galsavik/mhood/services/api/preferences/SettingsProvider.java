/*
 * Abstract content provider that also listens for shared preference changes; it adds no members.
 */
package com.galsavik.mhood.services.api.preferences;

import android.content.ContentProvider;
import android.content.SharedPreferences;

public abstract class SettingsProvider extends ContentProvider implements SharedPreferences.OnSharedPreferenceChangeListener{
    
}
