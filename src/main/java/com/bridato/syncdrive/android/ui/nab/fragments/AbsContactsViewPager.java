/*
 * Shows one contacts tab per account in a paged view with a page indicator. onCreate reads the
 * selection flags from the arguments bundle, and onCreateView inflates the layout and starts
 * loader 1. That loader queries the accounts URI, and onLoadFinished turns each row into an
 * account-name-to-title map entry, builds a tab adapter from the map and binds the pager and
 * indicator to it. Each tab's list adapter is created on its first request and then cached in the
 * tab adapter's per-account properties. Selecting a page calls onResume on that page's fragment so
 * it refreshes.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.sync.provider.ContactsCloud.Accounts;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment;
import com.bridato.syncdrive.android.ui.gui.widget.CustomViewPager;
import com.bridato.syncdrive.android.ui.gui.widget.PageIndicator;
import com.bridato.syncdrive.android.ui.nab.adapters.ContactsListAdapter;
import com.bridato.syncdrive.android.ui.nab.adapters.TabsAdapter;

import java.util.HashMap;
import java.util.Map;

public class AbsContactsViewPager extends AbstractBaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, Constants {

    private CustomViewPager mViewPager;
    private PageIndicator mIndicator;
    String adapterType;
    private MyFragmentAdapter mFragmentAdapter;

    boolean toSelectRecipient = false;
    boolean toAddAdditionalContacts = false;

    private Map<String, String> accounts = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here, so this fragment has to be created with an
        // arguments bundle.
        adapterType = getArguments().getString("adapter_type");
        // Both flags default to false when their key is missing from the bundle.
        toSelectRecipient = getArguments().getBoolean(
                "select_recipients", false);
        toAddAdditionalContacts = getArguments().getBoolean(
                "add_contacts_share", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = null;
        view = inflater.inflate(R.layout.dv, null);
        mViewPager = (CustomViewPager) view.findViewById(R.id.ie);
        mIndicator = (PageIndicator) view.findViewById(R.id.fI);
        // Loader id 1 is the only id that onCreateLoader and onLoadFinished handle. The pager and
        // indicator must already be assigned because onLoadFinished uses them.
        getLoaderManager().initLoader(1, null, this);
        return view;
    }

    // ----------------------- TABS -----------------------------

    private class MyFragmentAdapter extends TabsAdapter {

        /**
         * The display names from accounts.values() are passed in map iteration order, which is the
         * same order used for the indicator titles in onLoadFinished.
         */
        public MyFragmentAdapter(FragmentManager fragmentManager,
                Map<String, String> accounts) {
            super(AbsContactsViewPager.this.getActivity(), fragmentManager, accounts,
                    ContactsCloud.CONTENT_AUTHORITY, accounts.values());
        }

        // --------------------CONTACTS --------------------------

        @Override
        public ContactsListAdapter getContactsListAdapter(String accountName,
                Handler handler, String accountType) {

            ContactsListAdapter contactsListAdapter = null;
            // mProperties must hold an entry for every account name requested, or this lookup
            // fails. Caching the adapter keeps one list adapter per account tab across repeated
            // calls.
            if (null == mProperties.get(accountName).getAdapter()) {

                // The adapter type is fixed, and the last argument is always false.
                // toSelectRecipient comes from the fragment arguments.
                contactsListAdapter = new ContactsListAdapter(
                        accountName, getActivity(), mProperties.get(accountName)
                                .getAccountUri(),
                        AdapterTypes.TYPE_ADDITIONAL_CONTACTS_ADAPTER, handler,
                        toSelectRecipient, false);
                mProperties.get(accountName).setAdapter(contactsListAdapter);

            } else {
                // The cast is needed because the properties store the adapter under a more general
                // type.
                contactsListAdapter = (ContactsListAdapter) mProperties
                        .get(accountName).getAdapter();
            }

            return contactsListAdapter;
        }

    }


    // -----------------------END TABS ------------------------

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than 1 returns null.
        CursorLoader cursorLoader = null;
        switch (id) {
        case 1:
            // Only the URI is set, so the loader returns every row and column of the accounts
            // table, unsorted.
            cursorLoader = new CursorLoader(getActivity());
            cursorLoader.setUri(Accounts.CONTENT_URI);
            break;

        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
        case 1:
            String accountName = null;
            // Account names are map keys, so duplicate names collapse into a single tab. The map
            // is cleared first, so a reload shows only the accounts in the current cursor.
            accounts.clear();
            // Rewinding is needed because the same cursor can be delivered again after an earlier
            // pass left it at the end. Without the rewind the loop would read no rows.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                accountName = cursor.getString(cursor
                        .getColumnIndex("name"));

                // accounts without a name are shown as the device account
                String displayName = accountName;
                if (TextUtils.isEmpty(accountName)) {
                    displayName = "Device";
                }
                // The key stays the raw name. A null name and an empty name therefore become two
                // separate entries, both titled "Device".
                accounts.put(accountName, displayName);
            }

            // A new adapter is built on every delivery. The child fragment manager nests the tab
            // fragments inside this fragment.
            mFragmentAdapter = new MyFragmentAdapter(
                    getChildFragmentManager(),
                    this.accounts);
            mViewPager.setAdapter(mFragmentAdapter);
            // The titles come from the same map as the adapter, so their order matches the tab
            // order only while the map is unchanged between these two calls.
            mIndicator.setViewPager(mViewPager, accounts.values().toArray(
                    new String[accounts.size()]));
            
            mIndicator.setOnPageChangeListener(new OnPageChangeListener() {
                
                @Override
                public void onPageSelected(int position) {
                    // getFragments(position) must return a fragment for every valid position.
                    mFragmentAdapter.getFragments(position).onResume();
                    
                }
                
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    
                }
                
                @Override
                public void onPageScrollStateChanged(int state) {
                    
                }
            });
            
            break;

        }
    }

    /**
     * Nothing needs releasing here, because onLoadFinished copies the cursor into the accounts map
     * and keeps no reference to it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
