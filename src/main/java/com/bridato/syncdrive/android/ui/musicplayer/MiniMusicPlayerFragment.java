package com.bridato.syncdrive.android.ui.musicplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * The mini player bar under a screen's content: the title of the song that the music service
 * plays; the bar stays hidden while no song plays.
 */
public class MiniMusicPlayerFragment extends SherlockFragment implements MusicService.SongListener {

    private TextView titleView;
    private String songTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        titleView = new TextView(getActivity());
        titleView.setPadding(16, 8, 16, 8);
        show();
        return titleView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MusicService.addSongListener(this);
    }

    @Override
    public void onPause() {
        MusicService.removeSongListener(this);
        super.onPause();
    }

    @Override
    public void onSongChanged(final String title, boolean playing) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setSongTitle(title);
                }
            });
        }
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
