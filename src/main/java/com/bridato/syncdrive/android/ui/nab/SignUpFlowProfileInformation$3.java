/*
 * onNabCallFail posts this to run on the UI thread. It dismisses the progress dialog first and
 * then shows the failure through errorDisplayer, which onNabCallFail creates before posting.
 */
package com.bridato.syncdrive.android.ui.nab;

import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;

class SignUpFlowProfileInformation$3 implements Runnable {
	final SignUpFlowProfileInformation activity;
	final NabException exception;

	SignUpFlowProfileInformation$3(SignUpFlowProfileInformation activity, NabException exception) {
		this.activity = activity;
		this.exception = exception;
	}

	public void run() {
		activity.dismissProgressDialog();
		activity.errorDisplayer.showErrorDialog(exception);
	}
}
