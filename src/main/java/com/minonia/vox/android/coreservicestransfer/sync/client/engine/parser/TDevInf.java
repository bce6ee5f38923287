/*
 * Declares an empty class with no fields or methods.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.engine.parser;

public class TDevInf {
}
