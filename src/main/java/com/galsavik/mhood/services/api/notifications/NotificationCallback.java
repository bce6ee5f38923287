/*
 * Receives notification events from the service over binder and passes each one to the owner's
 * listeners without its data. A received notification calls onShown and a received mZone calls
 * onDismissed, and each then requests the sound. An updated notification calls onActionClicked and
 * an updated mZone calls onClicked, with no sound, and a removal does nothing.
 */
package com.galsavik.mhood.services.api.notifications;

class NotificationCallback extends JioNotificationServiceCallback$Stub {
	
	final JioNotificationManager owner;

	NotificationCallback(JioNotificationManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onNotificationReceived(int id, JioNotification notification) {
		for(JioNotificationListenerInterface listener : owner.listeners){
			listener.onShown();
		}
		// Runs after all listeners, and plays nothing if a sound is already playing.
		JioNotificationManager.playNotificationSound(owner);
	}
	
	@Override
	public final void onMZoneReceived(int id, JioNotificationMZone zone) {
		for(JioNotificationListenerInterface listener : owner.listeners){
			listener.onDismissed();
		}
		JioNotificationManager.playNotificationSound(owner);
	}
	
	@Override
	public final void onNotificationRemoved(int id) {
	}
	
	@Override
	public final void onNotificationUpdated(int id, JioNotification notification) {
		for(JioNotificationListenerInterface listener : owner.listeners){
			listener.onActionClicked();
		}
	}
	
	@Override
	public final void onMZoneUpdated(int id, JioNotificationMZone zone) {
		for(JioNotificationListenerInterface listener : owner.listeners){
			listener.onClicked();
		}
	}
}
