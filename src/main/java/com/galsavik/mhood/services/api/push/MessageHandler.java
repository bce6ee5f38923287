/*
 * Runs on the handler's thread and turns each posted message into one listener call. It checks the
 * bundle keys in a fixed order, mzone, panel, panel_conf, then raw, and dispatches only the first
 * one present, without passing the payload on.
 */
package com.galsavik.mhood.services.api.push;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

final class MessageHandler extends Handler {

	@Override
	public final void handleMessage(Message msg) {
		// Messages that arrive while no listener is set are dropped after logging.
		if (PushMessagingManager.listener2 == null) {
			Log.e("PushMessagingManager", "No listener is setup");
		} else {
			Bundle bundle = msg.getData();
			if (bundle == null) {
				Log.e("PushMessagingManager", "No proper data was added");
			} else {
				Parcelable parcel = bundle.getParcelable("mzone");

				if (parcel != null) {
					PushMessagingManager.listener2.onMZoneMessage();
				} else {
					parcel = bundle.getParcelable("panel");

					if (parcel != null) {
						PushMessagingManager.listener2.onPanelMessage();
					} else {
						parcel = bundle.getParcelable("panel_conf");

						if (parcel != null) {
							PushMessagingManager.listener2.onPanelConfigMessage();
						} else {
							String string = bundle.getString("raw");

							if (string != null) {
								PushMessagingManager.listener2.onRawMessage();
							}
						}
					}
				}
			}
		}
	}
}
