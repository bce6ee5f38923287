package com.bridato.syncdrive.android.model.nab;

import static com.bridato.syncdrive.android.model.nab.SyncServiceSeam.failure;
import static com.bridato.syncdrive.android.model.nab.SyncServiceSeam.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.torsavio.android.sync.rpc.IOperation;
import com.torsavio.android.sync.rpc.ISyncManager;
import com.torsavio.android.sync.rpc.OperationResult;

import com.torsavio.android.dsp.service.prefs.AndroidPreferencesService;
import com.torsavio.android.sync.service.SyncPlatformServiceTest;
import com.torsavio.dsp.framework.impl.Framework;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.dsp.service.prefs.PreferencesService;
import com.torsavio.stubs.WsgServer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The contacts facade from a NabSyncServiceHandler down to the sync service's ISyncManager: each
 * action reaches its operation with the caller's map and reports the service's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class NabSyncServiceHandlerTest {

    @Test
    public void accountCallsAndTokenRenewal() {
        SyncServiceSeam seam = new SyncServiceSeam();
        seam.answer("doGetAccountSummary", failure(10006), ok("featureCode", "F2"), ok("featureCode", "F1"));
        Map<String, Object> params = new HashMap<>();
        params.put("X-SNCR-APP-ID", "app");
        Map result = (Map) seam.call(NabActions.GET_ACCOUNT_SUMMARY, params);
        // expired token: the tokens are renewed and the call is retried
        assertEquals(List.of("doGetAccountSummary", "doGetTokens", "doGetAccountSummary", "doGetAccountSummary"),
                seam.calls);
        assertEquals("F1", result.get("featureCode"));

        seam.calls.clear();
        params.put("email", "a@b.c");
        seam.call(NabActions.CREATE_ACCOUNT, params);
        seam.call(NabActions.UPDATEACCOUNT, params);
        assertEquals(List.of("doProvision", "doUpdateAccount"), seam.calls);
        assertEquals("a@b.c", seam.maps.get(seam.maps.size() - 1).get("email"));
    }

    @Test
    public void syncReportsSuccessStatusAndServerError() {
        SyncServiceSeam seam = new SyncServiceSeam();
        seam.answer("doGetLastSyncStatus", ok("lastSyncTime", 1234L));
        assertTrue(seam.call(NabActions.SYNCHRONIZE, new HashMap<>()) instanceof Map);
        assertEquals(1234L, ((Map) seam.call(NabActions.GET_LAST_SYNC_TIME, null)).get("lastSyncTime"));

        seam.answer("doSynchronize", failure(3002));
        NabException e = (NabException) seam.call(NabActions.SYNCHRONIZE, new HashMap<>());
        assertEquals(3002, e.getErrorCode());
        assertEquals(List.of("doSynchronize", "doGetLastSyncStatus", "doSynchronize"), seam.calls);

        // the sync service's receiver action starts a sync with the trigger's extras
        Intent trigger = new Intent().putExtra("com.torsavio.android.sync.extra.SYNC_TYPE", 1);
        seam.service.onStartCommand(new Intent("com.minonia.android.sync.contentHub.service.ReceiverAction")
                .putExtra("SYNC_RECEIVER", true).putExtra("OP_TRIGGER", trigger), 0, 1);
        SyncServiceSeam.awaitTrue(() -> seam.calls.size() == 4);
        assertEquals("doSynchronize", seam.calls.get(3));
        assertEquals(true, seam.maps.get(3).get("SYNC_RECEIVER"));
    }

    @Test
    public void contactsActionsReachTheirOperations() {
        SyncServiceSeam seam = new SyncServiceSeam();
        seam.answer("doGetCloudContacts", ok("contacts", List.of("Ann")));
        Map<String, Object> params = new HashMap<>();
        params.put("groupName", "Family");
        assertEquals(List.of("Ann"), ((Map) seam.call(NabActions.GET_CLOUD_CONTACTS, null)).get("contacts"));
        seam.call(NabActions.GET_BUDDIES, null);
        seam.call(NabActions.ADD_GROUPS, params);
        seam.call(NabActions.SET_DEFAULT_PROFILE, params);
        seam.call(NabActions.VALIDATE_MDN, params);
        assertEquals(List.of("doGetCloudContacts", "doGetBuddies", "doGroupsAdd", "doModifyProfileView",
                "doValidateMDN"), seam.calls);
        assertEquals("Family", seam.maps.get(2).get("groupName"));
    }

    @Test
    public void overlappingCallsEachGetTheirOwnOperationsResult() throws Exception {
        SyncServiceSeam seam = new SyncServiceSeam();
        CountDownLatch firstStarting = new CountDownLatch(1);
        CountDownLatch secondStarted = new CountDownLatch(1);
        // the first call's operation starts once the second call has started its own
        IOperation first = SyncServiceSeam.operation(ok("contacts", "first"), () -> {
            firstStarting.countDown();
            return secondStarted.await(10, TimeUnit.SECONDS);
        });
        IOperation second = SyncServiceSeam.operation(ok("contacts", "second"), () -> {
            secondStarted.countDown();
            return null;
        });
        seam.service.ServiceRef.set((ISyncManager) Proxy.newProxyInstance(ISyncManager.class.getClassLoader(),
                new Class<?>[] {ISyncManager.class},
                (proxy, method, args) -> method.getName().equals("doGetCloudContacts") ? first : second), true);
        FutureTask<OperationResult> firstCall = new FutureTask<>(() -> seam.service.getCloudContacts(new HashMap<>()));
        new Thread(firstCall).start();
        assertTrue(firstStarting.await(10, TimeUnit.SECONDS));
        assertEquals("second", seam.service.updateCloudContacts(new HashMap<>()).getExtras().get("contacts"));
        assertEquals("first", firstCall.get().getExtras().get("contacts"));
    }

    @Test
    public void resetClearsTheAccountAndProvisionIntentProvisions() {
        SyncServiceSeam seam = new SyncServiceSeam();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ch_prefs", 0).edit().putString("loginUsername", "5551234").commit();
        seam.call(NabActions.RESET_APP, new HashMap<>());
        assertEquals(List.of("doResetApp"), seam.calls);
        assertFalse(app.getSharedPreferences("ch_prefs", 0).contains("loginUsername"));

        seam.service.onStartCommand(new Intent("com.minonia.hh.DO_PROVISION")
                .putExtra("SEND_SELECTIONS", "{\"contacts.sync\":\"true\"}"), 0, 1);
        SyncServiceSeam.awaitTrue(() -> seam.calls.contains("doGetAccountSummary"));
        assertEquals("doProvision", seam.calls.get(1));
        assertEquals(true, seam.maps.get(1).get("HUX_LOCAL_PROVISION"));
    }

    @Test
    public void signInThroughTheSyncServiceAndTheWsgStandIn() throws Exception {
        WsgServer wsg = new WsgServer();
        List<ServiceController<? extends Service>> started = new ArrayList<>();
        try {
            wsg.addUser("5551230001", "secret");
            Framework framework = new Framework();
            Hashtable<String, Object> config = new Hashtable<>();
            config.put("systembundle.activators", new Vector<Object>());
            framework.init(config);
            framework.registerServiceObject(Context.class.getName(), RuntimeEnvironment.getApplication());
            framework.registerService(PreferencesService.class.getName(), AndroidPreferencesService.class.getName());
            framework.start();
            Preferences session = ((PreferencesService) framework.getService(PreferencesService.class.getName()))
                    .getPreferences("session");
            session.putString("wsg_connection_url", wsg.getUrl());
            session.flush();
            SyncPlatformServiceTest.bind(started);
            SyncServiceSeam seam = new SyncServiceSeam(false);

            Map<String, Object> params = new HashMap<>();
            params.put("loginUsername", "5551230001");
            params.put("accountName", "5551230001");
            params.put("loginPassword", "guess");
            assertEquals(6, ((NabException) seam.call(NabActions.GET_APP_TOKENS, params)).getErrorCode());
            params.put("loginPassword", "secret");
            assertTrue(seam.call(NabActions.GET_APP_TOKENS, params) instanceof Map);
            assertEquals(wsg.account("5551230001").nabToken, RuntimeEnvironment.getApplication()
                    .getSharedPreferences("ch_prefs", 0).getString("nab_token", null));
        } finally {
            for (ServiceController<? extends Service> controller : started) {
                controller.destroy();
            }
            wsg.close();
        }
    }
}
