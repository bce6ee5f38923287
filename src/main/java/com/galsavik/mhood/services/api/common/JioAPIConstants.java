/*
 * Declares nothing of its own; it only extends JioErrorConstants, which is empty.
 */
package com.galsavik.mhood.services.api.common;

public abstract interface JioAPIConstants
  extends JioErrorConstants
{
}
