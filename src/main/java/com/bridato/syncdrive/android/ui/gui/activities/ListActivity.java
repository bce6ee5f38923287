package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;

/** A file list of the cloud shown as rows (documents, songs, and every list on a phone). */
public class ListActivity extends GridActivity {

    @Override
    protected void prepareArguments(Bundle arguments) {
        arguments.putByte("adapter_view_mode", (byte) 0);
    }
}
