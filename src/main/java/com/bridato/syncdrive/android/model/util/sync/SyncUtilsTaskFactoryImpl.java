/*
 * Singleton factory that holds the dependencies shared by every SyncUtilsTask. Each createTask
 * call builds a new task with a fresh SyncServiceChecker from the provider, plus the caller's
 * callback and refresh flag. Building a task clears syncState's stopped flag immediately, even
 * before it executes.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.content.Context;

import com.bridato.syncdrive.android.model.auth.AuthenticationManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Factory to encapsulate object creation of {@link SyncUtilsTask}
 * objects.
 */
@Singleton
public class SyncUtilsTaskFactoryImpl implements SyncUtilsTaskFactory {
	
	private final Context context;
	private final Log log;
	/**
	 * A provider, so each task gets its own checker from get() rather than one instance held by
	 * the factory.
	 */
	private final Provider<SyncServiceChecker> serviceCheckerProvider;
	private final PreferencesEndPoint preferencesEndPoint;
	private final ApiConfigUpdater configUpdater;
	private final ApiConfigManager apiConfigManager;
	private final AuthenticationManager authManager;
	private final SyncState syncState;

	@Inject
	public SyncUtilsTaskFactoryImpl(Context context, Log log,
									Provider<SyncServiceChecker> serviceCheckerProvider,
									PreferencesEndPoint preferencesEndPoint,
									ApiConfigUpdater coreConfigUpdater, ApiConfigManager apiConfigManager,
									AuthenticationManager authenticationManager,
									SyncState syncState) {
		this.context = context;
		this.log = log;
		this.serviceCheckerProvider = serviceCheckerProvider;
		this.preferencesEndPoint = preferencesEndPoint;
		this.configUpdater = coreConfigUpdater;
		this.apiConfigManager = apiConfigManager;
		this.authManager = authenticationManager;
		this.syncState = syncState;

	}
	
	@Override
	public final SyncUtilsTask createTask(AbstractGuiCallback<Boolean> callback, boolean aRefreshConfig) {
		// The context is used by the task only to read a boolean resource; the callback and
		// refresh flag come from SyncUtils.
		return new SyncUtilsTask(this.context, this.log, this.serviceCheckerProvider.get(),
				this.preferencesEndPoint, this.configUpdater, this.apiConfigManager, this.authManager, this.syncState,
				callback, aRefreshConfig);
	}

}
