/*
 * Phone-layout variant of the carrier link span with the same behaviour. It opens the carrier URL
 * in a viewer excluded from recents and sets dialogResumed beforehand, so a destroy before
 * returning broadcasts a forced close. Launch errors are printed and ignored.
 */
package com.bridato.syncdrive.android.ui.atp;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

class CarrierLinkSpanCompact extends ClickableSpan
{
    final String url;
    final AtpAuthActivity activity;

    CarrierLinkSpanCompact(AtpAuthActivity activity, String url)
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
