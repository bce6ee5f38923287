/*
 * Handles storeSyncSchedule events by saving a non-empty sync.schedule value as the contacts
 * dataclass settings for the event's account, through the content resolver. Other actions, and a
 * missing or empty schedule, are ignored.
 */
package com.torsavio.android.sync.service.impl.handler;

import android.content.ContentResolver;
import android.content.Context;

import com.torsavio.android.handler.AbstractHandler;
import com.torsavio.android.sync.utils.ContentProviderUtils;
import com.torsavio.android.wsg.Params;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

public class RestoreSyncStoreHandler extends AbstractHandler implements Params {

	public RestoreSyncStoreHandler() {
		super(null);
	}

	@Override
	protected void handleEventInternal(Event event,
			ServiceReference serviceReference) {

		if (!"sp/action/storeSyncSchedule".equals(event.getAction())) {
			return;
		}

		String syncSchedule = (String) event.getProperty("sync.schedule");
		String accountName = (String) event.getProperty("accountName");
		Context androidCtx = (Context) fContext.getService(Context.class
				.getName());
		ContentResolver resolver = androidCtx.getContentResolver();
		if (syncSchedule != null && !syncSchedule.equals("")) {
			// Only the schedule and the account name come from the event; the two true flags and
			// the null are fixed.
			ContentProviderUtils.createOrUpdateDataclassSettings(resolver,
					"contacts", true, true, syncSchedule, null, accountName);
		}
	}
}
