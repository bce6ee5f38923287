package com.galsavik.mhood.services.api.common;

import android.os.Parcelable;

/**
 * Reply of a companion service call. The CREATOR reads the type tag that each subclass writes
 * first and hands the rest of the parcel to that subclass's creator.
 */
public abstract class JioResponse implements Parcelable
{
    public static final Parcelable.Creator<JioResponse> CREATOR = new com.galsavik.mhood.services.api.common.Creator<JioResponse>();

    public abstract <T> T getResult() throws JioException;

    public abstract void handle(JioResponseHandler handler) throws JioException;
}
