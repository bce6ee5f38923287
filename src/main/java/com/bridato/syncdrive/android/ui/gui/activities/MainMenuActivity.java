package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.StandAloneSlidesHomeScreenFragment;

/**
 * The home screen of an account that is not stand-alone: the home screen cards under the side
 * menu, loaded once the authentication answers. refreshPending asks the next load to refresh the
 * cards; the lists clear it once they have fetched again.
 */
public class MainMenuActivity extends MainActivity {

    public static boolean refreshPending = false;

    private StandAloneSlidesHomeScreenFragment homeScreenFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setContentView(R.layout.stand_alone_main_menu);
        setActionBarTitle(R.string.main_menu_title);
        enableSlidingMenu(R.string.sliding_menu_title);
        if (savedInstanceState == null) {
            homeScreenFragment = new StandAloneSlidesHomeScreenFragment();
            homeScreenFragment.setArguments(new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.home_screen_fragment_container, homeScreenFragment).commit();
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.home_screen_fragment_container);
            if (fragment instanceof StandAloneSlidesHomeScreenFragment) {
                homeScreenFragment = (StandAloneSlidesHomeScreenFragment) fragment;
            }
        }
    }

    @Override
    protected void setUpViews(Constants.AuthResponseStage authResponseStage, boolean configLoaded) {
        refreshViews(configLoaded);
    }

    @Override
    protected void refreshViews(boolean configLoaded) {
        if (homeScreenFragment != null && (refreshPending || configLoaded)) {
            homeScreenFragment.refreshSlides();
        }
    }
}
