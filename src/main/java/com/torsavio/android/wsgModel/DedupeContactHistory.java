package com.torsavio.android.wsgModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A reply of the sync server to a dedupe, snapshot or rollback request: its status, the session
 * to send the next round in (session id, the box of the response URI parameter, the host of the
 * response URL) while the server wants one, the deduped contacts (each a list of the merged
 * contact and its originals) and the date of the last rollback.
 */
public class DedupeContactHistory {
    private Status status;
    private String sessionId;
    private String responseUriParam;
    private String responseUrl;
    private ArrayList<List> dedupedContacts;
    private String lastRollbackDate;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /** The session the next round is sent in. */
    public String getSessionCookie() {
        return sessionId;
    }

    public void setResponseUriParam(String responseUriParam) {
        this.responseUriParam = responseUriParam;
    }

    /** The box the next round goes to, from the response URI parameter. */
    public String getBoxName() {
        return responseUriParam;
    }

    public void setResponseUrl(String responseUrl) {
        this.responseUrl = responseUrl;
    }

    /** The host the next round goes to, from the response URL. */
    public String getHostName() {
        return responseUrl;
    }

    public void setDedupedContacts(ArrayList<List> dedupedContacts) {
        this.dedupedContacts = dedupedContacts;
    }

    /** The deduped contacts: per duplicate, its merged contact and the originals, as maps. */
    public ArrayList<List> getDedupeResponse() {
        return dedupedContacts;
    }

    public String getLastRollbackDate() {
        return lastRollbackDate;
    }

    public void setLastRollbackDate(String lastRollbackDate) {
        this.lastRollbackDate = lastRollbackDate;
    }
}
