package com.torsavio.android.wsgModel.contactsCommonObjects;

/**
 * The outcome of the change of one contact: its code (4000 done), its new version and a message.
 */
public class ContactOperationResult {
    private int resultCode;
    private int version;
    private String message;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
