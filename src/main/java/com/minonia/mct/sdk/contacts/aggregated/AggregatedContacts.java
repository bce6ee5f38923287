package com.minonia.mct.sdk.contacts.aggregated;

import android.content.Context;

import com.minonia.mct.sdk.R;
import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.tools.ContactsDebug;
import com.minonia.vox.android.coreservicestransfer.transfer.ContactVcard;
import com.minonia.vox.android.coreservicestransfer.transfer.ContactVcardImpl;

import java.io.IOException;
import java.io.InputStream;

public class AggregatedContacts {
	private static final String TAG = AggregatedContacts.class.getSimpleName();
	/**
	 * The leading false makes DEBUG always false, whatever CoreConfig says.
	 */
	private static final boolean DEBUG = false && CoreConfig.enabledByDefault;

	private Context context;
	private ContactVcard contactVcard;
	private IOException openError;

	/**
	 * If the ContactVcardImpl constructor or open throws IOException, the object is still built;
	 * getCount then returns 0 and extract/restore return that error in their result.
	 */
	public AggregatedContacts(Context cntx) {
		this.context = cntx;

		try {
			contactVcard = new ContactVcardImpl(context,
					R.xml.vcard_config);
			contactVcard.open();
		} catch (IOException e) {
			e.printStackTrace();
			openError = e;
		}

	}

	public final int getCount() {
		return contactVcard == null ? 0 : contactVcard.getBytesTransferred();
	}

	/**
	 * Never throws an Exception: any failure, including a failed open, is returned inside
	 * the result. The result code is the vCard error count.
	 */
	public final AggregatedContacts$ExtractionResult extract(IProgress progress) {
		AggregatedContacts$ExtractionResult result;
		try {
			if(openError != null)
				throw openError;
			String vcardsFile = context.getCacheDir().getAbsolutePath() + "/vcards_agg.vcf";
			InputStream vcards = contactVcard.getTransferStream(progress, vcardsFile);
			result = new AggregatedContacts$ExtractionResult(this, vcards, contactVcard.getErrorCount(), vcardsFile);
			// Never runs, because DEBUG is always false.
			if(DEBUG)
				ContactsDebug.copyFileToExternal(vcardsFile);
		} catch (Exception e) {
			result = new AggregatedContacts$ExtractionResult(this, e);
		}
		return result;
	}

	/**
	 * A null stream skips processing and still reports success with code 0. Exceptions come back
	 * in the result.
	 */
	public final AggregatedContacts$InsertionResult restore(InputStream vcards, IProgress progress) {
		AggregatedContacts$InsertionResult result;
		try {
			if(openError != null)
				throw openError;
			if(vcards != null)
				contactVcard.processStream(vcards, progress);
			result = new AggregatedContacts$InsertionResult(this, 0);
		} catch (Exception e) {
			result = new AggregatedContacts$InsertionResult(this, e);
		}
		return result;
	}

}
