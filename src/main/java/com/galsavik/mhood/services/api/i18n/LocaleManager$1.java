/*
 * On the service's fixed locale action, drops the manager's cached LocaleInfo and reapplies the
 * locale; clearing first matters because loadCurrentLocale otherwise returns the stale cache
 * without asking the service.
 */
package com.galsavik.mhood.services.api.i18n;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LocaleManager$1 extends BroadcastReceiver {
    final LocaleManager manager;

    LocaleManager$1(LocaleManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.galsavik.mhood.services.action.LOCALE_CHANGED")) {
            this.manager.currentLocale = null;
            this.manager.applyLocale();
        }
    }
}
