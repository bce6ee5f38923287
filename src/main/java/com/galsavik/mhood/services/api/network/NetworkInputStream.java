/*
 * Wraps a stream so array reads stop at the first -1 and keep returning -1 after it. skip keeps
 * going until the full count is skipped or the stream ends.
 */
package com.galsavik.mhood.services.api.network;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class NetworkInputStream extends FilterInputStream{

	private boolean endOfStream;

	public NetworkInputStream(InputStream in){
		super(in);
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException{
		if (!endOfStream) {
			int read = super.read(buffer, byteOffset, byteCount);
			if (read != -1) {
				return read;
			}
		}
		endOfStream = true;
		return -1;
	}


	@Override
	public long skip(long byteCount) throws IOException {
		long skipped = 0;
		long toSkip = byteCount;
		while (skipped < byteCount) {
			long skippedNow = in.skip(toSkip);
			// A skip of 0 bytes can happen before the end, so reading one byte tells the end apart
			// from a stall: skip(5) that skips 0 and then reads a byte counts 1 and loops for the
			// other 4.
			if (skippedNow == 0) {

				if (read() < 0) {
					break;  // EOF
				} else {
					skippedNow = 1; // skipped one byte
				}
			}
			skipped += skippedNow;
			toSkip -= skippedNow;
		}
		return skipped;
	}
}
