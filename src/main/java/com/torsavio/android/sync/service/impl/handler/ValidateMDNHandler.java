/*
 * Sends a phone number (MDN) for verification and waits for an SMS that proves the device owns it.
 * The handler generates a random 8-digit PIN, encodes it as a base-36 access code, and puts both
 * the code and the MDN on the event. It then registers an SMS receiver and runs the server
 * operation, which fills the shared smsAccessCode field from a matching message. The handler polls
 * that field until it equals the expected code, and on a match stores the MDN and requests an
 * account summary. The receiver is unregistered on every path that leaves validateMDN through the
 * code shown here.
 */
package com.torsavio.android.sync.service.impl.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.torsavio.android.Session;
import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.handler.AbstractWsgHandler;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.android.sync.utils.SyncServiceConstants;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.prefs.Preferences;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.StringTokenizer;

@SuppressWarnings("PMD.CyclomaticComplexity")
public class ValidateMDNHandler extends AbstractWsgHandler implements
        SyncServiceConstants {

    /**
     * Tag passed to every debug log call made by the handler itself.
     */
    private static final String LOG_TAG = ValidateMDNHandler.class
            .getSimpleName();
    /**
     * Assigned anew from the service context on each event, before validateMDN uses it to register
     * and unregister the SMS receiver.
     */
    private Context fAndroidContext;
    /**
     * Written by SMSReceiver on the broadcast thread and read by the polling loop in validateMDN,
     * so volatile makes the receiver's write visible to the waiting thread.
     */
    volatile String smsAccessCode;
    private static final String SMS_REC_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Refreshed from the session preference "log_enabled" on each event, so logging follows the
     * current session setting.
     */
    private boolean isLogEnabled = false;
    /**
     * Marker an SMS body must contain before its last word is taken as the access code.
     */
    private static final String SMS_TEXT = "The access code for CloudLocker is:";
    private static final String PIN_CODE_CHARS = "0123456789";
    private static final int PIN_LEN = 8;
    private static final int PIN_CODE_CHARS_LEN = PIN_CODE_CHARS.length();
    /**
     * Session preferences; only "log_enabled" is read from them, whereas phone number and MDN use
     * the inherited fPreferences.
     */
    Preferences sessionPrefs;

    /**
     * Constructor.
     */
    public ValidateMDNHandler() {
        super(null);
    }

    @Override
    protected void handleEventInternal(final Event pEvent,
            final ServiceReference pSvcRef) throws SyncplatformServiceException {
        // Services are looked up per event rather than in the constructor, which only passes null
        // to the superclass.
        fAndroidContext = (Context) fContext.getService(Context.class.getName());
        final Session session = (Session) fContext.getService(Session.class.getName());
        sessionPrefs = session.getPreferences();

        isLogEnabled = sessionPrefs.getBoolean("log_enabled", false);
        final String lAccountName = pEvent.getTopic();

        // Only the "sp/action/validateMDN" topic is handled; events with any other topic return
        // without error or status change.
        if ("sp/action/validateMDN".equals(lAccountName)) {
            if (pEvent.getProperties() == null
                    || !pEvent.getProperties().containsKey("PARAM_VALIDATE_MDN")) {
                // Status 3 is the failure status this handler sets before every exception it
                // raises.
                pEvent.setStatus(3);
                throw new SyncplatformServiceException(ErrorCodes.INVALID_PARAMETERS_ERROR);
            } else {
                validateMDN(pEvent);
            }
        }
    }

    /**
     * Builds PIN_LEN characters, each drawn uniformly from the ten digits by SecureRandom, so
     * leading zeros are possible, e.g. "04718263".
     */
    private String generatePin() {
        Random rand = new SecureRandom();
        StringBuilder pswBuilder = new StringBuilder(PIN_LEN);
        for (int i = 0; i < PIN_LEN; i++) {
            pswBuilder.append(PIN_CODE_CHARS.charAt(rand
                    .nextInt(PIN_CODE_CHARS_LEN)));
        }
        return pswBuilder.toString();
    }

    /**
     * Turns a numeric PIN into a shorter base-36 string. A PIN shorter than 12 digits is first
     * expanded to exactly 12 digits: its length, the PIN, then random filler. For example, an
     * 8-digit PIN "12345678" gets 3 filler digits, such as 42 padded to "042", giving
     * "812345678042" before conversion. With an 11-digit PIN, bound stays 1, filler is 0, and the
     * substring step cuts "0" to "". A PIN that is not a decimal number makes BigInteger throw
     * NumberFormatException.
     */
    public static String createAccessCode(String pin) {
        int len = pin.length();
        Random rand = new SecureRandom();
        if (len < 12) {
            // Prefix the pin with its length and pad it with a random filler
            // of (12 - len - 1) digits.
            int nfiller = (12 - len) - 1;
            int bound = 1;
            for (int i = 0; i < nfiller; i++) {
                bound *= 10;
            }
            // The filler is below 10^nfiller, so zero-padding brings it to exactly nfiller digits.
            int filler = rand.nextInt(bound);
            String fillerStr = Integer.toString(filler);
            if (fillerStr.length() < nfiller) {
                fillerStr = String.format("%1$0" + nfiller + "d", filler);
            } else if (fillerStr.length() > nfiller) {
                fillerStr = fillerStr.substring(0, nfiller);
            }
            pin = len + pin + fillerStr;
        }
        // BigInteger.toString(36) uses lowercase letters; the comparison with the SMS code ignores
        // case.
        return (new BigInteger(pin)).toString(36);
    }

    private void validateMDN(final Event pEvent)
            throws SyncplatformServiceException {
        if (isLogEnabled) {
            log.logDebug(LOG_TAG, " In Token Handler, getPIN()");
        }
        // Uses the stored phone number as the account name; without one the request fails as an
        // authentication error.
        String accountName = fPreferences.getString("phoneNumber", (String) null);
        if (accountName == null) {
            pEvent.setStatus(3);
            throw new SyncplatformServiceException(ErrorCodes.AUTHENTICATION_ERROR);
        } else {
            pEvent.setProperty("accountName", accountName);
        }

        String pinCode = generatePin();

        // The MDN comes from the event parameter already checked in handleEventInternal and is
        // written back as a String.
        String mdn = pEvent.getProperties().get("PARAM_VALIDATE_MDN").toString();
        String accessCode = createAccessCode(pinCode);
        pEvent.setProperty("PARAM_ACCESS_CODE", accessCode);
        pEvent.setProperty("PARAM_VALIDATE_MDN", mdn);

        if (isLogEnabled) {
            log.logDebug(LOG_TAG, "Registering SMSReceiver");
        }
        // Priority 1000 asks Android to deliver SMS_RECEIVED broadcasts to this receiver ahead of
        // lower-priority receivers.
        final IntentFilter intentFilter = new IntentFilter(SMS_REC_ACTION);
        intentFilter.setPriority(1000);
        BroadcastReceiver smsReceiver = new SMSReceiver();
        Intent intent = fAndroidContext.registerReceiver(smsReceiver,
                intentFilter);
        log.logDebug(LOG_TAG, "intent is " + intent);
        Hashtable<String, Object> parameters = pEvent.getProperties();
        parameters.put("accountName", accountName);
        parameters.put("AUTH_DOMAIN_HEADER", "mb.domain");

        // When this property is "true" (any case), the server call is skipped and validation
        // counts as passed.
        String disable_val = fContext.getProperty("f1.disable.validation");

        // Validation can be switched off by a property
        boolean validation = false;
        if (disable_val != null && disable_val.equalsIgnoreCase("true")) {
            validation = true;
        } else {
            try {
                // Any Throwable from the server operation unregisters the receiver before being
                // rethrown, so a failed request leaves no receiver registered.
                runWsgOperationForResult(pEvent, 10);
            } catch (Throwable t) {
                fAndroidContext.unregisterReceiver(smsReceiver);
                throw t;
            }
        }

        /*
         * Poll up to 6 times, waiting 5 seconds longer each time, for the
         * access code received by SMS.
         */
        int ctr = 1;
        // The do-while always sleeps at least once, 5 seconds, even when validation is already
        // true. Without a match it waits 5+10+15+20+25+30 = 105 seconds in all. An interrupt ends
        // the wait early and leads to the failure branch unless a match was found.
        do {
            try {
                Thread.sleep(5000 * ctr);
                if (accessCode.equalsIgnoreCase(smsAccessCode)) {
                    validation = true;
                }
            } catch (InterruptedException e) {
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
            ctr++;
        } while (ctr <= 6 && !validation);

        if (validation) {
            fPreferences.putString("PARAM_MDN", mdn);
            // Unless isCustomerReliance() is true, an account summary is requested and its status
            // and result become this event's outcome.
            if (!isCustomerReliance()) {
                final Event lEvent = new Event("sp/action/accountSummary", null,
                        pEvent.getProperties(), null);
                fContext.sendEvent(lEvent);
                pEvent.setStatus(lEvent.getStatus());
                pEvent.setResult(lEvent.getResult());
            }
        } else {
            // No matching SMS arrived in time: fail with PIN_SMS_NOT_RECEIVED after removing the
            // receiver.
            pEvent.setStatus(3);
            fAndroidContext.unregisterReceiver(smsReceiver);
            throw new SyncplatformServiceException(ErrorCodes.PIN_SMS_NOT_RECEIVED);
        }
        if (isLogEnabled) {
            log.logDebug(LOG_TAG,
                    "Access Code in Token Handler matches the sms Access code: %s ",
                    accessCode.equalsIgnoreCase(smsAccessCode));
        }
        fAndroidContext.unregisterReceiver(smsReceiver);
    }

    /**
     * Joins the bodies of all PDUs in one broadcast into a single text, because a long SMS arrives
     * split across several PDUs.
     */
    private class SMSReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // ---get the SMS message passed in---
            StringBuilder smsMessageStr = new StringBuilder();
            final Bundle bundle = intent.getExtras();
            SmsMessage[] msgs = null;

            // A broadcast without extras is ignored and leaves smsAccessCode unchanged.
            if (bundle != null) {
                // ---retrieve the SMS message received---
                final Object[] pdus = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[pdus.length];

                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = SmsMessage
                            .createFromPdu((byte[]) pdus[i]);
                    smsMessageStr.append(msgs[i].getDisplayMessageBody());
                    log.logDebug("SMSReceiver",
                            "sms length is " + smsMessageStr.length());
                }
                // Messages without the marker text are ignored. Otherwise every
                // whitespace-separated word is pushed, and the top of the stack, the last word,
                // becomes the received code.
                if (smsMessageStr.toString().contains(SMS_TEXT)) {
                    // The access code is the last word of the message
                    StringTokenizer tokenizer = new StringTokenizer(
                            smsMessageStr.toString());
                    Stack<String> tokens = new Stack<String>();
                    while (tokenizer.hasMoreTokens()) {
                        tokens.push(tokenizer.nextToken());
                    }
                    smsAccessCode = tokens.pop();
                }
            }
        }

    }
}
