package com.torsavio.dsp.service.prefs;

import java.io.IOException;

/**
 * Named preference nodes that persist across restarts.
 */
public interface PreferencesService {

    Preferences getPreferences(String name) throws IOException;

    boolean hasPreferences(String name);

    void renamePreferences(String from, String to);
}
