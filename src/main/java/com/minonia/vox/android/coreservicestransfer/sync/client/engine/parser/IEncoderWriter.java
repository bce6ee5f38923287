/*
 * Interface with no methods, so implementers take on no obligations.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.engine.parser;

public interface IEncoderWriter {
}
