/*
 * Watches the recipient field and adds its text as a recipient once a separator is typed. The
 * separator is a trailing space, semicolon or comma. Typing without a trailing separator leaves
 * the text in place.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class ShareMetaDataFragment$2 implements TextWatcher {
    final /* synthetic */ ShareMetaDataFragment fragment;

    ShareMetaDataFragment$2(ShareMetaDataFragment shareMetaDataFragment) {
        this.fragment = shareMetaDataFragment;
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void afterTextChanged(Editable editable) {
        String text = this.fragment.mRecipientInput.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            boolean complete;
            if (text.endsWith(" ")) {
                complete = true;
            } else {
                complete = false;
            }
            if (text.endsWith(";") || text.endsWith(",")) {
                complete = true;
                text = text.substring(0, text.length() - 1);
            }
            if (complete) {
                this.fragment.addRecipientFromText(text.trim());
            }
        }
    }
}
