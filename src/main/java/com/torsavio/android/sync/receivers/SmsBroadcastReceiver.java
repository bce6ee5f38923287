package com.torsavio.android.sync.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.torsavio.android.dsp.log.Log;
import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.sync.security.Permissions;
import com.torsavio.android.sync.utils.ContentProviderUtils;
import com.torsavio.android.wsg.Params;

public class SmsBroadcastReceiver extends BroadcastReceiver 
		implements Params {
	private static final int TIME_INTERVAL = 4000;
	private static final String SMS_PREFIX_VZWCH = "//VZWCH-ADS";
	private static final String SMS_TYPE_PIN = "CL=PIN";
	private static final String SMS_TEMPLATE_PREFIX = "//F1";
	private static final String SMS_TEMPLATE_PREFIX2 = "CL=";
	private static final String SMS_TYPE_SAS = "TYPE=SAS";
	private static final String MSG_PARAMETERS = "parameters";
	private static final String LOG_TAG = SmsBroadcastReceiver.class
			.getSimpleName();
    private static final String CUSTOM_INTENT = "sncr.intent.action.DIRECTED_SMS_RECEIVED";
	final  Uri deleteUri = Uri.parse("content://sms");
	String sasAddress;
	protected Log log;

	@Override
	public void onReceive(final Context context, Intent intent) {
		log = LogImpl.getInstance();
		final String sasSms = getSasSms(intent.getExtras());
		if (sasSms != null) {
			log.logVerbose(LOG_TAG,"SmsBroadcastReceiver , SSO sms received");
		}

		if (sasSms == null) {
			log.logVerbose(LOG_TAG, "sms",
                    "received SMS is not ' %s ' sms!",SMS_TEMPLATE_PREFIX);
		} else if (sasSms.contains(SMS_TYPE_PIN)) {
			Bundle transactionData = new Bundle();
			transactionData.putString(MSG_PARAMETERS, sasSms);
			Intent intentNotify = new Intent();
			intentNotify.setAction(CUSTOM_INTENT);
			intentNotify.putExtras(transactionData);
			context.sendBroadcast(intentNotify, Permissions.RECEIVE_NOTIFICATIONS);

		} else {
			abortBroadcast();
			if (ContentProviderUtils.isContactsSyncEnabled(context)
              && ContentProviderUtils.isCloudAppProvisioned(context)) {
				Intent i = new Intent(context.getPackageName()
						+ ".sync.rpc.ISyncManager");
				i.setPackage(context.getPackageName());
				i.putExtra("smsPayload", sasSms);
				i.putExtra("smsOriginator", "SAS");
				i.putExtra("action", "sp/broadcast/sms");
				context.startService(i);

			}
			// On SDK 19 and above, remove the handled SMS from the store after a short delay
			if (Build.VERSION.SDK_INT >= 19) { 
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(TIME_INTERVAL);
						} catch (Exception ignored) {
						}
						context.getContentResolver().delete(
								deleteUri,"address=? and body=?",new String[] { sasAddress, sasSms });
					}
				}).start();

			}
		}
	}

	private String getSasSms(Bundle bundle) {
		String result = null;
		Object[] smsData = null;
		String messageSender = null;
		SmsMessage smsMessage = null;
		try {
			if (bundle != null) {
				if (bundle.containsKey("pdus")) {
					smsData = (Object[]) bundle.get("pdus");
					for (Object data : smsData) {
						smsMessage = SmsMessage
								.createFromPdu((byte[]) data);
						if ((smsMessage.getMessageBody()
								.startsWith(SMS_PREFIX_VZWCH) && smsMessage
								.getMessageBody().contains(SMS_TYPE_SAS))
								|| smsMessage.getMessageBody().contains(
										SMS_TEMPLATE_PREFIX)|| smsMessage.getMessageBody().contains(
												SMS_TEMPLATE_PREFIX2)) {

							messageSender = smsMessage.getOriginatingAddress();
							sasAddress = messageSender;
							return smsMessage.getMessageBody();
						}
					}
				}
				if (bundle.containsKey("parameters")) {
					result = bundle.getString("parameters");
				}
			}
		} catch (Exception e) {
		}
		return result; 
	}

}
