/*
 * Analytics-package alias for JioAPIConstants, with no members of its own.
 */
package com.galsavik.mhood.services.api.analytics;

import com.galsavik.mhood.services.api.common.JioAPIConstants;

public interface PublicAPIConstants extends JioAPIConstants {

}
