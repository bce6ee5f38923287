/*
 * Selects which of the four shared typefaces in LocaleManager$JioTypefaces the widgets'
 * applyTypeface uses.
 */
package com.galsavik.mhood.services.widgets;

public enum TypefaceStyle {
	DEFAULT,
	SERIF,
	SANS_SERIF,
	MONOSPACE
}
