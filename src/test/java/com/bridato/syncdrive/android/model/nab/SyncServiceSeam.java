package com.bridato.syncdrive.android.model.nab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;

import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.nab.Util.NabContactsUtil;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.torsavio.android.sync.provider.Dataclasses;
import com.torsavio.android.sync.provider.Settings;
import com.torsavio.android.sync.provider.settings.CHSettingsProvider;
import com.torsavio.android.sync.rpc.IOperation;
import com.torsavio.android.sync.rpc.ISyncManager;
import com.torsavio.android.sync.rpc.OperationResult;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test seam at the AIDL ISyncManager: SyncManagerService's binding of "<pkg>.sync.rpc.ISyncManager"
 * reaches an in-process ISyncManager whose operations answer what a test queues for them (code 0 with
 * no extras otherwise), and that records each call with its map. The binding of SyncManagerService
 * itself is registered as Android would make it, so that SyncManagerClientHelper gets the service.
 * Until the sync service host is in the build, the seam also sets up the settings provider as it would.
 */
public class SyncServiceSeam implements NabResultHandler {

    public final List<String> calls = java.util.Collections.synchronizedList(new ArrayList<>());
    public final List<Map> maps = java.util.Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Deque<OperationResult>> answers = new HashMap<>();
    public final SyncManagerService service;
    public final List<Object> results = java.util.Collections.synchronizedList(new ArrayList<>());

    public SyncServiceSeam() {
        this(true);
    }

    /** @param answering false leaves the binding of the sync service to the test (the real service) */
    public SyncServiceSeam(boolean answering) {
        Application app = RuntimeEnvironment.getApplication();
        // what the sync service's SyncManagerImpl and the manifest set up: the settings provider
        Settings.setContentURI(app.getPackageName());
        Dataclasses.setContentURI(app.getPackageName());
        Robolectric.setupContentProvider(CHSettingsProvider.class, app.getPackageName() + Settings.PROVIDER_NAME_SUFFIX);
        shadowOf(app).grantPermissions("com.minonia.android.sync.permission.READ_WRITE_PROVIDERS");
        // the app's own uid, which the provider checks before it writes
        shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Binder.getCallingUid(), app.getPackageName());
        ISyncManager sync = (ISyncManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ISyncManager.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    if (!method.getName().startsWith("do")) {
                        return null;
                    }
                    calls.add(method.getName());
                    maps.add(args[0] == null ? null : new HashMap((Map) args[0]));
                    Deque<OperationResult> queue = answers.get(method.getName());
                    OperationResult result = queue == null || queue.isEmpty()
                            ? new OperationResult(0, null, new HashMap()) : queue.poll();
                    return operation(result, () -> null);
                });
        Binder syncBinder = new Binder();
        syncBinder.attachInterface(sync, "com.torsavio.android.sync.rpc.ISyncManager");
        if (answering) shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app.getPackageName() + ".sync.rpc.ISyncManager").setPackage(app.getPackageName()),
                new ComponentName(app, "SyncManagerImpl"), syncBinder);
        service = Robolectric.setupService(SyncManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, SyncManagerService.class), new ComponentName(app, SyncManagerService.class),
                service.onBind(null));
    }

    /** An operation that answers with this result; its start runs the given step first. */
    static IOperation operation(OperationResult result, java.util.concurrent.Callable<?> onStart) {
        return (IOperation) Proxy.newProxyInstance(SyncServiceSeam.class.getClassLoader(),
                new Class<?>[] {IOperation.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "start":
                            onStart.call();
                            return null;
                        case "join":
                        case "getResult":
                            return result;
                        case "getState":
                            return 0;
                        default:
                            return null;
                    }
                });
    }

    /** Queues the results that the next calls of this ISyncManager method give, in order. */
    public SyncServiceSeam answer(String method, OperationResult... results) {
        answers.computeIfAbsent(method, k -> new ArrayDeque<>()).addAll(List.of(results));
        return this;
    }

    public static OperationResult ok(Object... keysAndValues) {
        HashMap<String, Object> extras = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            extras.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new OperationResult(0, null, extras);
    }

    public static OperationResult failure(int errorCode) {
        return new OperationResult(3, errorCode, new HashMap());
    }

    /** A handler as the screens get it from NabSyncServiceHandlerFactory, reporting to this seam. */
    public NabSyncServiceHandler handler() {
        return new NabSyncServiceHandlerFactory(RuntimeEnvironment.getApplication(), service.mLog,
                service.mNabUtil, new NabContactsUtil(RuntimeEnvironment.getApplication(), service.mLog))
                .newNabSyncServiceHandler(this);
    }

    /** Runs one call through a new handler and returns what it reported: the result map or the NabException. */
    public Object call(NabActions action, Map<String, Object> params) {
        int before = results.size();
        handler().makeServiceCall(action, params);
        awaitTrue(() -> results.size() > before);
        return results.get(before);
    }

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> result) {
        results.add(result == null ? new HashMap<>() : result);
    }

    @Override
    public void onNabCallFail(NabException exception) {
        results.add(exception);
    }

    /** Lets the main looper run (service connections and onPostExecute arrive there) until the condition holds. */
    public static void awaitTrue(BooleanSupplier condition) {
        // long enough for a task of an earlier test that still waits for its binding (30 s)
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
