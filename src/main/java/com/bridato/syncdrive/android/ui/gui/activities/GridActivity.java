package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.DataViewFragment;

/**
 * A file list of the cloud shown as a grid: the intent's extras (adapter_type, collection_name,
 * name for the title, ...) go to a DataViewFragment as its arguments.
 */
public class GridActivity extends BaseActivity {

    protected Fragment dataFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setContentView(R.layout.i);
        Bundle extras = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        // A search result (SearchActivity) carries the list's arguments in "app_data", its text in "query".
        Bundle appData = extras.getBundle("app_data");
        if (appData != null) {
            extras.putAll(appData);
        }
        String title = extras.getString("name");
        if (!TextUtils.isEmpty(title)) {
            setActionBarTitle(title);
        }
        if (savedInstanceState == null) {
            prepareArguments(extras);
            dataFragment = createDataFragment();
            dataFragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction().replace(R.id.eV, dataFragment).commit();
        } else {
            dataFragment = getSupportFragmentManager().findFragmentById(R.id.eV);
        }
    }

    /** The list that the screen shows. */
    protected Fragment createDataFragment() {
        return new DataViewFragment();
    }

    /** The pickers that the list starts from this screen (request code 8) answer to the list. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode >> 16) == 0 && dataFragment != null) {
            dataFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Fills in the arguments that this kind of screen gives its list; the grid shows cells. */
    protected void prepareArguments(Bundle arguments) {
        arguments.putByte("adapter_view_mode", (byte) 1);
    }
}
