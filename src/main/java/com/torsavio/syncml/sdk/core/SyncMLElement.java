package com.torsavio.syncml.sdk.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.kxml2.wap.Wbxml;
import org.kxml2.wap.WbxmlParser;
import org.kxml2.wap.WbxmlSerializer;
import org.kxml2.wap.syncml.SyncML;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An element of a SyncML message, read from and written as WBXML with the SyncML and MetInf code
 * pages of kXML2: its text, or its opaque bytes (item data), and its child elements.
 */
final class SyncMLElement {
    final String name;
    private String text;
    private byte[] opaque;
    private final Vector<SyncMLElement> children = new Vector<SyncMLElement>();

    SyncMLElement(String name) {
        this.name = name;
    }

    /** Adds and returns a new child. */
    SyncMLElement add(String childName) {
        SyncMLElement child = new SyncMLElement(childName);
        children.addElement(child);
        return child;
    }

    /** Adds a child with the text (none when the text is null); returns this element. */
    SyncMLElement add(String childName, String childText) {
        if (childText != null) {
            add(childName).text = childText;
        }
        return this;
    }

    /** Adds a child holding the bytes as opaque data; returns this element. */
    SyncMLElement addData(byte[] data) {
        add("Data").opaque = data;
        return this;
    }

    /** The element at the path of child names ("Target/LocURI"), or null. */
    SyncMLElement get(String path) {
        SyncMLElement element = this;
        for (String part : path.split("/")) {
            SyncMLElement found = null;
            for (SyncMLElement child : element.children) {
                if (child.name.equals(part)) {
                    found = child;
                    break;
                }
            }
            if (found == null) {
                return null;
            }
            element = found;
        }
        return element;
    }

    /** The text of the element at the path, or null. */
    String text(String path) {
        SyncMLElement element = get(path);
        return element == null ? null : element.text();
    }

    String text() {
        return opaque != null ? new String(opaque, StandardCharsets.UTF_8) : text;
    }

    /** The opaque bytes, or the text as UTF-8. */
    byte[] bytes() {
        return opaque != null ? opaque : text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    int intValue(String path, int otherwise) {
        try {
            return Integer.parseInt(text(path).trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    Vector<SyncMLElement> children() {
        return children;
    }

    void write(OutputStream out) throws IOException {
        WbxmlSerializer serializer = SyncML.createSerializer();
        serializer.setOutput(out, null);
        serializer.startDocument("UTF-8", null);
        write(serializer);
        serializer.endDocument();
    }

    private void write(WbxmlSerializer serializer) throws IOException {
        serializer.startTag(null, name);
        if (opaque != null) {
            serializer.writeWapExtension(Wbxml.OPAQUE, opaque);
        } else if (text != null) {
            serializer.text(text);
        }
        for (SyncMLElement child : children) {
            child.write(serializer);
        }
        serializer.endTag(null, name);
    }

    static SyncMLElement read(InputStream in) throws IOException {
        WbxmlParser parser = SyncML.createParser();
        try {
            parser.setInput(in, null);
            Vector<SyncMLElement> open = new Vector<SyncMLElement>();
            SyncMLElement root = null;
            for (int event = parser.nextToken(); event != XmlPullParser.END_DOCUMENT; event = parser.nextToken()) {
                SyncMLElement current = open.isEmpty() ? null : open.lastElement();
                if (event == XmlPullParser.START_TAG) {
                    SyncMLElement element = current == null ? new SyncMLElement(parser.getName()) : current.add(parser.getName());
                    root = root == null ? element : root;
                    open.addElement(element);
                } else if (event == XmlPullParser.END_TAG) {
                    open.removeElementAt(open.size() - 1);
                } else if (event == XmlPullParser.TEXT && current != null) {
                    current.text = current.text == null ? parser.getText() : current.text + parser.getText();
                } else if (event == WbxmlParser.WAP_EXTENSION && current != null
                        && parser.getWapExtensionData() instanceof byte[]) {
                    current.opaque = (byte[]) parser.getWapExtensionData();
                }
            }
            if (root == null) {
                throw new IOException("empty SyncML message");
            }
            return root;
        } catch (XmlPullParserException e) {
            throw new IOException("malformed SyncML message: " + e.getMessage());
        }
    }
}
