package com.bridato.syncdrive.android.ui.gui.activities;

/**
 * The side menu's galleries, documents, repository and shares: a grid on tablets, rows on
 * phones, of the adapter type in the extras.
 */
public class GridListViewPager extends GridActivity {

    @Override
    protected void prepareArguments(android.os.Bundle arguments) {
        arguments.putByte("adapter_view_mode", (byte) (mBaseActivityUtils.isTablet() ? 1 : 0));
    }
}
