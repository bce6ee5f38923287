/*
 * Accumulates restore outcomes: success and failure counts and bytes per content name, and
 * occurrence counts per error code. DataCollectorHandler copies these into its data collection by
 * content name, merges the error counts and then clears this object.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

import android.annotation.SuppressLint;

import com.minonia.p2p.containers.datacollector.Content;

import java.util.HashMap;
import java.util.Map;

/**
 * Suppresses Android lint's advice to use SparseArray for the Integer-keyed error map.
 */
@SuppressLint("UseSparseArrays")
public class RestoreResult {

    Map<String, Content> contents = new HashMap<String, Content>();
    Map<Integer, Integer> errorCounts = new HashMap<Integer, Integer>();

    public final Map<String, Content> getContents() {
        return this.contents;
    }

    public final Map<Integer, Integer> getErrorCounts() {
        return errorCounts;
    }

    public final void recordSuccess(String name, long size) {
        Content packageContent = getOrCreateContent(name);
        packageContent.setSuccessBytes(packageContent.getSuccessBytes() + size);
        packageContent.setSuccessCount(packageContent.getSuccessCount() + 1);
    }

    public final void recordFailure(String name, int type, long size, int errorCode) {
        Content packageContent = getOrCreateContent(name);
        // Failure bytes are added as absolute values, so a negative size still increases the
        // total.
        packageContent.setFailureBytes(packageContent.getFailureBytes() + Math.abs(size));
        packageContent.setFailureCount(packageContent.getFailureCount() + 1);

        // The first failure with a code stores 1 and each later one adds 1; two failures with code
        // 7 leave {7=2}.
        if (!errorCounts.containsKey(errorCode)) {
            errorCounts.put(errorCode, 1);
        } else {
            errorCounts.put(errorCode, errorCounts.get(errorCode) + 1);
        }
    }

    final Content getOrCreateContent(String name) {
        Content packageContent;
        if (contents.containsKey(name)) {
            packageContent = contents.get(name);
        } else {
            // A new entry is built with zero for every numeric argument and stored before it is
            // returned. Later calls for the same name therefore update the same object.
            packageContent = new Content(name, 0, 0, 0, 0, 0, 0);
            contents.put(name, packageContent);
        }
        return packageContent;
    }

    @Override
    public String toString() {
        // The output is "Contents : " followed by each Content's toString, then "[Error code : X
        // count : N]" for each code, in HashMap order.
        final StringBuilder builder = new StringBuilder("Contents : ");
        for (Map.Entry<String, Content> intPc : contents.entrySet()) {
            builder.append(intPc.getValue().toString());
        }
        for (Map.Entry<Integer, Integer> intega : errorCounts.entrySet()) {
            builder.append("[Error code : ");
            builder.append(intega.getKey());
            builder.append(" count : ");
            builder.append(intega.getValue());
            builder.append("]");
        }

        return builder.toString();
    }

    public final void clear() {
        contents.clear();
        errorCounts.clear();
    }
}
