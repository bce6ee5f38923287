/*
 * Pairs an extension code with an index; the constructor stores both unchanged in public fields.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.engine.parser;

public class TWbXmlExtension {
	public int extensionCode;
	public int extensionIndex;

	public TWbXmlExtension(int extensionCode, int extensionIndex) {
		this.extensionCode = extensionCode;
		this.extensionIndex = extensionIndex;
	}
};
