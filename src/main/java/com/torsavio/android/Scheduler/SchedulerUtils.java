package com.torsavio.android.Scheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Data classes as a bit mask, as the session's smSupportedDataClasses and smDataClasses keep them:
 * contacts 1, calendar 2, tasks 4.
 */
public final class SchedulerUtils {

    private static final String[] NAMES = { "contacts", "calendar", "tasks" };

    private SchedulerUtils() {
    }

    public static int toDataClassMask(String[] dataClasses) {
        int mask = 0;
        for (String dataClass : dataClasses) {
            for (int i = 0; i < NAMES.length; i++) {
                if (NAMES[i].equals(dataClass)) {
                    mask |= 1 << i;
                }
            }
        }
        return mask;
    }

    /** True when every requested class is among the supported ones. */
    public static boolean areDataClassesSupported(int requested, int supported) {
        return (requested & ~supported) == 0;
    }

    public static String[] toDataClasses(int mask) {
        List<String> dataClasses = new ArrayList<String>();
        for (int i = 0; i < NAMES.length; i++) {
            if ((mask & (1 << i)) != 0) {
                dataClasses.add(NAMES[i]);
            }
        }
        return dataClasses.toArray(new String[dataClasses.size()]);
    }
}
