package com.minonia.p2p.containers.datacollector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** The error codes of a side, each with how often it occurred. */
public class Errors implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Map<Integer, Integer> errorCounts = new LinkedHashMap<Integer, Integer>();

    /** Counts one more occurrence of code. */
    public final synchronized void addError(int code) {
        Integer count = errorCounts.get(code);
        errorCounts.put(code, count == null ? 1 : count + 1);
    }

    /** Same as addError. */
    public final void add(int code) {
        addError(code);
    }

    /** The live counts by code. */
    public final Map<Integer, Integer> getErrorCounts() {
        return errorCounts;
    }

    /** Same as getErrorCounts. */
    public final Map<Integer, Integer> getErrorMap() {
        return errorCounts;
    }

    /** One Error record per code, for the MCTErrors table. */
    public final synchronized ArrayList<Base> getErrorList() {
        ArrayList<Base> list = new ArrayList<Base>();
        for (Map.Entry<Integer, Integer> entry : errorCounts.entrySet()) {
            Error error = new Error();
            error.set("code", entry.getKey());
            error.set("count", entry.getValue());
            list.add(error);
        }
        return list;
    }
}
