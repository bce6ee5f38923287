package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.CursorDataViewFragment;

/**
 * The side menu's galleries, documents, repository and shares: a grid on tablets, rows on
 * phones, of the adapter type in the extras. The shares ("SHARE") page between the shares sent and
 * the shares received, and the side menu shows the count of unviewed shares, updated while the
 * screen is in front.
 */
public class GridListViewPager extends GridActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getExited() && isShares()) {
            enableSlidingMenu(R.string.iA);
        }
    }

    @Override
    protected void prepareArguments(android.os.Bundle arguments) {
        arguments.putByte("adapter_view_mode", (byte) (mBaseActivityUtils.isTablet() ? 1 : 0));
        // The side menu's gallery: its options (grouped by date or album, shown, sorted, select).
        if ("GALLERY".equals(arguments.getString("adapter_type")) && !arguments.containsKey("options_menu_res_id")) {
            arguments.putInt("options_menu_res_id", R.menu.data_view_gallery);
        }
    }

    @Override
    protected Fragment createDataFragment() {
        return isShares() ? new SharesPagerFragment() : super.createDataFragment();
    }

    private boolean isShares() {
        return "SHARE".equals(getIntent().getStringExtra("adapter_type"));
    }

    @Override
    protected boolean isInterestedInShareInfoUpdates() {
        return isShares();
    }

    @Override
    protected boolean isStartingShareInfoUpdatesOnResume() {
        return isShares();
    }

    @Override
    public boolean isNewItemsCountBadgesVisibleOnSlidingMenu() {
        return isShares();
    }

    /** The pages of the shares: sent (SHARE_BY_ME) and received (SHRE_WITH_ME). */
    public static class SharesPagerFragment extends Fragment {

        static final String[] TYPES = {"SHARE_BY_ME", "SHRE_WITH_ME"};
        static final int[] TITLES = {R.string.shares_by_me, R.string.shares_with_me};

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewPager pager = (ViewPager) inflater.inflate(R.layout.shares_pager, container, false);
            pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public int getCount() {
                    return TYPES.length;
                }

                @Override
                public Fragment getItem(int position) {
                    Bundle arguments = new Bundle(getArguments());
                    arguments.putString("adapter_type", TYPES[position]);
                    Fragment list = new CursorDataViewFragment();
                    list.setArguments(arguments);
                    return list;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return getString(TITLES[position]);
                }
            });
            return pager;
        }
    }
}
