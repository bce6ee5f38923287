/*
 * Turns sync server XML, given either as a resource or as a string, into a result object, taking
 * the SyncActions value of the current request.
 */
package com.torsavio.android.sync.glue.sync;

import com.torsavio.android.exceptions.SyncplatformServiceException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public interface SyncXMLHandler {	
	Object parseXMLResource(String resource, SyncActions actions) throws SyncplatformServiceException, XmlPullParserException;
	Object parseXMLResourceString(String resourceString,  SyncActions actions) throws SyncplatformServiceException, IOException, XmlPullParserException;
}
