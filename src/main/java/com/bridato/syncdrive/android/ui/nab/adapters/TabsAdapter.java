package com.bridato.syncdrive.android.ui.nab.adapters;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages of contacts, one per account of the cloud contacts provider (accounts: name to display
 * name), titled with the display names. Each page lists the adapter that the subclass makes for
 * its account; the adapter is kept with the account's properties.
 */
public abstract class TabsAdapter extends FragmentPagerAdapter {

    /** What a page knows of its account: the contacts URI and the adapter made for it. */
    public static class AccountProperties {
        private final Uri accountUri;
        private ListAdapter adapter;

        public AccountProperties(Uri accountUri) {
            this.accountUri = accountUri;
        }

        public Uri getAccountUri() {
            return accountUri;
        }

        public ListAdapter getAdapter() {
            return adapter;
        }

        public void setAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }
    }

    /** A page: the list of one account's contacts. */
    public static class AccountPage extends ListFragment {
        TabsAdapter tabsAdapter;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (tabsAdapter != null) {
                String accountName = getArguments().getString("account_name");
                setListAdapter(tabsAdapter.getContactsListAdapter(accountName, new Handler(), null));
            }
        }
    }

    protected final Activity mActivity;
    protected final Map<String, AccountProperties> mProperties = new HashMap<String, AccountProperties>();
    private final List<String> accountNames = new ArrayList<String>();
    private final List<String> titles;
    private final Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

    public TabsAdapter(Activity activity, FragmentManager fragmentManager, Map<String, String> accounts,
            String authority, Collection<String> titles) {
        super(fragmentManager);
        mActivity = activity;
        this.titles = new ArrayList<String>(titles);
        for (String accountName : accounts.keySet()) {
            accountNames.add(accountName);
            Uri.Builder uri = Uri.parse("content://" + authority + "/contacts").buildUpon();
            if (accountName != null) {
                uri.appendQueryParameter("account_name", accountName);
            }
            mProperties.put(accountName, new AccountProperties(uri.build()));
        }
    }

    public abstract ListAdapter getContactsListAdapter(String accountName, Handler handler, String accountType);

    @Override
    public Fragment getItem(int position) {
        AccountPage page = new AccountPage();
        page.tabsAdapter = this;
        Bundle args = new Bundle();
        args.putString("account_name", accountNames.get(position));
        page.setArguments(args);
        fragments.put(position, page);
        return page;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof AccountPage && ((AccountPage) item).tabsAdapter == null) {
            AccountPage page = (AccountPage) item;
            page.tabsAdapter = this;
            if (page.getView() != null) {
                String accountName = page.getArguments().getString("account_name");
                page.setListAdapter(getContactsListAdapter(accountName, new Handler(), null));
            }
            fragments.put(position, page);
        }
        return item;
    }

    /** The page at this position, once it has been made. */
    public Fragment getFragments(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return accountNames.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < titles.size() ? titles.get(position) : accountNames.get(position);
    }
}
