/*
 * Declares an empty subclass of TCmd that adds no members.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.engine.parser;

public class TSyncCmd extends TCmd {
};
