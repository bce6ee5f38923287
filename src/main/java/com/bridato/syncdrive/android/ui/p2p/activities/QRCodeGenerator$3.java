/*
 * Runs on a worker thread to build the pairing QR code. It makes a fresh random key, hands it to
 * the transfer object, and encodes host, port, SSID and key. It then renders a 350x350 bitmap and
 * signals the handler with code 123 when rendering succeeds.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.minonia.mct.sdk.pairing.qr.QRGenerator;
import com.minonia.p2p.utilities.QRCode;
import com.minonia.p2p.utilities.QRCode$Os;

import java.security.SecureRandom;
import java.util.UUID;

class QRCodeGenerator$3
	implements Runnable
{

	QRCodeGenerator$3(QRCodeGenerator activity, String host, int port)
	{
		super();
		owner = activity;
		sessionName = host;
		sessionPort = port;
	}

	@Override
	public void run()
	{
		// Builds a 16-character hex string from 64 bits of secure random data.
		String dev_id = String.format("%016x", new SecureRandom().nextLong());
		// The same key string is set on the transfer object and placed in the QR content below.
		owner.mobileContentTransfer.setEncryptionKey(dev_id);
		QRCode qrcode = new QRCode(QRCode$Os.android, sessionName, sessionPort, owner.getConnectedSsid(), "", dev_id);
		owner.mLog.d("MCT_QRCodeSource", "Starting server at %s", qrcode);
		owner.qrBitmap = QRGenerator.generate(qrcode.toString(), 350, 350);
		if(owner.qrBitmap != null)
		{
			owner.handler.sendEmptyMessage(123);
		}
		owner.applyDataCollectionWifiSettings();
	}

	final QRCodeGenerator owner;
	final String sessionName;
	final int sessionPort;
}
