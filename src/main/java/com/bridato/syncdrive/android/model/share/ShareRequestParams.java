package com.bridato.syncdrive.android.model.share;

import java.util.ArrayList;
import java.util.List;

/**
 * What a share request does: share files with recipients, send a share's notification to some
 * members again, take members out of a share, or add files and recipients to it.
 */
public class ShareRequestParams {

    public enum Type {
        NEW_SHARE, RESEND, UNSHARE, EDIT
    }

    private final Type type;
    private final String shareId;
    private final String[] paths;
    private final List<Object> recipients;
    private final String[] memberUids;
    private final String message;

    private ShareRequestParams(Type type, String shareId, String[] paths, List<Object> recipients,
            String[] memberUids, String message) {
        this.type = type;
        this.shareId = shareId;
        this.paths = paths;
        this.recipients = recipients;
        this.memberUids = memberUids;
        this.message = message;
    }

    /** Shares the files at these repository paths ("repo:/path") with the recipients (contacts and groups). */
    public static ShareRequestParams forNewShare(String[] paths, ArrayList<Object> recipients, String message) {
        return new ShareRequestParams(Type.NEW_SHARE, null, paths, recipients, null, message);
    }

    /** Adds these files (repository paths) and recipients to the share. */
    public static ShareRequestParams forEdit(String shareId, String[] paths, ArrayList<Object> recipients) {
        return new ShareRequestParams(Type.EDIT, shareId, paths, recipients, null, null);
    }

    /** Sends the share's notification with the message to these members (their e-mail addresses). */
    public static ShareRequestParams forResend(String shareId, String[] memberUids, String message) {
        return new ShareRequestParams(Type.RESEND, shareId, null, null, memberUids, message);
    }

    /** Takes these members (their e-mail addresses) out of the share. */
    public static ShareRequestParams forUnshare(String shareId, String[] memberUids) {
        return new ShareRequestParams(Type.UNSHARE, shareId, null, null, memberUids, null);
    }

    public Type getType() {
        return type;
    }

    public String getShareId() {
        return shareId;
    }

    public String[] getPaths() {
        return paths;
    }

    public List<Object> getRecipients() {
        return recipients;
    }

    public String[] getMemberUids() {
        return memberUids;
    }

    public String getMessage() {
        return message;
    }
}
