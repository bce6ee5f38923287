package com.bridato.syncdrive.android.ui.musicplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * The mini player bar under a screen's content: the title of the song that plays, given with
 * setSongTitle; the bar stays hidden while no song plays.
 */
public class MiniMusicPlayerFragment extends SherlockFragment {

    private TextView titleView;
    private String songTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        titleView = new TextView(getActivity());
        titleView.setPadding(16, 8, 16, 8);
        show();
        return titleView;
    }

    /** The song that plays now, or null when none does. */
    public void setSongTitle(String title) {
        songTitle = title;
        show();
    }

    private void show() {
        if (titleView != null) {
            titleView.setText(songTitle);
            titleView.setVisibility(songTitle == null ? View.GONE : View.VISIBLE);
        }
    }
}
