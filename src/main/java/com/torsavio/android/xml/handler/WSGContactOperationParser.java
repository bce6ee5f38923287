package com.torsavio.android.xml.handler;

import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.android.wsgModel.contactsCommonObjects.ContactOperation;
import com.torsavio.android.wsgModel.contactsCommonObjects.ContactOperationResult;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the reply to a contacts operation: per contact its code, new version and message.
 */
public class WSGContactOperationParser extends WSGBaseParser {

    public static ContactOperation parseContactOperation(XmlPullParser parser) throws SyncplatformServiceException {
        ContactOperation operation = new ContactOperation();
        ContactOperationResult result = null;
        String code = null;
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.END_TAG && parser.getName().equals("contact")) {
                    result = null;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("contact")) {
                    result = new ContactOperationResult();
                    String version = readAttribute(parser, "version");
                    if (version != null) {
                        result.setVersion(Integer.parseInt(version));
                    }
                    operation.getResults().add(result);
                } else if (name.equals("code")) {
                    code = parser.nextText().trim();
                    if (result != null) {
                        result.setResultCode(Integer.parseInt(code));
                    }
                } else if (name.equals("msg")) {
                    String msg = parser.nextText();
                    if (result != null) {
                        result.setMessage(msg);
                    } else if (code != null && !code.equals("4000")) {
                        throw new SyncplatformServiceException(Integer.parseInt(code), msg);
                    }
                }
            }
        } catch (XmlPullParserException e) {
            throw new SyncplatformServiceException(ErrorCodes.UNKNOWN_ERROR, e.getMessage());
        } catch (IOException e) {
            throw new SyncplatformServiceException(ErrorCodes.UNKNOWN_ERROR, e.getMessage());
        }
        return operation;
    }
}
