package com.torsavio.android.wsgModel.buddyProfile;

/**
 * A buddy of the account: its status, user ids, contact id, dates, and the code and message of a
 * change made to it.
 */
public class BuddyUser {
    private String status;
    private String userId;
    private String contactId;
    private String buddyUserId;
    private String created;
    private String modified;
    private int code;
    private String message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getBuddyUserId() {
        return buddyUserId;
    }

    public void setBuddyUserId(String buddyUserId) {
        this.buddyUserId = buddyUserId;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
