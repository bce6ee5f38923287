/*
 * FragmentActivity version of the same lifecycle: onCreate initializes the services manager with
 * this activity as context and callback and throws if it is not initialized afterwards, and
 * onDestroy shuts it down. Both init callbacks are final no-ops, so subclasses cannot override
 * them.
 */
package com.galsavik.mhood.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AndroidRuntimeException;

import com.galsavik.mhood.services.JioServiceManager;
import com.galsavik.mhood.services.JioServiceManager$JioServiceInitCallback;

public class JioFragmentActivity extends FragmentActivity implements JioServiceManager$JioServiceInitCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JioServiceManager.initialize(this, this);
		if (!JioServiceManager.isInitialized()) {
			throw new AndroidRuntimeException("JioServiceManager was not initialized! Call JioServiceManager.init()");
		}
	}

	@Override
	public final void onInitialized() {
		// do nothing
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		JioServiceManager.shutdown();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public final void onInitFailed() {
		// do nothing
	}
}
