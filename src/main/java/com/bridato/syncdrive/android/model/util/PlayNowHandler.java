package com.bridato.syncdrive.android.model.util;

import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.PlayNowDescriptionItem;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The "play now" list of songs and where playback stands in it.
 */
@Singleton
public class PlayNowHandler {

    private final List<DescriptionItem> items = new ArrayList<DescriptionItem>();
    private int position;

    @Inject
    public PlayNowHandler() {
    }

    /**
     * Adds the items and starts at the given position among all items. Returns the queue entry of
     * the song that plays first, or null when the list is empty.
     */
    public synchronized PlayNowDescriptionItem add(List<DescriptionItem> newItems, int startPosition) {
        items.addAll(newItems);
        position = Math.max(0, Math.min(startPosition, items.size() - 1));
        if (items.isEmpty()) {
            return null;
        }
        DescriptionItem first = items.get(position);
        PlayNowDescriptionItem entry = new PlayNowDescriptionItem();
        entry.setTitle(first.getTitle());
        entry.setContentToken(first.getContentToken());
        return entry;
    }

    public synchronized void clear() {
        items.clear();
        position = 0;
    }

    /** Forgets the list, as at logout. */
    public synchronized void reset() {
        clear();
    }

    public synchronized List<DescriptionItem> getItems() {
        return new ArrayList<DescriptionItem>(items);
    }

    public synchronized int getPosition() {
        return position;
    }

    /** The player went on to the song at this position. */
    public synchronized void setPosition(int position) {
        this.position = position;
    }
}
