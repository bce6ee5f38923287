/*
 * Bound Android service that handles four intent actions. The two confirm actions open activities
 * by action name, and the resume one passes along a remaining count. The two do actions call
 * finish or pause on the injected transfer object. onBind returns one local binder per service
 * instance. Because onStartCommand returns START_NOT_STICKY, the system does not recreate the
 * service after killing it.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mctService;

import android.content.Intent;
import android.os.IBinder;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.application.InjectedService;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.MobileContentTransfer;
import com.minonia.util.Log;

import javax.inject.Inject;

public class MediaTransferService extends InjectedService implements Constants {
	/**
	 * Created with this instance, so every client that binds receives the same binder.
	 */
	private final IBinder binder = new MediaTransferService$MediaTransferServiceLocalBinder(this);

    @Inject
    Log mLog;
	@Inject
	MobileContentTransfer mobileContentTransfer;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Calls getAction on the intent without a null check.
		String action = intent.getAction();
   		mLog.verbose("MediaTransferService", "Action: %s", action);
		if ("confirm_cancel".equals(action)) {
			Intent activiyIntent = new Intent("com.minonia.p2p.CancelRestore");
			// A service has no activity task of its own, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			activiyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(activiyIntent);
		} else if ("do_cancel".equals(action)) {
			mobileContentTransfer.finish();
		} else if ("confirm_resume".equals(action)) {
			Intent activiyIntent = new Intent("com.minonia.p2p.ResumeRestore");
			// Uses the caller's remaining_count if one is given, and otherwise falls back to the
			// transfer's current count.
			int count = intent.getIntExtra("remaining_count", mobileContentTransfer.getCount());
			activiyIntent.putExtra("remaining_count", count);
			activiyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(activiyIntent);
		} else if ("do_resume".equals(action)) {
			// The do_resume action calls pause() on the transfer.
			mobileContentTransfer.pause();
		}
		return START_NOT_STICKY;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

}
