package com.bridato.syncdrive.android.ui.p2p.activities;

import android.text.method.LinkMovementMethod;

/**
 * Lets the links in the QR screen's password text open.
 */
class QRCodeGenerator$1 extends LinkMovementMethod
{

	QRCodeGenerator$1(QRCodeGenerator activity)
	{
		super();
		owner = activity;
	}

	final QRCodeGenerator owner;
}
