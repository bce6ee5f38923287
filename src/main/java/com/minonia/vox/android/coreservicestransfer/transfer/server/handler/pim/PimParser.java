/*
 * Turns a transfer XML stream into item callbacks. The XmlParser built here reports start tags,
 * end tags and content back to this object. This object tracks the current tag and item id, and
 * forwards them to the IPimEvent. An item-list start reports its count attribute through
 * onEventStart, content inside an item goes to onEventItem with that item's id, and the item-list
 * end calls onEventEnd.
 */
package com.minonia.vox.android.coreservicestransfer.transfer.server.handler.pim;

import android.util.Log;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.transfer.parser.xml.IXmlEvent;
import com.minonia.vox.android.coreservicestransfer.transfer.parser.xml.XmlParser;
import com.minonia.vox.android.coreservicestransfer.transfer.parser.xml.XmlParserException;

import java.io.InputStream;
import java.util.Map;

/**
 * Parses the Contact transfer xml and calls a callback for progress calculation.
 */
public class PimParser implements IXmlEvent
{
	protected static boolean debugEnabled = CoreConfig.enabledByDefault;
	
	enum XmlTag {
		None, ItemList, Item
	};
	
	/**
	 * Events interface
	 */
	public interface IPimEvent {
		
		void onEventStart(int itemCount);
		
		void onEventItem(String id, byte[] data);
		
		void onEventEnd();
	}
	
	protected IPimEvent pimEvent;

	protected XmlParser xmlParser;
	
	protected XmlTag currentTag; 
	
	/**
     * last seen item-id
     */
	protected String itemId;

	/**
	 * C'tor
	 * 
	 * @param pimEvent
	 */
	public PimParser(IPimEvent pimEvent)
	{
		this.xmlParser = new XmlParser(this);
		this.currentTag = XmlTag.None;
		this.pimEvent = pimEvent;
	}
	
	/**
	 * Parses from the given input stream
	 * @param inputStream
	 *            the stream to parse the xml from
	 * @throws XmlParserException
	 */
	public final void parse(InputStream inputStream) throws XmlParserException
	{
		this.xmlParser.parse(inputStream);
	}
	
	@Override
	public final void onStartElement(String tag, Map<String, String> attrs)
	{
		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "PimParser - startElement: <" + tag + ">");
		}
			
		if (tag.equalsIgnoreCase("item-list"))
		{
			this.currentTag = XmlTag.ItemList;
			this.itemId = null;
	        String count = attrs.get("count");
	        // A missing count attribute gives 0, while a non-numeric value makes Integer.parseInt
	        // throw NumberFormatException.
	        int countInt = count != null ? Integer.parseInt(count) : 0; 
	        this.pimEvent.onEventStart(countInt);
		}
		else if (tag.equalsIgnoreCase("item"))
		{
			this.currentTag = XmlTag.Item;
			// If the item has no id attribute, the id stays null and is passed on as null.
			this.itemId = attrs.get("id");
		}
		else 
		{
			this.currentTag = XmlTag.None;
			this.itemId = null;
		}
	}
	
	@Override
	public final boolean onElementEnd(String tag)
	{
		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "PimParser - endElement: <" + tag + ">");
		}
		if (tag.equalsIgnoreCase("item-list"))
		{
			// end of parsing
			pimEvent.onEventEnd();
			// Only the item-list end tag returns true; every other end tag returns false.
			return true;
		}
		else
		{
			// Resetting here means content that follows a closing tag, before the next start tag,
			// is not sent as item data.
			this.currentTag = XmlTag.None;
			this.itemId = null;
		}
		
		return false;
	}

	@Override
	public final void onContent(byte[] data)
	{
		if (debugEnabled) {
			Log.d(CoreConfig.logTag, "PimParser - dataElement: " + data);
		}
		
		// handle data for items only
		if (this.currentTag == XmlTag.Item) 
		{
			pimEvent.onEventItem(itemId, data);
		}
	}
}
