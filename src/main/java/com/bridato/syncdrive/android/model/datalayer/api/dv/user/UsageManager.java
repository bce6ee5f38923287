package com.bridato.syncdrive.android.model.datalayer.api.dv.user;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.conn.DvClient;

import org.json.JSONObject;

import javax.inject.Inject;

/**
 * How much of the cloud storage the user uses (GET usage: {"used":bytes, "total":bytes}).
 */
public class UsageManager {

    private final DvClient client;

    @Inject
    public UsageManager(DvClient client) {
        this.client = client;
    }

    /** {used, total} in bytes. */
    public long[] getUsage() throws ModelException {
        JSONObject usage = client.getJson("usage", null);
        return new long[]{usage.optLong("used"), usage.optLong("total")};
    }
}
