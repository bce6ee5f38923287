package com.minonia.vox.android.coreservicestransfer.tools;

/**
 * Thrown by an id enumeration when the next element cannot be built; carries the id of the item.
 */
public class InvalidNextElementException extends RuntimeException {
	private final String id;

	public InvalidNextElementException(String reason, String id) {
		super(reason);
		this.id = id;
	}

	public final String getId() {
		return id;
	}

	public final String getReason() {
		return getMessage();
	}
}
