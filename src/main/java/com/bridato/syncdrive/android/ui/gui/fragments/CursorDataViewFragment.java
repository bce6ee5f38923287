package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.gui.description.dto.AbstractCursorDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.ShareDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.model.visitor.ShareVisitor;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;
import com.bridato.syncdrive.android.ui.adapters.CursorDescriptionItemAdapter;
import com.bridato.syncdrive.android.ui.adapters.CursorListPagingMechanismFactory;
import com.bridato.syncdrive.android.ui.adapters.CursorListPagingMechanismFactoryImpl;
import com.bridato.syncdrive.android.ui.adapters.OnLoadingListener;
import com.bridato.syncdrive.android.ui.adapters.OnShareClickListener;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.minonia.storage.configuration.DeviceProperties;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * The shares screen's lists, paged by cursor: the shares sent or received (argument
 * "adapter_type"), or the files of one share ("share_uid"). Tapping a share opens its files in
 * a share screen of their own.
 */
public class CursorDataViewFragment<T extends AbstractCursorDescriptionItem> extends AbstractBaseFragment
        implements PagingActivity, OnShareClickListener<T>, OnLoadingListener {

    @Inject
    BaseActivityUtils mBaseActivityUtils;
    @Inject
    DeviceProperties mDeviceProperties;
    @Inject
    CursorListPagingMechanismFactoryImpl mPagingMechanismFactory;
    @Inject
    ThumbnailCacheManagerProvider mThumbnailCacheManagerProvider;
    @Inject
    Provider<ShareVisitor> mShareVisitorProvider;
    @Inject
    ResourcesHelper mResourcesHelper;
    @Inject
    QueryLogicHelper mQueryLogicHelper;

    private CursorDescriptionItemAdapter<T> adapter;
    private ListQueryDto query;
    private View loadingView;
    private TextView emptyView;
    private byte adapterViewMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        adapterViewMode = args.getByte("adapter_view_mode", (byte) 0);
        String typeOfItem = args.getString("adapter_type");
        query = mQueryLogicHelper.createQuery(1, typeOfItem, null, null, null, null, args.getString("share_uid"),
                args.getString("server"), args.getString("share_location"), args.getString("share_sub_folder_link"));
        query.setMode(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cursor_data_view, container, false);
        ListView listView = (ListView) view.findViewById(R.id.cursor_data_list);
        GridView gridView = (GridView) view.findViewById(R.id.cursor_data_grid);
        loadingView = view.findViewById(R.id.cursor_data_loading);
        emptyView = (TextView) view.findViewById(R.id.cursor_data_empty);
        boolean autoLoad = getArguments() == null || getArguments().getBoolean("auto_init_data_on_create", true);
        if (adapter != null) {
            adapter.onRelease();
        }
        adapter = new CursorDescriptionItemAdapter<T>(getActivity(), mLog, mBaseActivityUtils, mApiConfigManager,
                mDeviceProperties, (CursorListPagingMechanismFactory<T>) mPagingMechanismFactory, mThumbnailCacheManagerProvider, mShareVisitorProvider,
                mResourcesHelper, this, listView, gridView, query, mQueryLogicHelper, autoLoad, 0);
        adapter.setLoadingListener(this);
        adapter.setShareClickListener(this);
        if (adapterViewMode == 1) {
            listView.setVisibility(View.GONE);
            gridView.setAdapter(adapter);
        } else {
            gridView.setVisibility(View.GONE);
            listView.setAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.onRelease();
            adapter = null;
        }
        super.onDestroy();
    }

    /** Opens the files of the tapped share in a share screen of their own. */
    @Override
    public void onShareClick(T share) {
        Activity activity = getActivity();
        if (activity == null || !(share instanceof ShareDescriptionItem)) {
            return;
        }
        ShareDescriptionItem shareItem = (ShareDescriptionItem) share;
        String type = getArguments() == null ? null : getArguments().getString("adapter_type");
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("adapter_type", "SHRE_WITH_ME".equals(type) ? "FILES_SHARE_WITH_ME" : "FILES_SHARE_BY_ME");
        intent.putExtra("share_uid", shareItem.getShareUid());
        intent.putExtra("name", shareItem.getName());
        intent.putExtra("share_item_dto", shareItem);
        startActivity(intent);
    }

    @Override
    public void onLoaded() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (emptyView != null && adapter != null) {
            emptyView.setVisibility(adapter.getDataCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    // ---- PagingActivity ----

    @Override
    public boolean isDiskCacheEnabled() {
        return true;
    }

    @Override
    public boolean isActive() {
        return isAdded() && getActivity() != null;
    }

    @Override
    public void onLoadFailed() {
        onLoaded();
    }

    @Override
    public void onReloadFromRemote() {
    }

    @Override
    public void goBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
