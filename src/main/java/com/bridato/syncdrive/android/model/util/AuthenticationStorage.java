/*
 * Holds the user's authentication state in two layers. Tokens, the user uid and the provisioned
 * flag are cached in fields loaded from PreferenceManager and written back by each setter. Account
 * flags, user name, lcid and the status code are read and written live in the private "ch_prefs"
 * SharedPreferences. Token lifetime and start time exist only in memory, are set by setTokenTimes
 * and are compared with the clock by isTokenStale. A bounded list guarded by its own lock
 * remembers access tokens reported as expired.
 */
package com.bridato.syncdrive.android.model.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.torsavio.android.sync.provider.Settings.SettingsTable;

import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class AuthenticationStorage {

    /**
     * The capture is lazy, so for NWB token="abc" the group is abc and stops at the first closing
     * quote.
     */
    public final static Pattern TOKEN_PATTERN = Pattern.compile("NWB token=\"(.*?)\"");

    private String accessToken;

    private String dvUserUid;

    private String contextToken;
    
    private String shortLivedToken;
    
    /**
     * Lifetime and start time stay 0 after construction, which makes isTokenStale true until
     * setTokenTimes is called.
     */
    private long tokenLifetime = 0;
    
    private long tokenStartTime = 0;

    private final Resources resources;

    private final PreferenceManager preferenceManager;

    private final Provider<NabUtil> nabUtilProvider;

    private final Log log;

    private boolean provisioned;
    
    /**
     * Shared across threads; every access holds its monitor, and it keeps at most five entries,
     * oldest first.
     */
    private final ArrayList<String> expiredAccessTokens = new ArrayList<String>();

    /**
     * Volatile, so a value set on one thread is seen by others without locking.
     */
    private volatile boolean refreshEnabled = false;

    private final Context context;

    @Inject
    public AuthenticationStorage(
            final Context context,
            final Resources resources,
            final PreferenceManager preferenceManager,
            final Provider<NabUtil> nabUtilProvider,
            final Log log) {
        this.context = context;
        this.resources = resources;
        this.preferenceManager = preferenceManager;
        this.nabUtilProvider = nabUtilProvider;
        this.log = log;
        // Starts from the stored values, so the cached fields begin equal to what
        // PreferenceManager holds.
        this.shortLivedToken = this.preferenceManager.getShortLivedToken();
        this.contextToken = this.preferenceManager.getContextToken();
        this.dvUserUid = this.preferenceManager.getDvUserUid();
        this.accessToken = this.preferenceManager.getAccessToken();
        this.provisioned = this.preferenceManager.isProvisioned();
    }
    
    public final String getContextToken() {
		// With the host_provisioning_refresh_auth_enabled resource off, callers get an empty
		// string even if a context token is cached.
		return resources.getBoolean(R.bool.host_provisioning_refresh_auth_enabled)
				? contextToken : "";
	}
    
    public final void setContextToken(final String aContextToken) {
    	if (resources.getBoolean(R.bool.host_provisioning_refresh_auth_enabled)) {
			log.debug("AuthenticationStorage", "setContextToken: updated");
			contextToken = aContextToken;
			preferenceManager.setContextToken(contextToken);
		} else {
			log.debug("AuthenticationStorage", "setContextToken: Ignored, as refresh auth is disabled for this client");
		}
    }
    
    public final String getDvUserUid() {
		return dvUserUid;
	}

	/**
	 * Sets the DV user uid and persists it.
	 */
    public final void setDvUserUid(final String aDvUserUid) {
		log.debug("AuthenticationStorage", "setDvUserUid was: %s will be: %s", dvUserUid, aDvUserUid);
		dvUserUid = aDvUserUid;
		preferenceManager.setDvUserUid(dvUserUid);
    }
    
    public final void setAccessToken(final String value) {
		accessToken = value;
		preferenceManager.setAccessToken(accessToken);
	}
    
    public final String getAccessToken() {
        return accessToken;
    }
    
    public final void setAuthEnabled(final boolean enable){
    	preferenceManager.setAuthEnabled(enable);
    }

    public final String getShortLivedToken() {
		return shortLivedToken;
	}

	public final void setShortLivedToken(final String aShortLivedToken) {
		log.debug("AuthenticationStorage", "setShortLivedToken: updated");
		shortLivedToken = aShortLivedToken;
		preferenceManager.setShortLivedToken(shortLivedToken);
	}
    
    /**
     * The context token is cleared only when refresh auth is enabled, since setContextToken
     * ignores the call otherwise. The zero times make the token read as stale at once.
     */
    public final void clearTokens(){
    	setContextToken("");
    	setDvUserUid("");
    	setShortLivedToken("");
		setTimes(0, 0);
    	setAccessToken(null);
    }
    
    private void setTimes(final long lifeTime, final long startTime) {
        tokenLifetime = lifeTime;
        tokenStartTime = startTime;
    }

	public final void setTokenTimes(final String expirationTime) {
		try {
			// Any parse failure, including a null or non-numeric value, resets both times to 0,
			// which isTokenStale reports as stale.
			setTimes(Long.parseLong(expirationTime), System.currentTimeMillis());
		} catch (Exception e) {
			setTimes(0, 0);
		}
	}
    
    /**
     * Checks if the token is about to expire
	 * @param minLifeTimeMillis not used
	 * @return true if current time exceeds the first half of the token lifetime.
	 */
	public final boolean isTokenStale(final int minLifeTimeMillis) {
    	// For a lifetime of 60000 set at time T, the token becomes stale once more than 30000 ms
    	// have passed, that is from T+30001.
    	boolean deprecateToken =  ((System.currentTimeMillis() - tokenStartTime) > (tokenLifetime / 2));
    	return deprecateToken;
    }

	public final void setProvisioned(final boolean aProvisioned) {
		provisioned = aProvisioned;
		preferenceManager.setProvisioned(provisioned);
	}
    
    public final boolean isProvisioned() {
        return provisioned;
    }
    
    public final void addExpiredAccessToken(final String token) {
    	synchronized (expiredAccessTokens) {
    		// If the token is already on the list, don't add it again.
    		if (!expiredAccessTokens.contains(token)) {
    			expiredAccessTokens.add(token);
    			log.debug("AuthenticationStorage", "addExpiredAccessToken: token added");
    		} else {
    			log.debug("AuthenticationStorage", "addExpiredAccessToken: token is on the list already");
    		}
    		
    		// Keep the list from growing too large.
    		while (expiredAccessTokens.size() > 5){
        		log.debug("AuthenticationStorage", "addExpiredAccessToken: List is too large. Removing oldest item");
    			expiredAccessTokens.remove(0);
    		}
		}
    }

    public final boolean isAccessTokenExpired(final String token) {
    	boolean result;
    	synchronized (expiredAccessTokens) {
    		result = expiredAccessTokens.contains(token);
    		log.debug("AuthenticationStorage", "isAccessTokenKnownToBeExpired: returning %b", result);
		}
    	return result;
    }
    
    public final void setRefreshEnabled(final boolean enabled) {
        refreshEnabled = enabled;
    }
    
    public final boolean isRefreshEnabled() {
        return refreshEnabled;
    }
    
	public final boolean checkProvisioned() {
		// With nab enabled, the answer comes only from NabUtil's state and the login flag is
		// ignored; otherwise only the login flag counts.
		boolean nabAuth = resources.getBoolean(R.bool.nab_is_enabled);
		boolean result;
		if (nabAuth) {
			result = nabUtilProvider.get().isStateProvisioned();
		} else {
			result = preferenceManager.isLoggedIn();
		}
		log.debug("AuthenticationStorage", "isProvisioned: nabAuth=%b, result=%b",
				Boolean.valueOf(nabAuth), Boolean.valueOf(result));
		return result;
	}

    /** Account status codes of the media account (dvAccountStatusCode in ch_prefs). */
    public static final int DV_ACCOUNT_DEACTIVATED = 4546;
    public static final int DV_ACCOUNT_BLOCKED = 4548;

    private SharedPreferences chPrefs() {
        // Fetches the "ch_prefs" preferences on each call. The setters below use commit(), which
        // writes synchronously on the calling thread.
        return context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
    }

    public final String getLcid() {
        return chPrefs().getString("lcid", null);
    }

    /** The token of the user's cloud session. */
    public final String getToken() {
        // Returns the same cached value as getAccessToken.
        return accessToken;
    }

    public final String getUserName() {
        return chPrefs().getString("user_name", null);
    }

    public final void setUserName(final String userName) {
        chPrefs().edit().putString("user_name", userName).commit();
    }

    public final boolean hasCredentials() {
        // Needs both a non-empty stored user name and a non-empty cached access token; null counts
        // as empty.
        return !TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(accessToken);
    }

    public final boolean hasGoogleAccount() {
        return !nabUtilProvider.get().getGoogleAccount().isEmpty();
    }

    public final boolean isAuthenticated() {
        return chPrefs().getBoolean("authenticated", false);
    }

    public final void setAuthenticated(final boolean authenticated) {
        chPrefs().edit().putBoolean("authenticated", authenticated).commit();
    }

    public final boolean isLoggedOut() {
        return nabUtilProvider.get().getNabPreferences().getBoolean("logout", false);
    }

    public final boolean isAccountOnHold() {
        return chPrefs().getBoolean("account_on_hold", false);
    }

    public final void setAccountOnHold(final boolean onHold) {
        chPrefs().edit().putBoolean("account_on_hold", onHold).commit();
    }

    public final void setSsoToken(final String ssoToken) {
        chPrefs().edit().putString("sso_token", ssoToken).commit();
    }

    private int getDvAccountStatusCode() {
        // Defaults to 0 when no code is stored, which matches neither status constant, so both
        // checks below are then false.
        return chPrefs().getInt("dvAccountStatusCode", 0);
    }

    public final boolean isAccountDeactivated() {
        return getDvAccountStatusCode() == DV_ACCOUNT_DEACTIVATED;
    }

    public final boolean isDvAccountDisabled() {
        return getDvAccountStatusCode() == DV_ACCOUNT_BLOCKED;
    }

    /** The media account is deactivated or blocked. */
    public final boolean isMediaDeactivated() {
        return isAccountDeactivated() || isDvAccountDisabled();
    }

    /** A restore needs the media account. */
    public final boolean isRestoreDisabled() {
        return isMediaDeactivated();
    }

    /** A contacts-only user: provisioned for contacts, without a cloud (lcid) account. */
    public final boolean isStandAloneUser() {
        // A missing or empty lcid makes the user stand-alone.
        return TextUtils.isEmpty(getLcid());
    }

    /** Whether the app state setting ("app.state") has the given value. */
    public final boolean isInState(final int state) {
        Integer appState = SettingsTable.getIntSetting(context.getContentResolver(), "app.state");
        // A missing setting gives false; the Integer is unboxed only after the null check.
        return appState != null && appState == state;
    }
}
