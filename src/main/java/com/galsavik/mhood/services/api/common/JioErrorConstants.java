/*
 * Empty interface with no constants; JioAPIConstants extends it.
 */
package com.galsavik.mhood.services.api.common;

public abstract interface JioErrorConstants
{
}
