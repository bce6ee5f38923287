package com.torsavio.android.sync.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.SmsMessage;

import com.torsavio.android.dsp.service.prefs.AndroidPreferencesService;
import com.torsavio.android.sync.rpc.IOperation;
import com.torsavio.android.sync.rpc.ISyncManager;
import com.torsavio.android.sync.rpc.OperationResult;
import com.torsavio.android.wsgModel.Endpoint;
import com.torsavio.dsp.framework.impl.Framework;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.dsp.service.prefs.PreferencesService;
import com.galsavik.mhood.services.JioServiceManager;
import com.galsavik.mhood.services.companion.CompanionApp;
import com.torsavio.stubs.SsoLoginClient;
import com.torsavio.stubs.WsgServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The WSG jobs of the contacts service through ISyncManager, against the WSG stand-in: tokens,
 * provisioning and the account, MDN validation, account association, and server errors.
 */
@RunWith(RobolectricTestRunner.class)
public class WsgServiceTest {

    private static final String USER = "5551230001";

    private WsgServer server;
    private Context context;
    private ISyncManager manager;
    private final List<ServiceController<? extends Service>> started = new ArrayList<ServiceController<? extends Service>>();

    @Before
    public void setUp() throws Exception {
        server = new WsgServer();
        server.addUser(USER, "secret");
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        for (ServiceController<? extends Service> controller : started) {
            controller.destroy();
        }
        server.close();
    }

    /** Starts the service with these session settings, the WSG address pointing at the stand-in. */
    private void start(String... sessionSettings) throws Exception {
        Framework framework = new Framework();
        Hashtable<String, Object> config = new Hashtable<String, Object>();
        config.put("systembundle.activators", new Vector<Object>());
        framework.init(config);
        framework.registerServiceObject(Context.class.getName(), context);
        framework.registerService(PreferencesService.class.getName(), AndroidPreferencesService.class.getName());
        framework.start();
        Preferences session = ((PreferencesService) framework.getService(PreferencesService.class.getName())).getPreferences("session");
        session.putString("wsg_connection_url", server.getUrl());
        for (int i = 0; i < sessionSettings.length; i += 2) {
            session.putString(sessionSettings[i], sessionSettings[i + 1]);
        }
        session.flush();
        manager = SyncPlatformServiceTest.bind(started);
    }

    private static Map<String, Object> params(Object... keysAndValues) {
        return SyncPlatformServiceTest.params(USER, keysAndValues);
    }

    private static OperationResult run(IOperation operation) throws Exception {
        return SyncPlatformServiceTest.run(operation);
    }

    private OperationResult signIn() throws Exception {
        return run(manager.doGetTokens(params("loginUsername", USER, "loginPassword", "secret")));
    }

