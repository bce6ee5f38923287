package com.bridato.syncdrive.android.model.share;

import android.content.Context;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.R;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Tells the user how a share request ended.
 */
public class ShareResultHandler {

    private static final String TAG = "ShareResultHandler";

    private final Context context;
    private final Log log;

    @Inject
    public ShareResultHandler(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    public void handleResult(ShareRequestResult result) {
        log.debug(TAG, "%s: %b", result.getParams().getType(), result.isSuccess());
        Toast.makeText(context, result.isSuccess() ? R.string.share_done : R.string.share_failed,
                Toast.LENGTH_LONG).show();
    }
}
