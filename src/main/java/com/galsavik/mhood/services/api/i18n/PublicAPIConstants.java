/*
 * Declares no members of its own; implementers inherit whatever JioAPIConstants declares.
 */
package com.galsavik.mhood.services.api.i18n;

import com.galsavik.mhood.services.api.common.JioAPIConstants;

public interface PublicAPIConstants extends JioAPIConstants {
}
