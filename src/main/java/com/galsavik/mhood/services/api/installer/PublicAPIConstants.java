/*
 * Constant holder for the public API that adds nothing to the members it inherits from
 * JioAPIConstants.
 */
package com.galsavik.mhood.services.api.installer;

import com.galsavik.mhood.services.api.common.JioAPIConstants;

public interface PublicAPIConstants extends JioAPIConstants {

}
