package com.torsavio.syncml.sdk.am;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * One account-management request. Type 1, the update check, sends the device's model, software
 * version, base model and platform as URL-encoded pairs (t=1&sid=..&model=..&sw=..&base=..&pf=..);
 * the server answers with pairs too: rc (0 ok, 1 or 2 refused), status and, when there is an
 * update, updUrl. Encoded pairs hold no '<' or '>', the brackets that AMManager puts around each
 * transaction of a batch.
 */
public final class AMTransaction {
    private static final int TYPE_UPDATE_CHECK = 1;
    /** Result code of a reply that could not be read. */
    private static final int RESULT_MALFORMED = 2;

    private final int type;
    private final String model;
    private final String softwareVersion;
    private final String baseModel;
    private String platform;
    private String sessionId;
    private Hashtable<String, String> response;

    private AMTransaction(int type, String model, String softwareVersion, String baseModel) {
        this.type = type;
        this.model = model;
        this.softwareVersion = softwareVersion;
        this.baseModel = baseModel;
    }

    /**
     * The update check of a device; null when the model or the software version is unknown, as
     * the server could not tell which update applies.
     */
    public static AMTransaction create(String model, String softwareVersion, String baseModel) {
        if (model == null || model.length() == 0 || softwareVersion == null || softwareVersion.length() == 0) {
            return null;
        }
        return new AMTransaction(TYPE_UPDATE_CHECK, model, softwareVersion, baseModel);
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /** Reads the server's reply to this transaction. */
    public void setResponse(String text) {
        response = new Hashtable<String, String>();
        for (String pair : text.trim().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                response.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    /** 0 when the server accepted the request; a reply without a readable code counts as 2. */
    public int getResultCode() {
        try {
            return Integer.parseInt(response.get("rc"));
        } catch (RuntimeException e) {
            return RESULT_MALFORMED;
        }
    }

    /** The update status the server gives the device's version, or null when it gives none. */
    public Integer getStatus() {
        String status = response == null ? null : response.get("status");
        return status == null ? null : Integer.valueOf(status);
    }

    public String getUpdateUrl() {
        return response == null ? null : response.get("updUrl");
    }

    @Override
    public String toString() {
        StringBuilder request = new StringBuilder("t=").append(type);
        append(request, "sid", sessionId);
        append(request, "model", model);
        append(request, "sw", softwareVersion);
        append(request, "base", baseModel);
        append(request, "pf", platform);
        return request.toString();
    }

    private static void append(StringBuilder request, String key, String value) {
        if (value != null) {
            try {
                request.append('&').append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
