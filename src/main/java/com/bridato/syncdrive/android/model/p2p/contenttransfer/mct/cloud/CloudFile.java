/*
 * A transfer-SDK File subclass whose constructor passes null to its parent.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import com.minonia.mct.sdk.transfer.File;

public class CloudFile extends File {
    protected CloudFile() {
        super(null);
    }
}
