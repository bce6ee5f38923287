package com.bridato.syncdrive.android.ui.nab.fragments;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the groups a share goes to (argument "groups_to_edit", their names): the checked groups
 * are taken off the share by removeSelected.
 */
public class ShareEditGroupsFragment extends AbstractBaseFragment {

    private ListView mList;
    private ArrayAdapter<String> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> groups = getArguments() != null ? getArguments().getStringArrayList("groups_to_edit") : null;
        mList = new ListView(getActivity());
        mList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice,
                groups != null ? groups : new ArrayList<String>());
        mList.setAdapter(mAdapter);
        return mList;
    }

    public void removeSelected() {
        SparseBooleanArray checked = mList.getCheckedItemPositions();
        List<String> remove = new ArrayList<String>();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (checked.get(i)) {
                remove.add(mAdapter.getItem(i));
            }
        }
        for (String group : remove) {
            mAdapter.remove(group);
        }
        mList.clearChoices();
    }
}
