/*
 * Holds fixed English texts for dialogs asking the user to install, update or enable a required
 * service app.
 */
package com.galsavik.mhood.services.api.i18n;

public class StringResources {
	private static final String tag = StringResources.class.getSimpleName();
    /**
     * Entries come in groups: install, update and enable texts with their button labels, then a
     * combined title, a requester prefix and an unavailable notice.
     */
    private static final String[] dialogStrings = new String[]{"Install Jio mServices", "This app won't run unless you install mServices.", "\n\nNo network connection. Please retry later.", "Install", "OK", "Update Jio mServices", "This app won't run unless you update mServices.", "\n\nNo network connection. Please retry later.", "Update", "OK", "Enable Jio mServices", "This app won't run unless you enable mServices.", "Enable", "Install/Update/Enable Jio mServices", "Requested by ", "Jio mServices is unavailable."};
}
