package com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.LocalDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.RemoteDataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.dto.SongGroupsDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.model.util.PlayNowHandler;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Builds the "play now" requests of a data list.
 */
public class AddCollectionToPlayNowTaskFactory {

    private final AddCollectionToPlayNowState state;
    final Provider<LocalDataEndPoint> localEndPoint;
    final Provider<RemoteDataEndPoint> remoteEndPoint;
    final PlayNowHandler playNowHandler;
    final QueryLogicHelper queryLogicHelper;
    final Log log;

    @Inject
    public AddCollectionToPlayNowTaskFactory(AddCollectionToPlayNowState state, Provider<LocalDataEndPoint> localEndPoint,
            Provider<RemoteDataEndPoint> remoteEndPoint, PlayNowHandler playNowHandler, QueryLogicHelper queryLogicHelper,
            Log log) {
        this.state = state;
        this.localEndPoint = localEndPoint;
        this.remoteEndPoint = remoteEndPoint;
        this.playNowHandler = playNowHandler;
        this.queryLogicHelper = queryLogicHelper;
        this.log = log;
    }

    public AddCollectionToPlayNowTask create(PagingActivity screen, ListQueryDto query, boolean appendToQueue, boolean shuffle) {
        return new AddCollectionToPlayNowTask(screen, query, null, appendToQueue, shuffle, state, this);
    }

    public AddCollectionToPlayNowTask createTask(PagingActivity screen, ListQueryDto query, boolean appendToQueue) {
        return new AddCollectionToPlayNowTask(screen, query, null, appendToQueue, false, state, this);
    }

    public AddCollectionToPlayNowTask createForGroup(PagingActivity screen, SongGroupsDescriptionItem group, boolean appendToQueue) {
        return new AddCollectionToPlayNowTask(screen, null, group, appendToQueue, false, state, this);
    }
}
