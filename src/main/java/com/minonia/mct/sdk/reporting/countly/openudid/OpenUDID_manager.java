package com.minonia.mct.sdk.reporting.countly.openudid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.minonia.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives the device one id that the apps with an OpenUDID service share. sync takes the id kept in
 * this app's preferences; without one it asks each OpenUDID service on the phone in turn (the
 * answer echoes a random token before the id) and keeps the id given most often, or a new random
 * one when none has an id. This app's OpenUDID_service then hands the kept id to the others.
 */
public class OpenUDID_manager implements ServiceConnection {
    private static final String TAG = "OpenUDID";
    public static final String PREFS_NAME = "openudid_prefs";
    public static final String PREF_KEY = "openudid";
    public static final String ACTION = "org.OpenUDID.GETUDID";

    private static String openUDID;
    private static boolean initialized;

    private final Context context;
    private final Log log;
    private final SharedPreferences preferences;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Integer> receivedIds = new HashMap<String, Integer>();
    private List<ResolveInfo> services;

    private OpenUDID_manager(Context context, Log log) {
        this.context = context;
        this.log = log;
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void sync(Context context, Log log) {
        OpenUDID_manager manager = new OpenUDID_manager(context, log);
        openUDID = manager.preferences.getString(PREF_KEY, null);
        if (openUDID != null) {
            initialized = true;
            return;
        }
        manager.services = context.getPackageManager().queryIntentServices(new Intent(ACTION), 0);
        manager.bindNext();
    }

    public static String getOpenUDID() {
        return openUDID;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Binds the next service in the list, or settles the id when none is left. */
    private void bindNext() {
        while (services != null && !services.isEmpty()) {
            ResolveInfo info = services.remove(0);
            Intent intent = new Intent(ACTION);
            intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
            if (context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                return;
            }
        }
        settle();
    }

    private void settle() {
        String best = null;
        int most = 0;
        for (Map.Entry<String, Integer> entry : receivedIds.entrySet()) {
            if (entry.getValue() > most) {
                best = entry.getKey();
                most = entry.getValue();
            }
        }
        if (best == null) {
            best = Long.toHexString(random.nextLong());
            log.debug(TAG, "no id from other apps, made %s", best);
        }
        openUDID = best;
        preferences.edit().putString(PREF_KEY, best).commit();
        initialized = true;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            int token = random.nextInt();
            data.writeInt(token);
            if (service != null) {
                service.transact(1, data, reply, 0);
                if (reply.readInt() == token) {
                    String id = reply.readString();
                    if (id != null) {
                        Integer count = receivedIds.get(id);
                        receivedIds.put(id, count == null ? 1 : count + 1);
                    }
                }
            }
        } catch (RemoteException e) {
            log.warn(TAG, "%s did not answer: %s", name, e.getMessage());
        } finally {
            data.recycle();
            reply.recycle();
        }
        context.unbindService(this);
        bindNext();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
