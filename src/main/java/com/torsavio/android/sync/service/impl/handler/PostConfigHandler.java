package com.torsavio.android.sync.service.impl.handler;

import android.content.ContentResolver;
import android.content.Context;

import com.torsavio.android.handler.AbstractHandler;
import com.torsavio.android.sync.provider.Dataclasses;
import com.torsavio.android.sync.provider.Settings;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

/**
 * Last step of a reset: empties the settings, mappings and dataclass tables of the providers.
 */
public class PostConfigHandler extends AbstractHandler {

    public PostConfigHandler() {
        super("sp/action/reset/complete");
    }

    @Override
    protected void handleEventInternal(Event event, ServiceReference ref) {
        if (!"sp/action/reset".equals(event.getTopic()) || event.getProperty("resettoken") != null) {
            return;
        }
        ContentResolver resolver = ((Context) fContext.getService(Context.class.getName())).getContentResolver();
        resolver.delete(Settings.SettingsTable.CONTENT_URI, null, null);
        resolver.delete(Settings.MappingsTable.CONTENT_URI, null, null);
        resolver.delete(Dataclasses.DataclassSettings.CONTENT_URI, null, null);
        resolver.delete(Dataclasses.DataclassStatistics.CONTENT_URI, null, null);
    }
}
