/*
 * Watches the raw contacts table and, on each change, sets the owning database's fToRefetch flag
 * and saves it as "refetchForStats" in the session preferences, so the next statistics call
 * recounts pending items. Nothing is saved when those preferences do not exist yet, and a failed
 * save is only printed.
 */
package com.torsavio.android.sync.glue.database;

import android.database.ContentObserver;

import com.torsavio.android.Session;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.dsp.service.prefs.PreferencesService;

import java.io.IOException;

/**
 * Built with a null handler, so the change callback does not run on a handler thread chosen by
 * this class.
 */
class AndroidDatabase$ContactContentObserver extends ContentObserver {
  final AndroidDatabase contactsDBObject;

  AndroidDatabase$ContactContentObserver(final AndroidDatabase ksdbInstance) {
    super(null);
    this.contactsDBObject = ksdbInstance;
  }

  public synchronized void onChange(boolean selfChange) {
    contactsDBObject.fToRefetch = true;

    PreferencesService pservice = (PreferencesService) contactsDBObject.fBundleContext
        .getService(PreferencesService.class.getName());
    if (pservice.hasPreferences(Session.PREFERENCES_NAME)) {
      try {
        Preferences p = pservice.getPreferences(Session.PREFERENCES_NAME);
        p.putBoolean("refetchForStats", contactsDBObject.fToRefetch);
        p.save();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
