package com.torsavio.syncml.sdk.xmlpull;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A pull parser that can also read the current element's content as raw bytes (opaque data in
 * WBXML).
 */
public interface XmlPullParserV2 extends XmlPullParser {
    byte[] readBinary() throws IOException, XmlPullParserException;
}
