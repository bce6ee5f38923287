package com.torsavio.android.handler;

import com.torsavio.android.contactSync.SyncManager;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

import java.util.Hashtable;
import java.util.Map;

/**
 * sp/action/sync runs the contact sync through SyncManager and keeps the sync state that it reports
 * (mode, initiator, conflict resolution, data classes, last error) in the session, with the time
 * of the sync; sp/action/cancel cancels a running sync.
 */
public class SyncHandler extends AbstractHandler {

    private static final String[] STATE_KEYS = { "smSyncMode", "smSyncInitiatorID", "smConflictRes", "smDataClasses",
            "smLastSyncError" };

    public SyncHandler() {
        super("sp/action/sync/complete");
    }

    @Override
    protected void handleEventInternal(Event event, ServiceReference ref) {
        if ("sp/action/cancel".equals(event.getTopic())) {
            fContext.sendEvent(new Event(SyncManager.CANCEL_ACTION, null, new Hashtable<String, Object>(),
                    event.getSource()));
            return;
        }
        String accountName = (String) event.getProperty("accountName");
        Event request = new Event(SyncManager.REQUEST_ACTION, null, new Hashtable<String, Object>(event.getProperties()),
                event.getSource());
        fContext.sendEvent(request);
        Event result = request.getResult();
        if (result.getStatus() == 0) {
            for (Map.Entry<String, Object> entry : result.getProperties().entrySet()) {
                for (String key : STATE_KEYS) {
                    if (key.equals(entry.getKey()) && entry.getValue() instanceof Integer) {
                        fPreferences.putInt(key, (Integer) entry.getValue());
                    }
                }
            }
        }
        long now = System.currentTimeMillis();
        fPreferences.putLong("SyncHandler/lastSyncTime", now);
        if (accountName != null) {
            writeIntoAccountsPrefs("SyncHandler/lastSyncTime", now, 4, accountName);
        }
        event.setResult(result);
    }
}
