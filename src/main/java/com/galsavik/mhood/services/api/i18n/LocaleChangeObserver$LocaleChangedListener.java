/*
 * Callback an observer calls after it has applied a new locale.
 */
package com.galsavik.mhood.services.api.i18n;

public interface LocaleChangeObserver$LocaleChangedListener {
	void onLocaleChanged();
}
