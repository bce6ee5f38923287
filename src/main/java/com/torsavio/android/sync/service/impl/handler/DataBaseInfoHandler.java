package com.torsavio.android.sync.service.impl.handler;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.torsavio.android.handler.AbstractHandler;
import com.torsavio.android.sync.provider.Dataclasses;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Answers sp/action/getAccounts with "getAccountResult": the session's phone number and the
 * accounts that have dataclass settings, each once.
 */
public class DataBaseInfoHandler extends AbstractHandler {

    public DataBaseInfoHandler() {
        super("sp/action/getAccounts/complete");
    }

    @Override
    protected void handleEventInternal(Event event, ServiceReference ref) {
        Vector<String> accounts = new Vector<String>();
        String phoneNumber = fPreferences.getString("phoneNumber", null);
        if (!TextUtils.isEmpty(phoneNumber)) {
            accounts.add(phoneNumber);
        }
        Context context = (Context) fContext.getService(Context.class.getName());
        Cursor cursor = context.getContentResolver().query(Dataclasses.DataclassSettings.CONTENT_URI,
                new String[] { "account_name" }, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String account = cursor.getString(0);
                    if (account != null && !accounts.contains(account)) {
                        accounts.add(account);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        Hashtable<String, Object> result = new Hashtable<String, Object>();
        result.put("getAccountResult", accounts);
        event.setResult(new Event(null, null, result, 0, event.getSource()));
    }
}
