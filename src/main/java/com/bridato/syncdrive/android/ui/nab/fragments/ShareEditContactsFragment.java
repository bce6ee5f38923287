package com.bridato.syncdrive.android.ui.nab.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment;
import com.bridato.syncdrive.android.ui.nab.adapters.ShareEditContactFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Edits the contacts a share goes to (argument "contact_to_edit"): a click marks or unmarks a
 * contact, and removeSelected takes the marked ones off the share.
 */
public class ShareEditContactsFragment extends AbstractBaseFragment {

    @Inject
    Converter mConverter;

    private ShareEditContactFragmentAdapter mAdapter;

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<Object> contacts = null;
        if (getArguments() != null && getArguments().getSerializable("contact_to_edit") instanceof List) {
            contacts = (List<Object>) getArguments().getSerializable("contact_to_edit");
        }
        if (contacts == null) {
            contacts = new ArrayList<Object>();
        }
        ListView list = new ListView(getActivity());
        mAdapter = new ShareEditContactFragmentAdapter(getActivity(), android.R.layout.simple_list_item_1, contacts,
                mConverter);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.toggleSelection(position);
            }
        });
        return list;
    }

    /** Removes the marked contacts, last first so that the positions stay valid. */
    public void removeSelected() {
        for (int i = mAdapter.getCount() - 1; i >= 0; i--) {
            if (mAdapter.getSelectedIds().get(i)) {
                mAdapter.remove(i);
            }
        }
        mAdapter.removeSelection();
    }
}
