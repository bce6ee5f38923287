package com.bridato.lcc.mm.model;

import com.bridato.lcc.LCCObject;

/**
 * How many text and multimedia messages a backup holds.
 */
public class MessagesCounts extends LCCObject {

    private static final long serialVersionUID = 1L;

    private int smsCount;
    private int mmsCount;

    public int getSmsCount() {
        return smsCount;
    }

    public void setSmsCount(int smsCount) {
        this.smsCount = smsCount;
    }

    public int getMmsCount() {
        return mmsCount;
    }

    public void setMmsCount(int mmsCount) {
        this.mmsCount = mmsCount;
    }
}
