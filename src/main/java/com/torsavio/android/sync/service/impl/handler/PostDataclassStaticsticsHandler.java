package com.torsavio.android.sync.service.impl.handler;

import android.content.Context;

import com.torsavio.android.handler.AbstractHandler;
import com.torsavio.android.sync.utils.ContentProviderUtils;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

/**
 * After DataclassStatisticsHandler has counted the items (totalItems_ and pendingItems_ of each
 * dataclass on the event), writes the counts to the dataclasses provider's statistics.
 */
public class PostDataclassStaticsticsHandler extends AbstractHandler {

    public PostDataclassStaticsticsHandler() {
        super("sp/action/updateItemsCountDataclassStatistics/complete");
    }

    @Override
    protected void handleEventInternal(Event event, ServiceReference ref) {
        String accountName = (String) event.getProperty("accountName");
        Context context = (Context) fContext.getService(Context.class.getName());
        for (String key : event.getProperties().keySet()) {
            if (key.startsWith("totalItems_")) {
                String dataclass = key.substring("totalItems_".length());
                Object pending = event.getProperty("pendingItems_" + dataclass);
                ContentProviderUtils.synchronizeDataclass(context.getContentResolver(), dataclass, accountName, -1, -1,
                        -1, -1, (Integer) event.getProperty(key), pending instanceof Integer ? (Integer) pending : -1);
            }
        }
    }
}
