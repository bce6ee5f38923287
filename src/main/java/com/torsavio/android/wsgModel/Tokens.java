package com.torsavio.android.wsgModel;

/**
 * The tokens the WSG hands out for an account (NAB, DV and refresh token, the location URI and
 * the user id), with the credentials they were asked for with.
 */
public class Tokens {
    private String userId;
    private String nabToken;
    private String dvToken;
    private String refreshToken;
    private String locationUri;
    private String loginUsername;
    private String loginPassword;
    private Status status;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNabToken() {
        return nabToken;
    }

    public void setNabToken(String nabToken) {
        this.nabToken = nabToken;
    }

    public String getDvToken() {
        return dvToken;
    }

    /** The DV token, stored as the SL token. */
    public String getSlToken() {
        return dvToken;
    }

    public void setDvToken(String dvToken) {
        this.dvToken = dvToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getLocationUri() {
        return locationUri;
    }

    public void setLocationUri(String locationUri) {
        this.locationUri = locationUri;
    }

    public String getLoginUsername() {
        return loginUsername;
    }

    public void setLoginUsername(String loginUsername) {
        this.loginUsername = loginUsername;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
