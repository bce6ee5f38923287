package com.torsavio.android.dsp.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.torsavio.dsp.framework.BundleContext;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogImplTest {

    private static LogImpl startWith(String fileContent) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), "acme-debug.properties");
        file.getParentFile().mkdirs();
        file.delete();
        if (fileContent != null) {
            try (FileWriter out = new FileWriter(file)) {
                out.write(fileContent);
            }
        }
        Context context = RuntimeEnvironment.getApplication();
        BundleContext bundle = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
                new Class<?>[] {BundleContext.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getService") && Context.class.getName().equals(args[0])) {
                        return context;
                    }
                    return method.getName().equals("getProperty") && "customer".equals(args[0]) ? "acme" : null;
                });
        LogImpl log = new LogImpl();
        log.start(bundle);
        return log;
    }

    @Test
    public void debugSwitchFollowsTheCustomerPropertiesFile() throws Exception {
        LogImpl on = startWith("log.to.logcat=true\n");
        assertTrue(on.isEnabled());
        ShadowLog.clear();
        on.logDebug("T", "value %d", 5);
        assertTrue(ShadowLog.getLogsForTag("T").get(0).msg.endsWith("value 5"));
        assertEquals(on, LogImpl.getInstance());

        LogImpl off = startWith("log.to.logcat=false\n");
        assertFalse(off.isEnabled());
        ShadowLog.clear();
        off.logDebug("T", "value %d", 5);
        assertTrue(ShadowLog.getLogsForTag("T").isEmpty());

        assertFalse(startWith(null).isEnabled());
    }
}
