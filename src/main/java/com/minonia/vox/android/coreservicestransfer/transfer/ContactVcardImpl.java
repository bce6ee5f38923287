/*
 * Moves contacts for one account through two processors. A StreamProcessor exports records to an
 * input stream tied to a session file name and supplies both counters. A PimProcessor imports the
 * records read from an incoming stream. The constructor binds the PimProcessor to an
 * AccountControllerImpl for the given account id, and open() opens both processors. Each
 * processStream call that gets a non-null stream closes the PimProcessor when it finishes.
 */
package com.minonia.vox.android.coreservicestransfer.transfer;

import android.content.Context;
import android.util.Log;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.sync.client.devices.DeviceFactory;
import com.minonia.vox.android.coreservicestransfer.tools.account.AccountController.AccountControllerImpl;
import com.minonia.vox.android.coreservicestransfer.transfer.client.StreamProcessor;
import com.minonia.vox.android.coreservicestransfer.transfer.parser.xml.XmlParserException;
import com.minonia.vox.android.coreservicestransfer.transfer.server.handler.pim.ITransferListener;
import com.minonia.vox.android.coreservicestransfer.transfer.server.handler.pim.PimProcessor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implementing Contact VCard
 */
public class ContactVcardImpl implements ContactVcard {

	/**
	 * Used as the message when a parser error is logged.
	 */
	private static final String logTag = ContactVcardImpl.class.getSimpleName() + " - ";

	private Context context;
	private StreamProcessor streamProcessor;
	private PimProcessor pimProcessor;
	private int accountId;

	public ContactVcardImpl(final Context context, final int accountId) throws IOException {
		super();
		this.context = context;

		// This is called only for its effect; the returned instance is not kept.
		DeviceFactory.getOrCreateInstance(this.context);
		this.accountId = accountId;
		streamProcessor = new StreamProcessor(this.context);
		pimProcessor = new PimProcessor(this.context, new AccountControllerImpl(this.context, this.accountId, true,
				false, null), 2);
	}

	/* (non-Javadoc)
	 * @see com.minonia.vox.android.coreservicestransfer.transfer.ContactVcard#open()
	 */
	@Override
	public final void open() throws IOException {
		// The stream processor is opened first, so if it throws, the PIM processor is left
		// unopened.
		streamProcessor.open();
		pimProcessor.open();
	}

	/* (non-Javadoc)
	 * @see com.minonia.vox.android.coreservicestransfer.transfer.ContactVcard#getBytesTransferred()
	 */
	@Override
	public final int getBytesTransferred() {
		// Both counters read the stream processor, which processStream never touches.
		return streamProcessor.getCount();
	}

	/* (non-Javadoc)
	 * @see com.minonia.vox.android.coreservicestransfer.transfer.ContactVcard#getErrorCount()
	 */
	@Override
	public final int getErrorCount() {
		// Reports the stream processor's written count.
		return streamProcessor.getWrittenCount();
	}

	/* (non-Javadoc)
	 * @see com.minonia.vox.android.coreservicestransfer.transfer.ContactVcard#getTransferStream(com.minonia.vox.android.coreservicestransfer.transfer.server.handler.pim.ITransferListener, java.lang.String)
	 */
	@Override
	public final InputStream getTransferStream(final ITransferListener transferListener, final String sessionFileName) {
		// The session file name is passed on unchanged, and the stream is returned directly from
		// the export.
		return streamProcessor.exportToFile(transferListener, sessionFileName);
	}

	/* (non-Javadoc)
	 * @see com.minonia.vox.android.coreservicestransfer.transfer.ContactVcard#processStream(java.io.InputStream, com.minonia.vox.android.coreservicestransfer.transfer.server.handler.pim.ITransferListener)
	 */
	@Override
	public final void processStream(final InputStream inputStream, final ITransferListener transferListener) throws IOException {
		// A null stream fails before the try block, so the PIM processor is not closed in that
		// case.
		if (inputStream == null) {
			throw new IOException("Invalid parameter");
		}
		try {
			pimProcessor.process(inputStream, transferListener);
		} catch (XmlParserException e) {
			// Parser errors do not reach the caller, and only types other than 4 are logged. An
			// IOException or runtime exception from process still runs close().
			if (e.getExceptionType() != XmlParserException.PARSING_STOPPED) {
				Log.e(CoreConfig.logTag, logTag, e);
			}
		} finally {
			if (pimProcessor != null) {
				pimProcessor.close();
			}
		}
	}
}
