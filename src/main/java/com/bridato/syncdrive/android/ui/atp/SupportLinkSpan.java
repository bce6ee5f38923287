/*
 * Clickable span for the support text that opens the carrier's contact URL in a viewer activity
 * excluded from recents. It sets dialogResumed first, so a destroy before onResume clears it
 * broadcasts a forced close. Launch errors are printed and ignored.
 */
package com.bridato.syncdrive.android.ui.atp;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

class SupportLinkSpan extends ClickableSpan
{
    final String url;
    final AtpAuthActivity activity;

    SupportLinkSpan(AtpAuthActivity activity, String url)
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
