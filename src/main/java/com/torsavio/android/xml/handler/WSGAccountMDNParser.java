/*
 * Reads a get-account-mdns-response into a table from each mdn's number text to its verified flag.
 * parseAccountMdns hands each mdns element to parseMdns, and parseMdns hands each mdn element to
 * parseMdn. Other elements go to skip. Errors are printed, and the map built so far is returned.
 */
package com.torsavio.android.xml.handler;

import java.io.IOException;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WSGAccountMDNParser extends WSGBaseParser
{
  public static Hashtable<String, Boolean> parseAccountMdns(XmlPullParser parser)
  {
    Hashtable<String, Boolean> mdnMap = new Hashtable<>();
    try
    {
      parser.nextTag();
      // A different root element makes require throw, and the catch below then returns an empty
      // map.
      parser.require(XmlPullParser.START_TAG, null, "get-account-mdns-response");
      while (parser.next() != XmlPullParser.END_TAG)
      {
        if (parser.getEventType() != XmlPullParser.START_TAG)
          continue;
        String name = parser.getName();
        // Only mdns elements are read, and status or any other element goes to skip.
        if (!name.equals("status") && name.equals("mdns"))
        {
          parseMdns(parser, mdnMap);
          continue;
        }
        skip(parser);
      }
    }
    catch (XmlPullParserException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    System.out.println("readMDN mdnMap  ::" + mdnMap);
    return mdnMap;
  }

  private static void parseMdns(XmlPullParser parser, Hashtable<java.lang.String, java.lang.Boolean> mdnMap)
    throws IOException, XmlPullParserException
  {
    parser.require(XmlPullParser.START_TAG, null, "mdns");
    while (true)
    {
      if (parser.next() == XmlPullParser.END_TAG)
        return;
      if (parser.getEventType() != XmlPullParser.START_TAG)
        continue;
      String name = parser.getName();
      System.out.println("readMDNS Tag name  ::" + name);
      if (name.equals("mdn"))
      {
        parseMdn(parser, mdnMap);
        continue;
      }
      skip(parser);
    }
  }

  private static void parseMdn(XmlPullParser parser, Hashtable<java.lang.String, java.lang.Boolean> mdnMap)
    throws IOException, XmlPullParserException
  {
      String number=null;
    parser.require(XmlPullParser.START_TAG, null, "mdn");
      // verified stays false when no verified element is present. parseBoolean gives true only for
      // the text true in any letter case.
      Boolean verified=false;
    while (true)
    {
      // The first end tag reached here is taken as the close of this mdn. Example: number 123 with
      // verified TRUE puts 123 -> true. An mdn without a number adds nothing, and a repeated
      // number replaces the earlier flag.
      if (parser.next() == XmlPullParser.END_TAG){
    	  System.out.println("readMDN Tag number out::" + number);
          if (number != null){
              System.out.println("readMDN Tag number ::" + number);
              mdnMap.put(number, verified);
          }
          return;
      }
      if (parser.getEventType() != XmlPullParser.START_TAG)
        continue;
      String name = parser.getName();
      if (name.equals("number"))
      {
        System.out.println("readMDN Tag name  ::" + name);
        number = readText(parser);
      }
      else if (name.equals("verified")){
    	  String valueText=readText(parser);
    	  verified=Boolean.parseBoolean(valueText);

      }else{
    	  skip(parser);
      }
    }
  }
}
