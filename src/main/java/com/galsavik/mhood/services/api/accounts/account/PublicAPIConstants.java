package com.galsavik.mhood.services.api.accounts.account;

import com.galsavik.mhood.services.api.common.JioAPIConstants;

/**
 * Exposes the shared JioAPIConstants under the accounts package.
 */
public interface PublicAPIConstants extends JioAPIConstants {
}
