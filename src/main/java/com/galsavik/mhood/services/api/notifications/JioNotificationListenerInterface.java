/*
 * Four argument-free callbacks for notification click, action click, dismissal and display.
 */
package com.galsavik.mhood.services.api.notifications;

public interface JioNotificationListenerInterface {
	
	public void onClicked();
	public void onActionClicked();
	public void onDismissed();	
	public void onShown();
}