    private SharedPreferences chPrefs() {
        return context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void credentialsGiveTokensAndAWrongPasswordIsUnauthorised() throws Exception {
        start();
        assertEquals(0, signIn().getCode());
        WsgServer.Account account = server.account(USER);
        assertEquals(account.nabToken, chPrefs().getString("nab_token", null));
        assertEquals(account.dvToken, chPrefs().getString("sl_token", null));
        assertEquals(account.refreshToken, chPrefs().getString("refresh_token", null));
        assertEquals(server.getUrl() + "/location/" + USER, chPrefs().getString("location.uri", null));

        OperationResult wrong = run(manager.doGetTokens(params("loginUsername", USER, "loginPassword", "guess")));
        assertEquals(3, wrong.getCode());
        assertEquals(6, wrong.getData());
    }

    @Test
    public void theSsoTokenSignsInOnlyOnceTheLoginClientHoldsOne() throws Exception {
        SsoLoginClient.install(context);
        server.setSsoToken(USER, "sso-7f3a");
        start("device_sso_client", "true", "device_mdn", USER);

        OperationResult signedOut = run(manager.doGetTokens(params()));
        assertEquals(3, signedOut.getCode());
        assertEquals(37, signedOut.getData());

        SsoLoginClient.signIn("sso-7f3a");
        assertEquals(0, run(manager.doGetTokens(params())).getCode());
        assertEquals(server.account(USER).nabToken, chPrefs().getString("nab_token", null));
    }

    @Test
    public void theCompanionsSignInGivesTheTokensAndASignedOutCompanionItsLogin() throws Exception {
        final CompanionApp companion = CompanionApp.install(RuntimeEnvironment.getApplication());
        server.setSsoCheck((user, token) -> USER.equals(user) && token.equals(companion.ssoTokenOf("r4g-nab")));
        start("customer", "reliance", "r4g_serviceid", "r4g-nab");
        try {
            OperationResult signedOut = runIdlingMainLooper(manager.doGetTokens(params()));
            assertEquals(0, signedOut.getCode());
            assertEquals(CompanionApp.ACTION_LOGIN, ((Intent) signedOut.getExtras().get("RILIntent")).getAction());

            companion.signIn(USER, "9876543210", "ann@example.org");
            assertEquals(0, runIdlingMainLooper(manager.doGetTokens(params())).getCode());
            assertEquals(server.account(USER).nabToken, chPrefs().getString("nab_token", null));
        } finally {
            JioServiceManager.shutdown();
        }
    }

    /** The companion's services answer on the main looper, which the test runs meanwhile. */
    private static OperationResult runIdlingMainLooper(IOperation operation) throws Exception {
        operation.start();
        long end = System.currentTimeMillis() + 30000;
        while (operation.getState() != 4 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return operation.join();
    }

    @Test
    public void provisionCreatesTheAccountAndItsEndpointAndTheAccountChanges() throws Exception {
        start("device_id", "android-01");
        signIn();
        OperationResult summary = run(manager.doGetAccountSummary(params()));
        assertEquals(0, summary.getCode());
        assertEquals("true", summary.getExtras().get("needProvision"));

        OperationResult provision = runSkippingTheProvisioningWait(manager.doProvision(params()));
        assertEquals(0, provision.getCode());
        WsgServer.Account account = server.account(USER);
        assertTrue(account.created);
        Map<String, String> endpoint = account.endpoints.get("cloud-24-android-01");
        assertEquals("cloud", endpoint.get("type"));
        assertEquals(USER, endpoint.get("device.mdn"));
        assertEquals(USER, chPrefs().getString("phoneNumber", null));

        assertEquals(0, run(manager.doUpdateAccount(params("email", "ann@example.org"))).getCode());
        assertEquals("ann@example.org", account.email);
        summary = run(manager.doGetAccountSummary(params()));
        assertEquals("ann@example.org", summary.getExtras().get("email"));
        assertEquals("false", summary.getExtras().get("needProvision"));
        Map features = (Map) summary.getExtras().get("available_feature_codes");
        assertEquals("25000", ((Vector) features.get("NAB_PLUS")).get(2));
    }

    /**
     * The new account is polled after waits of 30 s and more; the wait is cut short the way an
     * interrupt would, so that the poll runs at once.
     */
    private static OperationResult runSkippingTheProvisioningWait(final IOperation operation) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<OperationResult> result = executor.submit(new Callable<OperationResult>() {
            @Override
            public OperationResult call() throws Exception {
                return run(operation);
            }
        });
        long end = System.currentTimeMillis() + 20000;
        while (!result.isDone() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                StackTraceElement[] stack = thread.getValue();
                if (stack.length > 1 && stack[0].getMethodName().startsWith("sleep")
                        && stack[1].getMethodName().equals("pollNewAccountProvision")) {
                    thread.getKey().interrupt();
                }
            }
        }
        executor.shutdown();
        return result.get(1, TimeUnit.SECONDS);
    }

    @Test
    public void theMdnIsValidatedWithTheTextedAccessCode() throws Exception {
        start();
        signIn();
        IOperation validation = manager.doValidateMDN(params("PARAM_VALIDATE_MDN", "5559870002"));
        validation.start();
        WsgServer.Sms sms = null;
        for (int i = 0; i < 100 && sms == null; i++) {
            Thread.sleep(50);
            sms = server.texts().isEmpty() ? null : server.texts().get(0);
        }
        assertNotNull(sms);
        assertEquals("5559870002", sms.to);
        deliverSms(sms.text);
        assertEquals(0, validation.join().getCode());

        Map mdns = (Map) run(manager.doGetAccountMDN(params())).getExtras().get("accountMDNMap");
        assertEquals(Boolean.FALSE, mdns.get("5559870002"));
    }

