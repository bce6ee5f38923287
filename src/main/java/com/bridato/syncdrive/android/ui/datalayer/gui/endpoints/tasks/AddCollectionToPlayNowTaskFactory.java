package com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.gui.description.dto.SongGroupsDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;

import javax.inject.Inject;

/**
 * Builds the "play now" requests of a data list.
 */
public class AddCollectionToPlayNowTaskFactory {

    private final AddCollectionToPlayNowState state;

    @Inject
    public AddCollectionToPlayNowTaskFactory(AddCollectionToPlayNowState state) {
        this.state = state;
    }

    public AddCollectionToPlayNowTask create(PagingActivity screen, ListQueryDto query, boolean appendToQueue, boolean shuffle) {
        return new AddCollectionToPlayNowTask(screen, query, null, appendToQueue, shuffle, state);
    }

    public AddCollectionToPlayNowTask createTask(PagingActivity screen, ListQueryDto query, boolean appendToQueue) {
        return new AddCollectionToPlayNowTask(screen, query, null, appendToQueue, false, state);
    }

    public AddCollectionToPlayNowTask createForGroup(PagingActivity screen, SongGroupsDescriptionItem group, boolean appendToQueue) {
        return new AddCollectionToPlayNowTask(screen, null, group, appendToQueue, false, state);
    }
}
