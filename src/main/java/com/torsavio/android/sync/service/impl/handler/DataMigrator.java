package com.torsavio.android.sync.service.impl.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torsavio.android.handler.AbstractHandler;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

/**
 * Runs first when the session is loaded: a session without a phone number takes the one the app
 * keeps in ch_prefs.
 */
public class DataMigrator extends AbstractHandler {

    public DataMigrator() {
        super(null);
    }

    @Override
    protected void handleEventInternal(Event event, ServiceReference ref) {
        if (TextUtils.isEmpty(fPreferences.getString("phoneNumber", null))) {
            SharedPreferences prefs = ((Context) fContext.getService(Context.class.getName()))
                    .getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
            String phoneNumber = prefs.getString("phoneNumber", "");
            if (!TextUtils.isEmpty(phoneNumber)) {
                fPreferences.putString("phoneNumber", phoneNumber);
            }
        }
    }
}
