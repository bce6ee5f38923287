/*
 * Watches contact statistics for the fragment through a weak reference, so being registered does
 * not keep the fragment alive. On the first change seen while the fragment is attached, it
 * refreshes the card and the label, unregisters itself and clears the fragment's field, so it acts
 * only once. unregisterObserver removes it only while the fragment and its activity can still be
 * reached.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.database.ContentObserver;
import android.os.Handler;

import java.lang.ref.WeakReference;

class StandAloneSlidesHomeScreenFragment$ContactsContentObserver extends ContentObserver {
    private WeakReference<StandAloneSlidesHomeScreenFragment> fragmentRef;

    public StandAloneSlidesHomeScreenFragment$ContactsContentObserver(Handler handler,
            StandAloneSlidesHomeScreenFragment fragment) {
        super(handler);
        fragmentRef = new WeakReference<StandAloneSlidesHomeScreenFragment>(fragment);
    }

    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        StandAloneSlidesHomeScreenFragment fragment = fragmentRef.get();
        if (fragment != null && fragment.getActivity() != null) {
            fragment.refreshContactStats();
            fragment.updateLastSyncLabel();
            fragment.getSherlockActivity().getContentResolver().unregisterContentObserver(this);
            fragment.contactsObserver = null;
        }
    }

    public final void unregisterObserver() {
        if (!(fragmentRef.get() == null || fragmentRef.get().getSherlockActivity() == null)) {
            fragmentRef.get().getSherlockActivity().getContentResolver().unregisterContentObserver(this);
        }
    }
}
