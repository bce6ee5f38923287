/*
 * Clickable span for the sign-in link text that opens the carrier URL in a viewer activity
 * excluded from recents. It sets dialogResumed first, so if the activity is destroyed before
 * onResume clears it, onDestroy broadcasts a forced close. Launch errors are printed and ignored.
 */
package com.bridato.syncdrive.android.ui.atp;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

class CarrierLinkSpan extends ClickableSpan
{
    final String url;
    final AtpAuthActivity activity;

    CarrierLinkSpan(AtpAuthActivity activity, String url)
    {
        super();
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.dialogResumed = true;
            activity.startActivity(intent);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
