/*
 * Base activity that starts the services manager in onCreate, passing itself as both context and
 * init callback, and shuts it down in onDestroy. If the manager does not report initialized right
 * after initialize returns, creation fails with an AndroidRuntimeException.
 */
package com.galsavik.mhood.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.AndroidRuntimeException;

import com.galsavik.mhood.services.JioServiceManager;
import com.galsavik.mhood.services.JioServiceManager$JioServiceInitCallback;

public class JioActivity extends Activity implements JioServiceManager$JioServiceInitCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	JioServiceManager.initialize(this, this);
		if (!JioServiceManager.isInitialized()) {
			throw new  AndroidRuntimeException("JioServiceManager was not initialized in onInitJioServices()! Call JioServiceManager.init()");
		}
    }
    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	JioServiceManager.shutdown();
    }


	/**
	 * Final and empty, so subclasses cannot react to either callback.
	 */
	@Override
	public final void onInitialized() {
		
	}


	@Override
	public final void onInitFailed() {
		
	}
}
