package com.minonia.mct.sdk.reporting.countly.openudid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.minonia.util.LogImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenUDIDTest {

    /** Asks the bound service as another app would: the answer echoes the token, then the id. */
    private static String ask(IBinder binder, int token) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInt(token);
        binder.transact(1, data, reply, 0);
        assertEquals(token, reply.readInt());
        return reply.readString();
    }

    /** Another app's OpenUDID service, which already holds an id. */
    static class OtherAppService extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            reply.writeInt(data.readInt());
            reply.writeString("0ther4pp1d");
            return true;
        }
    }

    private static IBinder register(Application app, ComponentName component, IBinder binder) {
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter("org.OpenUDID.GETUDID"));
        Intent intent = new Intent("org.OpenUDID.GETUDID").setComponent(component);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
        return binder;
    }

    @Test
    public void takesTheIdOfOtherAppsAndGivesTheSameEachTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName own = new ComponentName(app, OpenUDID_service.class);
        IBinder binder = register(app, own, Robolectric.buildService(OpenUDID_service.class).create().get().onBind(null));
        register(app, new ComponentName("org.other.app", "org.other.app.OpenUDIDService"), new OtherAppService());

        OpenUDID_manager.sync(app, new LogImpl());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(OpenUDID_manager.isInitialized());
        assertEquals("0ther4pp1d", OpenUDID_manager.getOpenUDID());
        assertEquals("0ther4pp1d", ask(binder, 7));
        assertEquals("0ther4pp1d", ask(binder, 8));

        // A later sync keeps it without asking again.
        OpenUDID_manager.sync(app, new LogImpl());
        assertEquals("0ther4pp1d", OpenUDID_manager.getOpenUDID());
    }
}
