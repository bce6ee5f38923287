package com.bridato.syncdrive.android.ui.gui.fragments;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Base of the app's fragments: injects the subclass's fields through the application's object
 * graph before any subclass code runs in onCreate.
 */
public abstract class AbstractBaseFragment extends SherlockFragment {

    @Inject
    protected Log mLog;

    @Inject
    protected ApiConfigManager mApiConfigManager;

    @Inject
    public ActivityLauncher mActivityLauncher;

    @Inject
    public BaseActivityUtils mBaseActivityUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((InjectedApplication) getActivity().getApplication()).inject(this);
        super.onCreate(savedInstanceState);
    }
}
