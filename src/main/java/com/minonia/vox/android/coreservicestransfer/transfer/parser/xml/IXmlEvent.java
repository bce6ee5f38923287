/*
 * Callbacks that XmlParser makes for each element: start with its attributes, UTF-8 text, and end,
 * where returning true stops parsing.
 */
package com.minonia.vox.android.coreservicestransfer.transfer.parser.xml;

import java.util.Map;

public interface IXmlEvent {

    public void onStartElement(String startTag, Map<String, String> attribs);

    public void onContent(byte[] content);

    public boolean onElementEnd(String endTag);
}
