package com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks;

import android.app.Activity;
import android.content.Intent;

import com.bridato.syncdrive.android.model.gui.description.dto.SongGroupsDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PlayNowActivity;

/**
 * Puts a list of songs (a query, or a song group such as an album) on the "play now" list and
 * opens the player there, from a position of the list or from its start.
 */
public class AddCollectionToPlayNowTask {

    private final PagingActivity screen;
    private final ListQueryDto query;
    private final SongGroupsDescriptionItem group;
    private final boolean appendToQueue;
    private final boolean shuffle;
    private final AddCollectionToPlayNowState state;
    private boolean cancelled = false;

    AddCollectionToPlayNowTask(PagingActivity screen, ListQueryDto query, SongGroupsDescriptionItem group,
            boolean appendToQueue, boolean shuffle, AddCollectionToPlayNowState state) {
        this.screen = screen;
        this.query = query;
        this.group = group;
        this.appendToQueue = appendToQueue;
        this.shuffle = shuffle;
        this.state = state;
    }

    /** Plays the list from its start. */
    public final void execute() {
        playFrom(-1);
    }

    /** Plays the list from position (0-based); -1 plays it from its start. */
    public final void playFrom(int position) {
        Activity activity = screen.getActivity();
        if (cancelled || activity == null || !state.start()) {
            return;
        }
        Intent intent = new Intent(activity, PlayNowActivity.class);
        if (query != null) {
            intent.putExtra("play_now_query", query);
        }
        if (group != null) {
            intent.putExtra("play_now_group", group);
        }
        intent.putExtra("play_now_position", position);
        intent.putExtra("play_now_append", appendToQueue);
        intent.putExtra("play_now_shuffle", shuffle);
        activity.startActivity(intent);
        state.reset();
    }

    public final void cancel() {
        cancelled = true;
    }
}
