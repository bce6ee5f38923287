/*
 * Turns the editor's "next" action, or any key-down event, into an attempt to add the typed
 * recipient. It passes the field's whole current text to the fragment's addRecipientFromText and
 * reports the event as handled. Any other action returns false, so default handling continues.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class ShareMetaDataFragment$1 implements TextView.OnEditorActionListener {
    final /* synthetic */ ShareMetaDataFragment fragment;

    ShareMetaDataFragment$1(ShareMetaDataFragment shareMetaDataFragment) {
        this.fragment = shareMetaDataFragment;
    }

    /**
     * Masking with IME_MASK_ACTION drops the flag bits from actionId before comparing. keyEvent is
     * null for most IME actions, so it is checked before use.
     */
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        // IME action 5 ("next") or a key-down event submits the typed recipient
        if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
            handled = true;
        }
        if (handled) {
            this.fragment.addRecipientFromText(this.fragment.mRecipientInput.getText().toString());
            handled = true;
        }
        return handled;
    }
}
