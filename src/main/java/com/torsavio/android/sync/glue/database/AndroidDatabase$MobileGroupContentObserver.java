/*
 * Observer on the contact groups table whose change callback does nothing, so group edits set no
 * refetch flag.
 */
package com.torsavio.android.sync.glue.database;

import android.database.ContentObserver;

class AndroidDatabase$MobileGroupContentObserver extends ContentObserver {

    final AndroidDatabase ksDatabase;

    AndroidDatabase$MobileGroupContentObserver(final AndroidDatabase ksdbInstance) {
      super(null);
      this.ksDatabase = ksdbInstance;
    }

    public synchronized void onChange(boolean selfChange) {
    }

  }
