/*
 * Shuts the services manager down when the application terminates, before the superclass call.
 */
package com.galsavik.mhood.app;

import android.app.Application;

import com.galsavik.mhood.services.JioServiceManager;

public class JioApplication extends Application {

	@Override
	public void onTerminate() {
		JioServiceManager.shutdown();
		super.onTerminate();
	}

}
