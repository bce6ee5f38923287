/*
 * Base fragment for contact screens that holds a FragmentStatusListener, assigned through
 * setFragmentStatusListener, and an ActionMode reference for subclasses to use.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import com.actionbarsherlock.view.ActionMode;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentStatusListener;

public class AbsContactsFragment extends AbstractBaseFragment{
	
    protected FragmentStatusListener mFragmentStatusListener;
    protected ActionMode mActionMode;
    
    public void setFragmentStatusListener(FragmentStatusListener fragmentStatusListener) {
        mFragmentStatusListener = fragmentStatusListener;
    }
}
