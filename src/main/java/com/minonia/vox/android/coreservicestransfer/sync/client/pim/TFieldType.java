/*
 * Declares an empty type that has no fields or methods.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.pim;

public class TFieldType {
}
