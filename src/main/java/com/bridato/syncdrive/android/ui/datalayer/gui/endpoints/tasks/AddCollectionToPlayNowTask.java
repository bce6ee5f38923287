package com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks;

import android.app.Activity;
import android.content.Intent;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.DataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.PlayNowDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.SongGroupsDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.util.PlayNowHandler;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PlayNowActivity;
import com.bridato.syncdrive.android.ui.musicplayer.MusicService;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Puts a list of songs (a query, or a song group such as an album) on the "play now" list: it
 * loads all the list's songs, queues them (in place of the list before, unless appended), has the
 * music service play from a position of the list or from its start, and opens the play-now list.
 */
public class AddCollectionToPlayNowTask {

    private final PagingActivity screen;
    private final ListQueryDto query;
    private final SongGroupsDescriptionItem group;
    private final boolean appendToQueue;
    private final boolean shuffle;
    private final AddCollectionToPlayNowState state;
    private final AddCollectionToPlayNowTaskFactory factory;
    private boolean cancelled = false;

    AddCollectionToPlayNowTask(PagingActivity screen, ListQueryDto query, SongGroupsDescriptionItem group,
            boolean appendToQueue, boolean shuffle, AddCollectionToPlayNowState state,
            AddCollectionToPlayNowTaskFactory factory) {
        this.screen = screen;
        this.query = query;
        this.group = group;
        this.appendToQueue = appendToQueue;
        this.shuffle = shuffle;
        this.state = state;
        this.factory = factory;
    }

    /** Plays the list from its start. */
    public final void execute() {
        playFrom(-1);
    }

    /** Plays the list from position (0-based); -1 plays it from its start. */
    public final void playFrom(final int position) {
        final Activity activity = screen.getActivity();
        if (cancelled || activity == null || !state.start()) {
            return;
        }
        ListQueryDto songs = query;
        if (group != null) {
            ListQueryDto groups = new ListQueryDto();
            groups.setTypeOfItem(group.getTypeOfItem());
            groups.setMode(1);
            songs = factory.queryLogicHelper.createSongGroupQuery(Collections.<DescriptionItem>singletonList(group), groups);
        }
        // All the list's songs: no range.
        songs.setStartItem(0);
        songs.setEndItem(0);
        AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> callback =
                new AbstractListGuiCallback<DescriptionContainer<DescriptionItem>>(factory.log) {
                    @Override
                    public void onSuccess(final DescriptionContainer<DescriptionItem> result) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                queue(activity, result.getResultList(), position);
                            }
                        });
                    }

                    @Override
                    public void onError(Exception exception) {
                        super.onError(exception);
                        state.reset();
                    }
                };
        DataEndPoint endPoint = songs.getMode() == 2 ? factory.localEndPoint.get() : factory.remoteEndPoint.get();
        String type = songs.getTypeOfItem();
        if ("SONG_FAVORITES".equals(type)) {
            endPoint.getSongFavorites(songs, callback);
        } else if ("SONG_WITH_SPECIFIC_ALBUM".equals(type)) {
            endPoint.getSongsOfAlbum(songs, callback);
        } else if ("SONG_WITH_SPECIFIC_ARTIST".equals(type)) {
            endPoint.getSongsOfArtist(songs, callback);
        } else if ("SONG_WITH_SPECIFIC_GENRE".equals(type)) {
            endPoint.getSongsOfGenre(songs, callback);
        } else if (type != null && type.startsWith("SONG_WITH_SPECIFIC_PLAYLIST")) {
            endPoint.getSongsOfPlaylist(songs, callback);
        } else {
            endPoint.getSongs(songs, callback);
        }
    }

    private void queue(Activity activity, List<DescriptionItem> songs, int position) {
        if (!cancelled && !songs.isEmpty()) {
            PlayNowHandler playNow = factory.playNowHandler;
            if (!appendToQueue) {
                playNow.clear();
            }
            List<DescriptionItem> items = new ArrayList<DescriptionItem>(songs);
            if (shuffle) {
                Collections.shuffle(items);
            }
            int first = playNow.getItems().size() + Math.max(position, 0);
            PlayNowDescriptionItem entry = playNow.add(items, first);
            Intent music = new Intent(MusicService.ACTION_PLAY_SONG_BY_HASHCODE).setClass(activity, MusicService.class);
            music.putExtra("playNowHashCode", Integer.toString(entry.hashCode()));
            activity.startService(music);
            activity.startActivity(new Intent(activity, PlayNowActivity.class));
        }
        state.reset();
    }

    public final void cancel() {
        cancelled = true;
    }
}
