/*
 * MessageHandler calls one of these for each push message, without its payload.
 */
package com.galsavik.mhood.services.api.push;

public interface PushMessageListenerInterface {
	void onRawMessage();
	void onMZoneMessage();
	void onPanelConfigMessage();
	void onPanelMessage();
}
