/*
 * Holds one row id together with its type and primary flag, tied to the BContact that owns it.
 */
package com.minonia.vox.android.coreservicestransfer.transfer.server.contact;

class BContact$TDataId {

    final BContact contact;

    public long rowId;

    public int type;

    public boolean primary;

    public BContact$TDataId(BContact c, long id, int eType, boolean p) {
        contact = c;
        rowId = id;
        type = eType;
        primary = p;
    }
}
