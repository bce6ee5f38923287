/*
 * Wraps the shared GenericCache singleton, fetched in a private constructor, with the SDK log read
 * at construction.
 */
package com.minonia.mct.sdk.transfer.cache;

import com.minonia.mct.sdk.Mct;
import com.minonia.util.Log;

public class TransferCache {

    private final Log log = Mct.getInstance().getLog();
    private final GenericCache genericCache;

    private TransferCache() {
        genericCache = GenericCache.getInstance();
    }
}
