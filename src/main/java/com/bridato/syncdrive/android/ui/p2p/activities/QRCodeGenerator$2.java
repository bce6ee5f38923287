/*
 * Handles messages on the activity's handler: when the worker posts code 123, it shows the
 * finished QR bitmap, closes the progress dialog and checks the transfer-count warning.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Handler;
import android.os.Message;

class QRCodeGenerator$2
	implements Handler.Callback
{

	QRCodeGenerator$2(QRCodeGenerator activity)
	{
		super();
		owner = activity;
	}

	@Override
	public boolean handleMessage(Message message)
	{
		boolean handled;
		switch(message.what)
		{
		default:
			handled = false;
			break;

		// QR code bitmap is ready
		case 123: 
			handled = true;
			owner.qrImageView.setImageBitmap(owner.qrBitmap);
			if(owner.progressDialog3 != null)
			{
				owner.progressDialog3.dismiss();
			}
			owner.showTransferWarning();
			break;
		}
		return handled;
	}

	final QRCodeGenerator owner;
}
