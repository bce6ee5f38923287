/*
 * A share request task tied to the fragment. It hands each result to the base class's handling
 * only while the fragment is attached and has an activity, so a result that arrives after the
 * screen is gone is dropped.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import com.bridato.syncdrive.android.model.datalayer.api.cs.ShareManager;
import com.bridato.syncdrive.android.model.share.ShareRequestResult;
import com.bridato.syncdrive.android.model.share.ShareRequestTask;
import com.bridato.syncdrive.android.model.share.ShareResultHandler;
import com.minonia.util.Log;

class ShareMetaDataFragment$5 extends ShareRequestTask {
    final /* synthetic */ ShareMetaDataFragment fragment;

    ShareMetaDataFragment$5(ShareMetaDataFragment shareMetaDataFragment, Log log, ShareManager shareManager, ShareResultHandler shareResultHandler) {
        super(log, shareManager, shareResultHandler);
        this.fragment = shareMetaDataFragment;
    }

    protected void onPostExecute(Object result) {
        // The untyped result is cast and sent through the guarded handleResult below.
        handleResult((ShareRequestResult) result);
    }

    protected final void handleResult(ShareRequestResult shareRequestResult) {
        if (!this.fragment.isDetached() && this.fragment.getActivity() != null) {
            super.handleResult(shareRequestResult);
        }
    }
}
