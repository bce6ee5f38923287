/*
 * Works out which account name a sync session writes contacts to and which name keys its stored
 * settings and counters. resolveAccounts must run before either getter, and as a side effect it
 * copies the session preferences into the database's sessionPrefs field, which later database
 * methods read. For an account name containing "@gmail", or on a tablet, both names are the given
 * account. Otherwise the preferred name is the stored phone number and the write account is the
 * first entry from the mapping service, left null when that lookup throws.
 */
package com.torsavio.android.sync.glue.database;

import com.torsavio.android.Session;
import com.torsavio.android.sync.glue.dao.AccountToSync;
import com.torsavio.android.sync.glue.dao.AndroidDBMapping;

class AndroidDatabase$GetAppropriateAccountNamesAndTypes {


    final AndroidDatabase database;
    private String writeAccountName;
    private String preferredName;
    private String accountName;

    public AndroidDatabase$GetAppropriateAccountNamesAndTypes(AndroidDatabase database,
        String accountName) {
      this.database = database;
      this.accountName = accountName;
    }

    public final String getPreferredName() {
      return preferredName;
    }

    public final String getWriteAccountName() {
      return writeAccountName;
    }

    public final AndroidDatabase$GetAppropriateAccountNamesAndTypes resolveAccounts() {
      Session session = (Session) this.database.fBundleContext
          .getService(Session.class.getName());
      database.sessionPrefs = session.getPreferences();
      writeAccountName = null;
      if (this.database.isTheAccountTypeGoogle(this.accountName) || database
          .isDeviceTypeTablet()) {
        preferredName = this.accountName;
        writeAccountName = this.accountName;
      } else {
        preferredName = this.database.sessionPrefs.getString("phoneNumber",
            "");
        AndroidDBMapping contactAccount = (AndroidDBMapping) this.database.fBundleContext
            .getService(AndroidDBMapping.class
                .getName());
        AccountToSync[] accToSync = null;
        try {
          accToSync = contactAccount.getWriteAccounts();
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (accToSync != null) {
          writeAccountName = accToSync[0].getName();
        }
      }
      return this;
    }

  }
