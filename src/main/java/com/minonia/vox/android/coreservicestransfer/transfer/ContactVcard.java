package com.minonia.vox.android.coreservicestransfer.transfer;

import com.minonia.vox.android.coreservicestransfer.transfer.server.handler.pim.ITransferListener;

import java.io.IOException;
import java.io.InputStream;

/**
 * Contact Vcard Interface
 */
public interface ContactVcard {
	/**
	 * Open
	 *
	 * @throws IOException
	 */
	public void open() throws IOException;
	
	/**
	 * Getting Error Count
	 *
	 * @return integer
	 */
	public int getErrorCount();
	
	/** 
	 * Returns: Byte Transfered Count
	 *
	 * @return integer 
	 */
	public int getBytesTransferred();
    
    /** 
	 * Getting Transfer Stream 
	 *
	 * @param transferListener of {@link com.minonia.vox.android.coreservicestransfer.transfer.server.handler.pim.ITransferListener}
	 * @param value of {@link java.lang.String}
	 * @return java.io.{@link java.io.InputStream}
	 */
	public InputStream getTransferStream(ITransferListener transferListener, String value);
    
    /**
     * Process Stream 
     *
     * @param inputStream of {@link java.io.InputStream}
     * @param transferListener of {@link ITransferListener}
     * @throws IOException 
     */
    public void processStream(InputStream inputStream, ITransferListener transferListener) throws IOException ;
}