    private void deliverSms(String text) {
        SmsMessage.SubmitPdu pdu = SmsMessage.getSubmitPdu(null, "5559870002", text, false);
        byte[] sc = pdu.encodedScAddress != null ? pdu.encodedScAddress : new byte[] {0};
        byte[] bytes = new byte[sc.length + pdu.encodedMessage.length];
        System.arraycopy(sc, 0, bytes, 0, sc.length);
        System.arraycopy(pdu.encodedMessage, 0, bytes, sc.length, pdu.encodedMessage.length);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {bytes});
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theProfileNumberIsVerifiedOnlyWithTheRightCode() throws Exception {
        start();
        signIn();
        server.requestProfileVerification(USER, "5559870003");
        String code = server.texts().get(0).text.replaceAll("\\D", "");

        OperationResult wrong = run(manager.doValidateProfileMDN(params("param_access_code", "0000")));
        assertEquals(3, wrong.getCode());
        assertEquals(4704, wrong.getData());
        assertEquals(0, run(manager.doValidateProfileMDN(params("param_access_code", code))).getCode());

        Map mdns = (Map) run(manager.doGetAccountMDN(params())).getExtras().get("accountMDNMap");
        assertEquals(Boolean.TRUE, mdns.get("5559870003"));
    }

    @Test
    public void anotherAccountCanBeAssociatedButNotThePhonesOwn() throws Exception {
        start();
        signIn();
        OperationResult own = run(manager.doCreateAssociateAccountToken(params()));
        assertEquals(3, own.getCode());
        assertEquals(3, own.getData());
        assertEquals(0, run(manager.doCreateAssociateAccountToken(params("accountName", "ann@example.org"))).getCode());
        assertEquals(0, run(manager.doRemoveAccountAssociation(params("accountName", "ann@example.org"))).getCode());
    }

    @Test
    public void theAccountsDevicesAreListedAndDeletedAndItsAlertsRead() throws Exception {
        start();
        signIn();
        WsgServer.Account account = server.account(USER);
        Map<String, String> phone = new HashMap<String, String>();
        phone.put("type", "cloud");
        phone.put("@name", "Old phone");
        account.endpoints.put("cloud-24-old", phone);
        Map<String, String> syncml = new HashMap<String, String>();
        syncml.put("type", "syncml");
        account.endpoints.put("syncml-7", syncml);
        account.alerts.put("google.device-" + USER, "google.device");

        List<Endpoint> devices = (List<Endpoint>) run(manager.doGetEndpointDetails(params())).getExtras().get("endpointList");
        assertEquals(2, devices.size());
        assertEquals("Old phone", devices.get(0).getDeviceName());
        assertEquals("syncml", devices.get(1).getEndpointType());

        assertEquals(0, run(manager.doDeleteEndpointDetails(params("endpointId", "cloud-24-old", "endpointType", "cloud"))).getCode());
        assertEquals(0, run(manager.doDeleteEndpointDetails(params("endpointId", "syncml-7", "endpointType", "syncml"))).getCode());
        assertTrue(account.endpoints.isEmpty());

        Map alerts = run(manager.doGetAlerts(params())).getExtras();
        assertEquals("google.device-" + USER, alerts.get("endpoint_id"));
        assertEquals("google.device", alerts.get("endpoint_type"));
    }

    @Test
    public void theGoogleEndpointIsFoundAndDeleted() throws Exception {
        start();
        signIn();
        Map<String, String> google = new HashMap<String, String>();
        google.put("type", "google.portal");
        server.account(USER).endpoints.put("google.portal-" + USER, google);

        OperationResult found = run(manager.doGetGoogleEndpoint(params("googleEndpointStatus", "true")));
        assertEquals(Boolean.TRUE, found.getExtras().get("PARAM_IS_GOOGLE_ENDPOINT_EXISTS "));
        assertEquals(0, run(manager.doDeleteGoogleEndpoint(params("googleEndpointStatus", "true"))).getCode());
        assertTrue(server.account(USER).endpoints.isEmpty());
        OperationResult gone = run(manager.doGetGoogleEndpoint(params("googleEndpointStatus", "true")));
        assertEquals(Boolean.FALSE, gone.getExtras().get("PARAM_IS_GOOGLE_ENDPOINT_EXISTS "));
    }

    @Test
    public void serverRefusalsComeBackWithTheirCodes() throws Exception {
        start();
        signIn();
        int[][] cases = {{401, 6}, {403, 31}, {503, 29}, {500, 500}};
        for (int[] refusal : cases) {
            server.failNext(refusal[0], 1);
            OperationResult result = run(manager.doGetAccountSummary(params()));
            assertEquals(3, result.getCode());
            assertEquals(refusal[1], result.getData());
        }
    }
}
