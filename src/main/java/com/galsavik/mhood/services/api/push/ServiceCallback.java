/*
 * Receives push messages on incoming binder calls and re-posts each one to PushMessagingManager's
 * handler, so listeners are called on the handler's thread. Each message travels in a new bundle
 * under one key, raw, mzone, panel_conf, or panel for status messages, and MessageHandler uses
 * that key to tell the kinds apart.
 */
package com.galsavik.mhood.services.api.push;

import android.os.Bundle;
import android.os.Message;

class ServiceCallback extends PushMessageServiceCallback$Stub {
	
	final PushMessagingManager manager;

	ServiceCallback(PushMessagingManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void onRawMessage(String raw) {
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		// The keys used here must match the ones MessageHandler reads.
		bundle.putString("raw", raw);
		msg.setData(bundle);
		PushMessagingManager.handler.sendMessage(msg);
	}

	@Override
	public final void onMZoneMessage(MZoneMessage message) {
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putParcelable("mzone", message);
		msg.setData(bundle);
		PushMessagingManager.handler.sendMessage(msg);
	}

	@Override
	public final void onPanelConfigurationMessage(PanelConfigurationMessage message) {
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putParcelable("panel_conf", message);
		msg.setData(bundle);
		PushMessagingManager.handler.sendMessage(msg);
	}

	@Override
	public final void onPanelStatusMessage(PanelStatusMessage message) {
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putParcelable("panel", message);
		msg.setData(bundle);
		PushMessagingManager.handler.sendMessage(msg);
	}
}
