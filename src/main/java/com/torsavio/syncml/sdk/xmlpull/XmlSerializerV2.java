package com.torsavio.syncml.sdk.xmlpull;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * A serializer that can also write raw bytes as an element's content (opaque data in WBXML).
 */
public interface XmlSerializerV2 extends XmlSerializer {
    void writeBinary(byte[] data) throws IOException;
}
