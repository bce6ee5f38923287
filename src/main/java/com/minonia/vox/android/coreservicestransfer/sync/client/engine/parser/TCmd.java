/*
 * Declares an empty base class, which TSyncCmd extends.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.engine.parser;

public class TCmd {
}
