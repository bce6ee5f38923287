/*
 * Keeps writer counters; the code-page fields start at -1, and the byte and depth counts start at
 * 0.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.engine.parser;

public class WbXmlWriter {
	protected int currentCodePage = -1;
	protected int previousCodePage = -1;
	protected int byteCount = 0;
	protected int nestingDepth = 0;
}
