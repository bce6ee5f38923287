/*
 * Callback receiving a response's outcome, either an activity to launch or a result value.
 */
package com.galsavik.mhood.services.api.common;

import android.content.Intent;

public abstract interface JioResponseHandler
{
    public abstract void handleActivity(Intent intent, int requestCode);

    public abstract <T> void handleResult(T result);
}
