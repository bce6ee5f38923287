/*
 * Callback interface with a single method that receives an ad as a RemoteViews object.
 */
package com.galsavik.mhood.services.api.ads;

import android.widget.RemoteViews;

public interface AdManager$AdViewListener {
    void onAdLoaded(RemoteViews view);
}
