/*
 * Turns an endpoints-get-response XML document into a list of Endpoint objects. parseEndPoints
 * moves the parser onto the root element and hands each f1account child to parseF1Account, which
 * descends through endpoints, endpoint and attributes and appends one filled Endpoint per endpoint
 * element. Both methods write to the same list, which is held in a static field and replaced on
 * each call.
 */
package com.torsavio.android.xml.handler;

import com.torsavio.android.dsp.log.Log;
import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.wsgModel.Endpoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WSGGetEndPointsParser extends WSGBaseParser {

	static List<Endpoint> endpoints;
	private static Log log = LogImpl.getInstance();

	/**
	 * The Method to parse endpoints from an XMLPullParser
	 * 
	 * @param parser
	 * @return List<Endpoint>
	 */
	public static List<Endpoint> parseEndPoints(XmlPullParser parser) {
		// A fresh list per call keeps endpoints from an earlier document out of this result.
		endpoints = new ArrayList<Endpoint>();

		try {

			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "endpoints-get-response");
			// Every child is consumed up to its own end tag, so the first END_TAG seen here is the
			// root's and ends the loop.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// Starts by looking for the f1account tag
				if (name.equals("f1account")) {
					parseF1Account(parser, endpoints);
				} else {
					// Skip other elements
					skip(parser);
				}
			}
		} catch (XmlPullParserException e) {
			// On a parse or I/O error the stack trace is printed and the endpoints finished so far
			// are still returned.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return endpoints;

	}

	/**
	 * The method parses the f1account tag.
	 * 
	 * @param parser
	 * @param endpoints
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private static void parseF1Account(XmlPullParser parser, List<Endpoint> endpoints) throws IOException,
	                XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "f1account");

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// Looks for the endpoints tag
			if (name.equals("endpoints")) {
				parser.require(XmlPullParser.START_TAG, null, "endpoints");
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					String subName = parser.getName();
					if (subName.equals("endpoint")) {
						Endpoint endpoint = new Endpoint();

						// The attributes are read while the parser still sits on the endpoint
						// start tag, before any next() moves it on.
						endpoint.setEndpointType(readAttribute(parser, "endpointtype"));
						endpoint.setEndpointId(readAttribute(parser, "endpointid"));

						parser.require(XmlPullParser.START_TAG, null, "endpoint");
						while (parser.next() != XmlPullParser.END_TAG) {
							if (parser.getEventType() != XmlPullParser.START_TAG) {
								continue;
							}
							String nodeName = parser.getName();
							if (nodeName.equals("name")) {
								endpoint.setName(readText(parser));
							} else if (nodeName.equals("username")) {
								endpoint.setUsername(readText(parser));
							} else if (nodeName.equals("attributes")) {
								parser.require(XmlPullParser.START_TAG, null, "attributes");
								while (parser.next() != XmlPullParser.END_TAG) {
									if (parser.getEventType() != XmlPullParser.START_TAG) {
										continue;
									}
									String newSubName = parser.getName();
									if (newSubName.equals("attribute")) {
										endpoint.addAttribute(readAttribute(parser, "name"), readAttribute(parser, "value"));
										// Steps onto this attribute's end tag; without it the
										// loop's next() would return that END_TAG and end the
										// attributes loop after the first attribute.
										parser.nextTag();
									} else {
										skip(parser);
									}

								}
							} else {
								skip(parser);
							}
						}
						// The endpoint is added only after its end tag is reached, so one cut off
						// by an exception is not returned.
						endpoints.add(endpoint);

					} else {
						skip(parser);
					}
				}
			} else {
				skip(parser);
			}
		}
	}
}
