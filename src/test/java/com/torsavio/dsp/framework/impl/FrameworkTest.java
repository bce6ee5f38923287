package com.torsavio.dsp.framework.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torsavio.android.AccountsSession;
import com.torsavio.android.Session;
import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.dsp.service.prefs.AndroidPreferencesService;
import com.torsavio.android.dsp.sysinfo.AndroidAssetsSystemInfo;
import com.torsavio.android.dsp.sysinfo.AndroidSystemInfo;
import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.framework.SystemBundle;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.event.EventAdmin;
import com.torsavio.dsp.service.event.EventHandler;
import com.torsavio.dsp.service.executor.ExecutorService;
import com.torsavio.dsp.service.log.LogService;
import com.torsavio.dsp.service.prefs.PreferencesService;
import com.torsavio.dsp.service.systeminfo.SystemInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** Registered by class name; records its start and, per registration stage, the events it gets. */
    public static class Recorder implements BundleActivator, EventHandler {
        @Override
        public void start(BundleContext context) {
            calls.add("start");
        }

        @Override
        public void stop(BundleContext context) {
        }

        @Override
        public void handleEvent(Event event, ServiceReference reference) {
            calls.add(reference.getStage() + ":" + event.getTopic());
            if ("failing".equals(reference.getStage())) {
                throw new IllegalStateException("handler failed");
            }
            if ("responder".equals(reference.getStage())) {
                Hashtable<String, Object> data = new Hashtable<String, Object>();
                data.put("answer", 42);
                event.setResult(new Event("t/resp", "result", data, 0, event.getListener()));
            }
        }
    }

    /** Boots the framework as SyncManagerImpl does, with its core registrations. */
    public static BundleContext boot(SystemBundle[] system) throws Exception {
        SystemBundle framework = (SystemBundle) Class.forName("com.torsavio.dsp.framework.impl.Framework").newInstance();
        Hashtable config = new Hashtable();
        config.put("systembundle.activators", new Vector());
        framework.init(config);
        BundleContext ctx = framework.getBundleContext();
        ctx.registerServiceObject(Context.class.getName(), RuntimeEnvironment.getApplication());
        ServiceReference ref = ctx.registerServiceWithPid(ExecutorService.class.getName(),
                ThreadPoolExecutor.class.getName(), null, -1, ExecutorService.SERVICE_PID);
        ref.setProperty("numthreads", Integer.valueOf(10));
        ctx.registerService(EventAdmin.class.getName(), EventAdminImpl.class.getName());
        ctx.registerServiceWithScope(LogService.class.getName(), LogServiceImpl.class.getName(), null, 0);
        ref = ctx.registerServiceWithScope(LogImpl.class.getName(), LogImpl.class.getName(), null, 0);
        ref.setPriority(Integer.MAX_VALUE);
        ctx.registerService(PreferencesService.class.getName(), AndroidPreferencesService.class.getName());
        ctx.registerService(SystemInfo.class.getName(), AndroidSystemInfo.class.getName());
        ref = ctx.registerService(SystemInfo.class.getName(), AndroidAssetsSystemInfo.class.getName());
        ref.setPriority(1000);
        ctx.registerServiceWithScope(Session.class.getName(), Session.class.getName(), null, 0);
        ref = ctx.registerServiceWithScope(SystemInfo.class.getName(), Session.class.getName(), null, 0);
        ref.setPriority(Integer.MAX_VALUE);
        ctx.registerServiceWithScope(AccountsSession.class.getName(), AccountsSession.class.getName(), null, 0);
        ref = ctx.registerServiceWithScope(SystemInfo.class.getName(), AccountsSession.class.getName(), null, 0);
        ref.setPriority(-5);
        system[0] = framework;
        return ctx;
    }

    static ServiceReference handler(BundleContext ctx, String stage, int priority, boolean failEvents, String... topics) {
        ServiceReference ref = ctx.registerServiceWithPid(EventHandler.class.getName(), Recorder.class.getName(), null, 0, stage);
        ref.setProperty("event.topics", topics);
        if (failEvents) {
            ref.setProperty("event.handle.fail.events", Boolean.TRUE);
        }
        ref.setPriority(priority);
        return ref;
    }

    @Before
    public void clear() {
        calls.clear();
    }

    @Test
    public void startCreatesTheRegisteredServicesAndPostsInit() throws Exception {
        SystemBundle[] system = new SystemBundle[1];
        BundleContext ctx = boot(system);
        handler(ctx, "init", 0, false, "sp/action/init");
        Event[] init = new Event[1];
        ctx.addBundleListener((code, bundle, t) -> {
            if (code == 2) {
                init[0] = new Event("sp/action/init", null, null, null);
                bundle.getBundleContext().postEvent(init[0]);
            }
        });
        system[0].start();
        init[0].waitForCompletion();

        assertEquals(Arrays.asList("start", "init:sp/action/init"), calls);
        assertEquals(32, system[0].getState());
        assertSame(LogImpl.getInstance(), ctx.getService(LogImpl.class.getName()));
        assertTrue(ctx.getService(ExecutorService.class.getName()) instanceof ThreadPoolExecutor);
        // scope 0: the Session service and the SystemInfo registration of Session are one object
        assertSame(ctx.getService(Session.class.getName()), ctx.getServiceReferences(SystemInfo.class.getName())[0].getService());
        // priorities: the session's values rank above the assets' system.properties
        assertEquals("syncdrive", ctx.getProperty("customer"));
        ((Session) ctx.getService(Session.class.getName())).getPreferences().putString("customer", "other");
        assertEquals("other", ctx.getProperty("customer"));
        assertEquals(null, ctx.getProperty("no.such.key"));
    }

    @Test
    public void sendEventRunsTheTopicsHandlersByPriorityAndReturnsTheResponse() throws Exception {
        SystemBundle[] system = new SystemBundle[1];
        BundleContext ctx = boot(system);
        handler(ctx, "low", -10, false, "t");
        handler(ctx, "responder", 5, false, "t");
        handler(ctx, "high", 100, false, "t", "other");
        handler(ctx, "elsewhere", 50, false, "other");
        system[0].start();
        calls.clear();

        Event event = new Event("t", null, null, "listener");
        ctx.sendEvent(event);

        assertEquals(Arrays.asList("high:t", "responder:t", "low:t"), calls);
        Event response = event.getResponse();
        assertEquals(0, response.getStatus());
        assertEquals(42, response.getProperty("answer"));
        assertEquals("result", response.getData());
        assertEquals("listener", response.getListener());
    }

    @Test
    public void afterAFailureOnlyTheFailEventHandlersRun() throws Exception {
        SystemBundle[] system = new SystemBundle[1];
        BundleContext ctx = boot(system);
        handler(ctx, "failing", 10, false, "sp/action/sync");
        handler(ctx, "skipped", 0, false, "sp/action/sync");
        handler(ctx, "cleanup", -10, true, "sp/action/sync");
        system[0].start();
        calls.clear();

        Event event = new Event("sp/action/sync", null, new Hashtable<String, Object>(), null);
        ctx.sendEvent(event);

        assertEquals(Arrays.asList("failing:sp/action/sync", "cleanup:sp/action/sync"), calls);
        assertEquals(3, event.getStatus());
        assertEquals(3, event.getResponse().getStatus());
        assertEquals("handler failed", ((Exception) event.getResponse().getProperty("exception")).getMessage());
    }

    @Test
    public void postEventRunsOnTheAdminsThreadAndCanBeAwaited() throws Exception {
        SystemBundle[] system = new SystemBundle[1];
        BundleContext ctx = boot(system);
        List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());
        ctx.registerServiceObject(EventHandler.class.getName(), (EventHandler) (event, reference) -> threads.add(Thread.currentThread()))
                .setProperty("event.topics", new String[] {"p"});
        system[0].start();

        Event event = new Event("p", null, null, null);
        ctx.postEvent(event);
        event.waitForCompletion();

        assertEquals(1, threads.size());
        assertNotSame(Thread.currentThread(), threads.get(0));
        assertEquals(0, event.getResponse().getStatus());
    }
}
