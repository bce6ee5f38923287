/*
 * Hosts the sharing screens in a single container view and picks which fragment to show from the
 * adapter_type, share_uid and flag extras of the launching intent. onCreate reads those extras
 * into fields, computes the action bar title and uses it as the fragment tag. It then creates the
 * fragment on first launch or finds it by that tag after a restore. Back and Home call
 * tryReplaceFragment, which swaps most screens for a share-details fragment via replaceFragment
 * and otherwise finishes. Results for request codes 6, 7, 9 and 10 are passed on both to the
 * caller and to the shown fragment.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.CursorDataViewFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.DataViewFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentsReplaceableInterface;
import com.bridato.syncdrive.android.ui.gui.fragments.ShareMetaDataFragment;
import com.bridato.syncdrive.android.ui.nab.fragments.ShareEditContactsFragment;
import com.bridato.syncdrive.android.ui.nab.fragments.ShareEditGroupsFragment;

import java.io.Serializable;

import javax.inject.Inject;

/**
 * This activity is used as container of the share fragments
 */

public class ShareActivity extends BaseActivity implements Constants,
        FragmentsReplaceableInterface {

    /**
     * Classifies adapter types into data-view, cursor-view and shared-with-me groups, and is used
     * by fragment selection, back handling and titling.
     */
    @Inject
    QueryLogicHelper mFragmentQueryLogicHelper;

    /**
     * Share id from the launching intent. It is added as share_uid to every fragment's arguments,
     * and a non-empty value switches the title to a fixed string.
     */
    protected String shareUid;

    /**
     * Set only in onCreate. replaceFragment swaps the intent extras but does not update this
     * field, so titling and back handling keep using the original type.
     */
    protected String adapterType;

    protected Fragment currentFragment;

    private Serializable shareItemDto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs only when getExited() returns false; otherwise the activity shows no layout
        // and no fragment.
        if (!getExited()) {
            setContentView(R.layout.i);

            shareUid = getIntent().getStringExtra("share_uid");
            adapterType = getIntent().getStringExtra("adapter_type");
            shareItemDto = getIntent().getSerializableExtra("share_item_dto");
            Bundle extras = getIntent().getExtras();
            // Must follow the reads of shareUid and adapterType, because the title logic branches
            // on both fields. The returned title doubles as the fragment tag.
            String fragmentTag = updateActionBarTitle(extras);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setLogo(R.drawable.M);
            }

            View fragmentHolder = findViewById(R.id.eV);
            if (fragmentHolder != null) {
                if (savedInstanceState == null) {
                    currentFragment = createFragment(getIntent().getExtras());
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.eV, currentFragment, fragmentTag).commit();
                } else {
                    // After a restore, the fragment is found by its tag, so this works only if the
                    // title computes to the same string as before.
                    currentFragment = getSupportFragmentManager().findFragmentByTag(
                            fragmentTag);
                }
            }
            if ("SHRE_WITH_ME".equals(getIntent().getStringExtra(
                    "adapter_type"))) {
                // For the shared-with-me list opened with filter_uid, the launching intent itself
                // is set as an OK result, so the caller gets its own extras back.
                if (getIntent().hasExtra("filter_uid")) {
                    Intent data = getIntent();
                    setResult(RESULT_OK, data);
                }
            }
        }
    }

    /**
     * Back is always consumed and never passed to super, so the fragment back stack added in
     * replaceFragment is not popped by this key. Instead, the screen is replaced once, and a
     * second back press finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
    	boolean result = false;
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		result = true;
              if (!tryReplaceFragment()) {
            	  finish();
              }
    	} else {
    		result  = super.onKeyDown(keyCode, event);	
    	} 
    	return result;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
        	result = true;
            if (!tryReplaceFragment()) {
                finish();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Returns true after switching to another fragment, or false when the current one is already
     * ShareMetaDataFragment or the type is a shared-with-me type. The new bundle holds only
     * share_item_dto, so every string and flag check in createFragment fails and the choice rests
     * on the helper's answers for a null type, ending at ShareMetaDataFragment when those are
     * false.
     */
    public final boolean tryReplaceFragment() {
        boolean result = false;
        if (!(currentFragment instanceof ShareMetaDataFragment)
                && !"SHRE_WITH_ME".equals(getIntent()
                        .getStringExtra("adapter_type"))
                && !mFragmentQueryLogicHelper.isSharedWithMeCursorType(adapterType)
                && !mFragmentQueryLogicHelper.isSharedWithMeDataViewType(adapterType)
                && !"CONTACTS_SHARE_WITH_ME".equals(adapterType)
                && !"GROUPS_SHARE_WITH_ME".equals(adapterType)
                && !"FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME"
                        .equals(adapterType)) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("share_item_dto",
                    shareItemDto);
            replaceFragment(bundle);
            result = true;
        }
        return result;
    }

    /**
     * The first matching rule wins, so the data-view types listed first take precedence over the
     * cursor-type checks. The extras bundle itself becomes the fragment's arguments.
     */
    private Fragment createFragment(Bundle extras) {
        Fragment result;
        String adapterType = extras.getString("adapter_type");

        if (extras != null
                && ("PICTURE_SELECTED".equals(adapterType)
                        || "PICTURE_ALBUMS_SELECTED".equals(adapterType)
                        || "GALLERY_SELECTED".equals(adapterType)
                        || "GALLERY_ALBUMS_SELECTED".equals(adapterType)
                        || "VIDEO_SELECTED".equals(adapterType)
                        || "VIDEO_PLAYLIST_SELECTED".equals(adapterType)
                        || "SONG_SELECTED".equals(adapterType)
                        || "SONG_PLAYLIST_SELECTED".equals(adapterType)
                        || "FOLDERS_SELECTED".equals(adapterType)
                        || "DOCUMENT_SELECTED".equals(adapterType)
                        || mFragmentQueryLogicHelper.isDataViewType(adapterType)
                        || mFragmentQueryLogicHelper.isSharedWithMeDataViewType(adapterType)
                        || "FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME"
                                .equals(adapterType)
                        || "FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME"
                                .equals(adapterType))) {
            result = new DataViewFragment();
        } else if (extras != null
                && mFragmentQueryLogicHelper.isCursorViewType(adapterType)) {

            result = new CursorDataViewFragment<>();
            // getByte yields 0 when adapter_view_mode is missing, so this stores an explicit 0 in
            // that case. Cursor fragments are also told to load their data on creation.
            extras.putByte("adapter_view_mode",
                    extras.getByte("adapter_view_mode"));
            extras.putBoolean("auto_init_data_on_create",
                    true);

        } else if (extras != null
                && mFragmentQueryLogicHelper.isSharedWithMeCursorType(adapterType)) {
            result = new CursorDataViewFragment<>();
            extras.putByte("adapter_view_mode",
                    extras.getByte("adapter_view_mode"));
            extras.putBoolean("auto_init_data_on_create",
                    true);
        } else if (extras != null
                && "SHRE_WITH_ME".equals(adapterType)) {
            // The shared-with-me list gets a cursor fragment without the view-mode and auto-init
            // entries.
            result = new CursorDataViewFragment<>();
        } else if (extras != null
                && extras.getBoolean("share_contact_edit", false)) {
            result = new ShareEditContactsFragment();
        } else if (extras != null
                && extras.getBoolean("share_groups_edit", false)) {
            result = new ShareEditGroupsFragment();
        } else {
            result = new ShareMetaDataFragment();
        }

        if (extras == null) {
            extras = new Bundle();
        }

        // share_uid is always put into the arguments, overwriting any value already in the bundle.
        extras.putString("share_uid", shareUid);
        result.setArguments(extras);
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For an OK result on request code 6, 7, 9 or 10, only the repos_path array is kept. It is
        // set as this activity's result and handed to the current fragment.
        if (resultCode == RESULT_OK
                && (requestCode == 7
                        || requestCode == 6
                        || requestCode == 9
                        || requestCode == 10)) {

            Intent myData = new Intent();
            myData.putExtra("repos_path",
                    data.getStringArrayExtra("repos_path"));
            setResult(RESULT_OK, myData);
            if(currentFragment != null) {
                currentFragment.onActivityResult(requestCode, resultCode,
                        myData);
            }
        }
    }

    @Override
    public final void replaceFragment(Bundle bundle) {
        // The new bundle replaces all intent extras, so later getIntent() reads, such as the
        // SHRE_WITH_ME check in tryReplaceFragment, see only these values.
        getIntent().replaceExtras(bundle);
        final String fragmentTag = updateActionBarTitle(bundle);
        final Fragment newFragment = createFragment(bundle);

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.setCustomAnimations(R.anim.a, R.anim.b);
        transaction
                .replace(R.id.eV, newFragment, fragmentTag);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The replace is put on the back stack. The previous fragment is then detached in a
        // separate transaction, and the field is pointed at the new fragment.
        transaction.addToBackStack(null);
        transaction.commit();

        if (currentFragment != null) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.detach(currentFragment);
            transaction.commit();
        }
        currentFragment = newFragment;
    }

    /**
     * Takes the title from the name extra, using "" when it is missing or empty. Shared-with-me
     * types set the title even when it is empty and return early. With a non-empty shareUid, other
     * types use a fixed string instead, so "PICTURE_SELECTED" with share id "x" shows that string
     * whatever name was passed.
     */
    private String updateActionBarTitle(Bundle extras) {
        String title = "";
        if (extras != null) {
            title = extras.getString("name");
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
        }

        if (mFragmentQueryLogicHelper.isSharedWithMeCursorType(adapterType)
                || mFragmentQueryLogicHelper.isSharedWithMeDataViewType(adapterType)
                || "FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME"
                        .equals(adapterType)) {
            setActionBarTitle(title);
            return title;
        } else if ("CONTACTS_SHARE_WITH_ME".equals(adapterType)
                || "GROUPS_SHARE_WITH_ME".equals(adapterType)) {
            // Contacts and groups shared with the user show their own name, for example "Team".
            // This reads extras without a null check.
            title = extras.getString("name");
            if (title == null) {
                title = "";
            }
        } else if (!TextUtils.isEmpty(shareUid)) {
            title = getString(R.string.kb);
        }
        
        // An empty title, for example with no share id and no name, leaves the current action bar
        // title unchanged while still being returned as the tag.
        if (title.length() > 0) {
            setActionBarTitle(title);
        }
        return title;
    }
}
