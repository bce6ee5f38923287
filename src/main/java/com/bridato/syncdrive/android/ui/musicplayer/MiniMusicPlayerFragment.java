package com.bridato.syncdrive.android.ui.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.bridato.syncdrive.android.ui.R;

/**
 * The mini player bar under a screen's content: the title of the song that the music service
 * plays, a pause (play on) and a next button; the bar stays hidden while no song plays.
 */
public class MiniMusicPlayerFragment extends SherlockFragment implements MusicService.SongListener {

    private View bar;
    private TextView titleView;
    private Button pauseButton;
    private String songTitle;
    private boolean playing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setPadding(16, 8, 16, 8);
        titleView = new TextView(getActivity());
        layout.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        pauseButton = button(layout, MusicService.ACTION_PAUSE);
        button(layout, MusicService.ACTION_NEXT).setText(R.string.music_next);
        bar = layout;
        show();
        return layout;
    }

    /** A button that sends the action to the music service. */
    private Button button(LinearLayout layout, final String action) {
        Button button = new Button(getActivity());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startService(new Intent(action).setClass(getActivity(), MusicService.class));
            }
        });
        layout.addView(button);
        return button;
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
    public void onSongChanged(final String title, final boolean playing) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setSongTitle(title, playing);
                }
            });
        }
    }

    /** The song that plays now (null when none does) and whether it plays or is paused. */
    public void setSongTitle(String title, boolean playing) {
        songTitle = title;
        this.playing = playing;
        show();
    }

    private void show() {
        if (bar != null) {
            titleView.setText(songTitle);
            pauseButton.setText(playing ? R.string.music_pause : R.string.music_play);
            bar.setVisibility(songTitle == null ? View.GONE : View.VISIBLE);
        }
    }
}
