/*
 * Opens the activity's warning screen with two fixed strings when the link in the footer text is
 * clicked.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;

class QRCodeGenerator$4 extends SingleLinkClickMovementMethod
{

	QRCodeGenerator$4(QRCodeGenerator activity)
	{
		super();
		owner = activity;
	}

	@Override
	protected final void onLinkClick()
	{
		owner.showWarningActivity2(owner.getString(R.string.lJ), owner.getString(R.string.lH));
	}

	final QRCodeGenerator owner;
}
