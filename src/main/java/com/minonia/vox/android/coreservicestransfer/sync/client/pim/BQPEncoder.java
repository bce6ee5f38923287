package com.minonia.vox.android.coreservicestransfer.sync.client.pim;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;

import java.io.ByteArrayOutputStream;

public class BQPEncoder {

	private static boolean debugLogging = CoreConfig.enabledByDefault && false;


	/**
	 * Turns each "=" plus two hex digits into one byte, e.g. "=3D" gives 0x3D, and copies other
	 * bytes. length is the exclusive end index, not a count. Returns null for a null source or an
	 * empty range.
	 */
	public final byte[] encode(final byte[] source, int offs, int length) {
		byte[] res = null;
		if (source == null || length <= offs) {
			return res;
		}

		final ByteArrayOutputStream bos = new ByteArrayOutputStream();

		for (int i = offs; i < length; i++) {
			if (source[i] == '=') {
				if (i + 2 < length) {
					// A "=" followed by CR writes nothing.
					if (source[i + 1] != '\r') {
						byte b = hexDigitValue(source[i + 1]);
						b = (byte) (b << 4);
						b = (byte) (b + hexDigitValue(source[i + 2]));
						bos.write(b);
					}
				}
				else
				{
					if (debugLogging) {
						android.util.Log.d(CoreConfig.logTag, "SYNC - "
								+ "Error in QP format!!! => Throws exception TODO");
					}
				}
				// Together with the loop's i++, this skips the "=" and its two following bytes,
				// even when nothing was written.
				i+=2;
			}
			else
			{
				bos.write(source[i]);
			}
		}
		res = bos.toByteArray();
		return res;
	}

	/**
	 * Retrieves the value of a hexadecimal digit character. <br>
	 * e.g. 'A' -> 10
	 * 
	 * @param b
	 *            the ascii code of the character
	 * @return the value of the hexadecimal digit, or 0 if it is not one
	 */
	private static byte hexDigitValue(final byte b) {
		byte res = 0;
		// Non-hex characters count as 0, so "=G1" gives 0x01.
		if (b >= '0' && b <= '9') {
			res = (byte) (b - '0');
		} else if (b >= 'a' && b <= 'f') {
			res = (byte) (b - 'a' + 10);
		} else if (b >= 'A' && b <= 'F') {
			res = (byte) (b - 'A' + 10);
		}
		return res;
	}

}
