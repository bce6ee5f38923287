/*
 * Carries a limit and position; remaining() returns their unclamped difference.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.engine.parser;

public class TBufferOverFlow {
	public int limit;
	public int position;

	public final int remaining() {
		return limit - position;
	}
}
