package com.torsavio.android.wsg;

import com.torsavio.android.exceptions.SyncplatformServiceException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Turns a WSG response into the model object of its operation.
 */
public interface XMLHandler {
    Object parse(String data, int operation) throws SyncplatformServiceException, XmlPullParserException;
}
