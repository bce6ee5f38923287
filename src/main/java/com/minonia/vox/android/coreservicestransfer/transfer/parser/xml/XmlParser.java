/*
 * Wraps a namespace-aware SAX reader and passes each element to an IXmlEvent listener. Text inside
 * an element is collected as UTF-8 bytes in a buffer. startElement clears that buffer, and
 * endElement hands it to onContent before calling onElementEnd. When onElementEnd returns true,
 * the handler throws SAXStopParsing, and parse turns it into an XmlParserException of type
 * PARSING_STOPPED. This means a deliberate stop reaches the caller as an exception. Other SAX or
 * IO failures become PARSING_ERROR.
 */
package com.minonia.vox.android.coreservicestransfer.transfer.parser.xml;

import android.util.Log;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlParser implements ContentHandler {

	// Element tracing is switched off
	private static final boolean TRACE_ELEMENTS = false;

	private XMLReader reader;
	private IXmlEvent listener;
	/**
	 * Created on the first characters call and reused after being reset, never reallocated.
	 */
	private ByteArrayOutputStream buffer;
	
	public XmlParser(IXmlEvent observer) {

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Element and attribute local names are only reported by a namespace-aware parser.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			reader = sp.getXMLReader();
		} catch (Exception e) {
			Log.e(CoreConfig.logTag, "SYNC - BXmlParser: exception", e);
		}

		reader.setContentHandler(this);
		// External entities are never loaded
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// Every external entity resolves to an empty document, so nothing is read from the
				// systemId.
				return new InputSource(new StringReader(""));
			}
		});
		listener = observer;
	}

	public final void parse(InputStream input) throws XmlParserException {

		try {
			InputSource iSource = new InputSource(input);
			reader.parse(iSource);
		} catch (IOException e) {
			Log.e(CoreConfig.logTag, "SYNC", e);
			throw new XmlParserException(XmlParserException.PARSING_ERROR, e);
		} catch (SAXStopParsing stopPSE) {
			throw new XmlParserException(XmlParserException.PARSING_STOPPED, stopPSE);
		} catch (SAXException e) {
			Log.e(CoreConfig.logTag, "SYNC", e);
			throw new XmlParserException(XmlParserException.PARSING_ERROR, e);
		}
	}

	/**
	 * SAX may split one text node over several calls, so each chunk is added to the buffer. Line
	 * feeds at the start of a chunk are each written as CRLF when the chunk starts the array or
	 * follows a '\r'. For example, a chunk "\n\nab" at start 0 writes "\r\n\r\n" and then "ab".
	 * Line feeds later in the chunk are copied unchanged.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {

		if (buffer == null)
			buffer = new ByteArrayOutputStream();

		try {
			// Line feeds at the start of a chunk are written out as CRLF
			if ((start > 0) && (ch[start] == '\n') && (ch[start -1] == '\r')) {
				while ((length > 0)&&(ch[start] == '\n')){
					buffer.write("\r\n".getBytes("UTF8"));
					start++;
					length--;
				}
			} else if ((start == 0) && (ch[0] == '\n')) {
				while ((length > 0)&&(ch[start] == '\n')){
					buffer.write("\r\n".getBytes("UTF8"));
					start++;
					length--;
				}
			}

			if (length > 0){
				// The chars are encoded as UTF-8.
				byte[] subarray = new String(ch, start, length).getBytes("UTF8");
				buffer.write(subarray);
			}
		} catch (IOException e) {
			Log.e(CoreConfig.logTag, "SYNC", e);
		}
	}

	@Override
	public void endDocument() {

	}

	@Override
	public void endElement(String uri, String localname, String name) throws SAXStopParsing {

		// Only non-empty text is passed on. The reset makes the next element start with an empty
		// buffer.
		if ((buffer != null)&&(buffer.size() > 0)) {
			listener.onContent(buffer.toByteArray());
			buffer.reset();
		}

		if (TRACE_ELEMENTS) Log.d(CoreConfig.logTag, "SYNC - </" + localname + ">");

		// A true return from the listener ends the whole parse, not just this element.
		if (listener.onElementEnd(localname))
			throw new SAXStopParsing();
	}

	@Override
	public void endPrefixMapping(String prefix) {

	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) {

	}

	@Override
	public void processingInstruction(String target, String data) {

	}

	@Override
	public void setDocumentLocator(Locator locator) {

	}

	@Override
	public void skippedEntity(String name) {

	}

	@Override
	public void startDocument() {

	}

	@Override
	public void startElement(String uri, String localname, String name,
			Attributes atts) {

		HashMap<String, String> attribs = new HashMap<String, String>(atts.getLength());
		for (int i = 0; i < atts.getLength(); i++) {
			// Keys are local names, so attributes with the same local name in different namespaces
			// overwrite one another, and the last one wins.
			attribs.put(atts.getLocalName(i), atts.getValue(i));
		}

		if (buffer != null) {
			// Drops any text collected before this start tag, such as a parent's text that comes
			// before a child element.
			buffer.reset();
		}

		if (TRACE_ELEMENTS) Log.d(CoreConfig.logTag, "SYNC - <" + localname + ">");

		listener.onStartElement(localname, attribs);
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) {

	}
}
