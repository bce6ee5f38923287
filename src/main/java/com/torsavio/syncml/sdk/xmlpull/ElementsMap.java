package com.torsavio.syncml.sdk.xmlpull;

/**
 * Names the XML elements of a document type by number.
 */
public interface ElementsMap {
    String getElementName(int elementId);
}
