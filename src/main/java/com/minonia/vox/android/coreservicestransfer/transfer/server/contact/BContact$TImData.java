/*
 * Holds one value with its type and label for a BContact; the constructor sets only the value.
 */
package com.minonia.vox.android.coreservicestransfer.transfer.server.contact;

class BContact$TImData {

    final BContact contact;

    String value;
    int type;
    String label;

    BContact$TImData(BContact c, String val) {
        contact = c;
        value = val;
    }
}
