/*
 * Pairs an int tag code with a one-byte token, both publicly writable.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.engine.parser;

public class TTagParam {
	public int tagCode;
	public byte token;

	public TTagParam(int tagCode, byte token) {
		this.tagCode = tagCode;
		this.token = token;
	}
};
