/*
 * Turns server XML responses for contact dedupe and for snapshot or rollback actions into
 * DedupeContactHistory objects. The XML arrives either as a file of Base64 text, which is decoded
 * first, or as a string. Both go to a namespace-aware pull parser and then to parseResponse, which
 * picks a parser by SyncActions value and returns null for any other action. Each parser walks the
 * events once, keeps local variables for the element in progress, and records the session id, the
 * response URL fields and a Status.
 */
package com.torsavio.android.xml.handler;

import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.sync.glue.sort.SaveSnapshot;
import com.torsavio.android.sync.glue.sync.SyncActions;
import com.torsavio.android.sync.glue.sync.SyncXMLHandler;
import com.torsavio.android.sync.glue.toolbox.ByteArrayPool;
import com.torsavio.android.wsgModel.DedupeContactHistory;
import com.torsavio.android.wsgModel.Status;
import com.torsavio.dsp.framework.ServiceFactory;
import com.torsavio.syncml.sdk.datacodecs.ContentCodec;
import com.torsavio.syncml.sdk.datacodecs.ContentCodecException;
import com.torsavio.syncml.sdk.datacodecs.versit.VersitCodecContacts;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.util.encoders.Base64;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SyncResponseParser
  implements SyncXMLHandler, XMLHandlerConstant, ServiceFactory
{
  /**
   * Versit contact codec, used in this class only by snapshot parsing to turn each contact
   * element's text into parsed items.
   */
  private ContentCodec contactCodec;
  protected final ByteArrayPool byteArrayPool;
  /**
   * Field initializers run before the constructor body, so the pool is built with this 4096 value.
   */
  int bufferSize = 4096;

  public SyncResponseParser()
  {
    this.byteArrayPool = new ByteArrayPool(this.bufferSize);
    VersitCodecContacts versitCodec = new VersitCodecContacts();
    this.contactCodec = versitCodec;
  }

  @Override
  public Object parseXMLResourceString(String filePath, SyncActions action)
    throws SyncplatformServiceException, IOException, XmlPullParserException
  {
    File file = new File(filePath);
    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    factory.setNamespaceAware(true);
    XmlPullParser parser = factory.newPullParser();
    // The file holds Base64 text, and the decoded bytes are the XML that gets parsed.
    ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64.decode(readFileBytes(file)));
    parser.setInput(inputStream, null);
    return parseResponse(parser, action);
  }

  /**
   * Reads the whole file into one array sized by file.length(). It loops because a single read may
   * return fewer bytes than requested.
   */
  private static byte[] readFileBytes(File file)
    throws IOException
  {
    int length = (int)file.length();
    byte[] bytes = new byte[length];
    FileInputStream fileInputStream = null;
    try
    {
      fileInputStream = new FileInputStream(file);
      int offset = 0;
      while (offset < length)
      {
        int read = fileInputStream.read(bytes, offset, length - offset);
        // read returns -1 at end of stream, so reaching it before length bytes have been read is
        // an error.
        if (read < 0)
          throw new IOException("Unexpected end of file");
        offset += read;
      }
    }
    catch (Exception e)
    {
      // Every failure, including the end-of-file error above, is printed and rethrown wrapped in a
      // new IOException.
      e.printStackTrace();
      throw new IOException(e);
    }
    finally
    {
      if (fileInputStream != null)
        fileInputStream.close();
    }
    return bytes;
  }

  @Override
  public Object parseXMLResource(String xml, SyncActions action)
    throws SyncplatformServiceException, XmlPullParserException
  {
    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    factory.setNamespaceAware(true);
    XmlPullParser parser = factory.newPullParser();
    ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes());
    parser.setInput(inputStream, null);
    return parseResponse(parser, action);
  }

  private Object parseResponse(XmlPullParser parser, SyncActions action)
    throws SyncplatformServiceException
  {
    // SYNC_GET_SNAPSHOTS and SYNC_DO_ROLLBACK both use the snapshot parser, and any other action
    // returns null without reading.
    switch (action)
    {
    case SYNC_TASK_DEDUPE:
      return parseDedupeResponse(parser);
    case SYNC_GET_SNAPSHOTS:
    case SYNC_DO_ROLLBACK:
      return parseSnapshotResponse(parser);
    default:
      return null;
    }
  }

  /**
   * Each deduped-contact becomes a list with one map per merged-contact or original-contact, keyed
   * by field tag plus a type entry. The lists are set on the history when contact-dedupe-response
   * closes.
   */
  private static DedupeContactHistory parseDedupeResponse(XmlPullParser parser)
    throws SyncplatformServiceException
  {
    DedupeContactHistory history = new DedupeContactHistory();
    Status status = new Status();
    try
    {
      int eventType = parser.getEventType();
      String code = null;
      HashMap contactMap = null;
      List dedupedContact = null;
      ArrayList<List> dedupedContacts = null;
      // Events without a name, such as text, are skipped.
      for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
      {
        String name = parser.getName();
        if (name == null)
          continue;
        switch (eventType)
        {
        case XmlPullParser.END_TAG:
          // End tags rely on their start tags having created the lists, so a deduped-contact end
          // without its start throws NullPointerException.
          if (name.equalsIgnoreCase("deduped-contact"))
          {
            dedupedContacts.add(dedupedContact);
            dedupedContact = null;
          }
          else if (name.equalsIgnoreCase("contact-dedupe-response"))
          {
            // The list is set only if at least one deduped-contact was seen.
            if (dedupedContacts != null)
              history.setDedupedContacts(dedupedContacts);
          }
          else if ((name.equalsIgnoreCase("merged-contact")) || (name.equalsIgnoreCase("original-contact")))
          {
            // Adds the map opened by the matching start tag. Example result:
            // [{type=merged-contact, first-name=A}, {type=original-contact, first-name=A}].
            dedupedContact.add(contactMap);
          }
          break;
        case XmlPullParser.START_TAG:
          if ((name.equalsIgnoreCase("code")) || (name.equalsIgnoreCase("result")))
          {
            // nextText returns the element text and leaves the parser on its end tag. A
            // non-numeric code throws NumberFormatException, which is not caught here.
            code = parser.nextText();
            status.setCode(Integer.valueOf(code).intValue());
          }
          else if ((name.equalsIgnoreCase("msg")) || (name.equalsIgnoreCase("message")))
          {
            String message = parser.nextText();
            if ((message != null) && (!message.equalsIgnoreCase("")))
              status.setMessage(message);
            // The message must come after the code. Any code other than 4000 throws, so code 5001
            // with message x throws SyncplatformServiceException(5001, x) and no history is
            // returned.
            if (!code.equals("4000"))
            {
              int errorCode = Integer.parseInt(code);
              throw new SyncplatformServiceException(errorCode, message);
            }
          }
          else if (name.equalsIgnoreCase("session-id"))
          {
            String sessionId = parser.nextText();
            history.setSessionId(sessionId);
          }
          else if (name.equalsIgnoreCase("response-uri-param"))
          {
            String responseUriParam = parser.nextText();
            history.setResponseUriParam(responseUriParam);
          }
          else if (name.equalsIgnoreCase("response-url"))
          {
            String responseUrl = parser.nextText();
            history.setResponseUrl(responseUrl);
          }
          else if (name.equalsIgnoreCase("deduped-contact"))
          {
            if (dedupedContacts == null)
              dedupedContacts = new ArrayList<>();
            dedupedContact = new ArrayList<>();
          }
          else if (name.equalsIgnoreCase("merged-contact"))
          {
            contactMap = new HashMap<>();
            contactMap.put("type", "merged-contact");
          }
          else if (name.equalsIgnoreCase("original-contact"))
          {
            contactMap = new HashMap<>();
            contactMap.put("type", "original-contact");
          }
          else if (name.equalsIgnoreCase("first-name"))
          {
            // Field values go into the current map, so these tags must sit inside a merged-contact
            // or original-contact.
            contactMap.put("first-name", parser.nextText());
          }
          else if (name.equalsIgnoreCase("last-name"))
          {
            contactMap.put("last-name", parser.nextText());
          }
          else if (name.equalsIgnoreCase("company-name"))
          {
            contactMap.put("company-name", parser.nextText());
          }
          else if (name.equalsIgnoreCase("mobile-no"))
          {
            contactMap.put("mobile-no", parser.nextText());
          }
          break;
        default:
          break;
        }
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
    history.setStatus(status);
    return history;
  }

  /**
   * Each contact-changes element collects the parsed items of its contact elements, tagged with
   * the type of the enclosing adds, deletes or modifys section. When it closes, the day is rounded
   * to a bucket and the list is merged into the SaveSnapshot made at the root start. At the root
   * end, the last list is added to that snapshot's cache.
   */
  private DedupeContactHistory parseSnapshotResponse(XmlPullParser parser)
    throws SyncplatformServiceException
  {
    DedupeContactHistory history = new DedupeContactHistory();
    Status status = new Status();
    int day = 0;
    // Allowed day values that a reported day is rounded up to when contact-changes closes.
    int[] dayBuckets = { 0, 1, 2, 8, 15, 30 };
    try
    {
      int eventType = parser.getEventType();
      ArrayList contactChanges = null;
      String code = null;
      int contactIndex = 0;
      String changeType = null;
      SaveSnapshot snapshot = null;
      for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
      {
        String name = parser.getName();
        if (name == null)
          continue;
        switch (eventType)
        {
        case XmlPullParser.END_TAG:
          if (name.equalsIgnoreCase("contact-changes"))
          {
            if (contactChanges != null)
            {
              // A day between two buckets is moved up to the later bucket
              for (int k = 0; k < dayBuckets.length - 1 && day != dayBuckets[k]; k++)
              {
                // Example: day 5 fails at k=0 and k=1, then 2<5<8 at k=2 sets it to 8. Day 15
                // stops the loop at k=4 because it equals a bucket. Days above 30 or below 0 match
                // no range and stay unchanged.
                if ((day > dayBuckets[k]) && (day < dayBuckets[(k + 1)]))
                {
                  k++;
                  day = dayBuckets[k];
                  break;
                }
              }
              // snapshot must exist, so contact-changes must sit inside snapshot-response. The
              // index reset makes the next list start at position 0.
              snapshot.mergeContacts(contactChanges, day);
              contactIndex = 0;
            }
          }
          else if (name.equalsIgnoreCase("snapshot-response"))
          {
            // Passes the most recent contact-changes list, which is null if none was seen.
            snapshot.addTocache(contactChanges, day);
          }
          break;
        case XmlPullParser.START_TAG:
          if (name.equalsIgnoreCase("snapshot-response"))
          {
            snapshot = new SaveSnapshot();
          }
          else if (name.equalsIgnoreCase("contact-changes"))
          {
            contactChanges = new ArrayList<>();
          }
          else if (name.equalsIgnoreCase("adds"))
          {
            changeType = "Added";
          }
          else if (name.equalsIgnoreCase("deletes"))
          {
            changeType = "Deleted";
          }
          else if (name.equalsIgnoreCase("modifys"))
          {
            changeType = "Updated";
          }
          else if (name.equalsIgnoreCase("contact"))
          {
            Vector parsedContacts = null;
            ArrayList contactItems = new ArrayList<>();
            try
            {
              // changeType comes from the latest adds, deletes or modifys start tag and stays null
              // before any of them.
              parsedContacts = this.contactCodec.parseStrings(parser.nextText(), changeType);
              if (parsedContacts != null)
                for (Object item : parsedContacts)
                  contactItems.add(item);
            }
            catch (ContentCodecException e)
            {
              e.printStackTrace();
            }
            if ((parsedContacts != null) && (parsedContacts.size() != 0))
            {
              // contactChanges must exist, so contact tags belong inside contact-changes. Only
              // contacts that decoded to at least one item are stored.
              contactChanges.add(contactIndex, contactItems);
              contactIndex++;
            }
          }
          else if (name.equalsIgnoreCase("code") || name.equalsIgnoreCase("result"))
          {
            // The code is kept as text, and the status receives it only when a message element is
            // read.
            code = parser.nextText();
          }
          else if (name.equalsIgnoreCase("message") || name.equalsIgnoreCase("msg"))
          {
            String message = parser.nextText();
            if ((message != null) && (!message.equalsIgnoreCase("")))
              status.setMessage(message);
            // Codes 4000, 3005 and 3000 are accepted and stored. Any other code, such as 5001,
            // throws SyncplatformServiceException with that code. A message before any code throws
            // NullPointerException.
            if ((!code.equals("4000")) && (!code.equals("3005")) && (!code.equals("3000")))
            {
              int errorCode = Integer.parseInt(code);
              throw new SyncplatformServiceException(errorCode, message);
            }
            status.setCode(Integer.valueOf(code).intValue());
          }
          else if (name.equalsIgnoreCase("session-id"))
          {
            String sessionId = parser.nextText();
            history.setSessionId(sessionId);
          }
          else if (name.equalsIgnoreCase("response-uri-param"))
          {
            String responseUriParam = parser.nextText();
            history.setResponseUriParam(responseUriParam);
          }
          else if (name.equalsIgnoreCase("response-url"))
          {
            String responseUrl = parser.nextText();
            history.setResponseUrl(responseUrl);
          }
          else if (name.equalsIgnoreCase("last-rollback-date"))
          {
            String lastRollbackDate = parser.nextText();
            history.setLastRollbackDate(lastRollbackDate);
          }
          else if (name.equalsIgnoreCase("day"))
          {
            String dayText = parser.nextText();
            // The day stays in effect for later contact-changes until another day element is read.
            day = Integer.parseInt(dayText);
          }
          break;
        default:
          break;
        }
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
    history.setStatus(status);
    return history;
  }

  @Override
  public Object getService()
  {
    // Each call returns a new parser with its own codec and pool.
    return new SyncResponseParser();
  }
}
