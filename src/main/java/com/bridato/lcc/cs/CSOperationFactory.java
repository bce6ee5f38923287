package com.bridato.lcc.cs;

import com.bridato.lcc.LCCObject;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCOperationListener;
import com.bridato.lcc.cs.model.Count;
import com.bridato.lcc.cs.model.Members;
import com.bridato.lcc.cs.model.Notification;
import com.bridato.lcc.cs.model.Resources;
import com.bridato.lcc.cs.model.Share;
import com.bridato.lcc.cs.model.ShareAuth;
import com.bridato.lcc.cs.model.Shares;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;

/**
 * Builds the operations of the share service (CS). The wire format is plain REST with JSON bodies:
 * <pre>
 * POST   {base}/shares                        Share        -> Share
 * GET    {base}/shares?direction=&amp;until=&amp;since=&amp;max=    -> Shares
 * GET    {base}/shares/count?direction=&amp;until=&amp;since=       -> Count
 * GET    {base}/shares/{id}                                -> Share
 * DELETE {base}/shares/{id}
 * POST   {base}/shares/{id}/members          Members
 * DELETE {base}/shares/{id}/members?email=..
 * POST   {base}/shares/{id}/resources        Resources
 * DELETE {base}/shares/{id}/resources?id=..
 * GET    {base}/shares/{id}/resources?until=&amp;since=&amp;cursor=&amp;max= -> Resources
 * DELETE {base}/shares/{id}/membership                     (leave an inbound share)
 * PUT    {base}/shares/{id}/viewed, DELETE {base}/shares/{id}/viewed
 * GET    {base}/shares/{id}/auth                           -> ShareAuth
 * POST   {base}/shares/{id}/auth                           -> ShareAuth (a new token)
 * POST   {base}/shares/{id}/notifications    Notification
 * </pre>
 * where {base} is the service URL followed by /users/{userUid}. Each request carries
 * "Authorization: Bearer &lt;token&gt;" with the user's or the share's token.
 */
public class CSOperationFactory implements LCCOperation.Credentials {

    private final String serviceUrl;
    private String userUid;
    private String authToken;

    public CSOperationFactory(String serviceUrl) {
        this.serviceUrl = serviceUrl.endsWith("/") ? serviceUrl.substring(0, serviceUrl.length() - 1) : serviceUrl;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    @Override
    public String getUserUid() {
        return userUid;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    @Override
    public String getAuthToken() {
        return authToken;
    }

    public LCCOperation createShare(Share share, Map<String, String> headers, LCCOperationListener listener) {
        return op("POST", "/shares", null, share, Share.class, headers, listener);
    }

    public LCCOperation getShares(String direction, Date until, Date since, Integer maxCount,
            Map<String, String> headers, LCCOperationListener listener) {
        return op("GET", "/shares", query("direction", direction, "until", time(until), "since", time(since),
                "max", maxCount == null ? null : maxCount.toString()), null, Shares.class, headers, listener);
    }

    public LCCOperation getShareCount(String direction, Date until, Date since, Map<String, String> headers,
            LCCOperationListener listener) {
        return op("GET", "/shares/count", query("direction", direction, "until", time(until), "since", time(since)),
                null, Count.class, headers, listener);
    }

    public LCCOperation getShare(String shareId, Map<String, String> headers, LCCOperationListener listener) {
        return op("GET", share(shareId), null, null, Share.class, headers, listener);
    }

    public LCCOperation deleteShare(String shareId, Map<String, String> headers, LCCOperationListener listener) {
        return op("DELETE", share(shareId), null, null, null, headers, listener);
    }

    public LCCOperation addMembers(String shareId, Members members, Map<String, String> headers,
            LCCOperationListener listener) {
        return op("POST", share(shareId) + "/members", null, members, null, headers, listener);
    }

    public LCCOperation removeMembers(String shareId, String[] emails, Map<String, String> headers,
            LCCOperationListener listener) {
        return op("DELETE", share(shareId) + "/members", repeated("email", emails), null, null, headers, listener);
    }

    public LCCOperation addResources(String shareId, Resources resources, Map<String, String> headers,
            LCCOperationListener listener) {
        return op("POST", share(shareId) + "/resources", null, resources, null, headers, listener);
    }

    public LCCOperation removeResources(String shareId, String[] resourceIds, Map<String, String> headers,
            LCCOperationListener listener) {
        return op("DELETE", share(shareId) + "/resources", repeated("id", resourceIds), null, null, headers, listener);
    }

    public LCCOperation getResources(String shareId, String until, String since, String cursor, String max,
            Map<String, String> headers, LCCOperationListener listener) {
        return op("GET", share(shareId) + "/resources", query("until", until, "since", since, "cursor", cursor,
                "max", max), null, Resources.class, headers, listener);
    }

    public LCCOperation leaveShare(String shareId, Map<String, String> headers, LCCOperationListener listener) {
        return op("DELETE", share(shareId) + "/membership", null, null, null, headers, listener);
    }

    public LCCOperation setShareViewed(String shareId, Map<String, String> headers, LCCOperationListener listener) {
        return op("PUT", share(shareId) + "/viewed", null, null, null, headers, listener);
    }

    public LCCOperation setShareUnviewed(String shareId, Map<String, String> headers, LCCOperationListener listener) {
        return op("DELETE", share(shareId) + "/viewed", null, null, null, headers, listener);
    }

    public LCCOperation getShareAuth(String shareId, String until, String since, String cursor,
            Map<String, String> headers, LCCOperationListener listener) {
        return op("GET", share(shareId) + "/auth", query("until", until, "since", since, "cursor", cursor), null,
                ShareAuth.class, headers, listener);
    }

    public LCCOperation refreshShareAuth(String shareId, Map<String, String> headers, LCCOperationListener listener) {
        return op("POST", share(shareId) + "/auth", null, null, ShareAuth.class, headers, listener);
    }

    public LCCOperation sendNotification(String shareId, Notification notification, Map<String, String> headers,
            LCCOperationListener listener) {
        return op("POST", share(shareId) + "/notifications", null, notification, null, headers, listener);
    }

    private LCCOperation op(String method, String path, String query, LCCObject body,
            Class<? extends LCCObject> responseType, Map<String, String> headers, LCCOperationListener listener) {
        String relative = path;
        if (query != null && query.length() > 0) {
            relative += "?" + query;
        }
        return new LCCOperation(method, relative, body, responseType, headers, this, listener);
    }

    @Override
    public String getBaseUrl() {
        return serviceUrl + "/users/" + encode(userUid == null ? "" : userUid);
    }

    private static String share(String shareId) {
        return "/shares/" + encode(shareId);
    }

    private static String time(Date date) {
        return date == null ? null : String.valueOf(date.getTime());
    }

    private static String query(String... pairs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                sb.append(sb.length() == 0 ? "" : "&").append(pairs[i]).append('=').append(encode(pairs[i + 1]));
            }
        }
        return sb.toString();
    }

    private static String repeated(String name, String[] values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (String value : values) {
                sb.append(sb.length() == 0 ? "" : "&").append(name).append('=').append(encode(value));
            }
        }
        return sb.toString();
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
