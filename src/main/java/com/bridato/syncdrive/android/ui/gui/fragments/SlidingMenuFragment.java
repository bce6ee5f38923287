/*
 * Supplies the side navigation menu. It builds a fixed list of entries, answers for each whether
 * it is visible, enabled, selected or shows a share count, and turns a click into an activity
 * launch or an action. Entries are identified by string resource ids, which serve both as adapter
 * item ids and as the keys every query method compares against. A new entry therefore needs
 * matching branches in onCreate, onListItemClick and isItemEnabled, and possibly in isItemVisible.
 * Two flags drive the rules: the stand-alone flag, fixed at creation, and waitForConfig, which
 * blocks every normal-mode entry until a configuration loads.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.Constants.AuthResponseStage;
import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.model.share.ShareStateManager;
import com.bridato.syncdrive.android.model.tv.TVSessionState;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.activities.ContactsViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.ListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.gui.activities.StandAloneMainMenuActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ToolsActivity;
import com.bridato.syncdrive.android.ui.gui.activities.TvAuthActivity;
import com.bridato.syncdrive.android.ui.gui.activities.UploadMediaActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.music.MusicManager;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.util.BaInstalledHelper;
import com.bridato.syncdrive.android.ui.util.LogOutTaskFactory;
import com.slidingmenu.lib.SlidingMenu;
import com.minonia.util.Log;

import javax.inject.Inject;

public class SlidingMenuFragment extends SherlockListFragment implements Constants, FloatingMenuAdapter$FloatingMenuItemInterface, OnAppModeChangedListener {

	@Inject
	ApiConfigManager mApiConfigManager;

	@Inject
	AuthenticationStorage mAuthenticationStorage;

	@Inject
	NabUtil mNabUtil;

	@Inject
	NabUiUtils mNabUiUtils;

	@Inject
	BaInstalledHelper mBaInstalledHelper;

	@Inject
	BaseActivityUtils mBaseActivityUtils;

	@Inject
	ShareStateManager mShareStateManager;

	@Inject
	TVSessionState mTvSessionState;

	@Inject
	LogOutTaskFactory mLogOutTaskFactory;

	@Inject
	DialogFactory mDialogFactory;
	@Inject
	Log mLog;

    @Inject
    OfflineModeManager mOfflineModeManager;

    @Inject
    MusicManager mMusicManager;

	private static String logTag = "SlidingMenuFragment";

	/**
	 * Set by the host through setSlidingMenu and cleared in onDestroy. It must be set before
	 * onActivityCreated, or no open listener is attached.
	 */
	protected SlidingMenu slidingMenu;

	/**
	 * Items are keyed by the string resource id given as the first argument to addItem. The
	 * R.string.iv entry starts out selected.
	 */
	protected int selectedMenuItem = R.string.iv;

	/**
	 * Reassigned in onCreate. After that only onAppModeChanged changes it, and only to false.
	 */
	private boolean waitForConfig = true;

	/**
	 * Read from the arguments in onCreate. It switches the rules in isItemVisible and
	 * isItemEnabled, and it is passed as an extra to most launched activities.
	 */
	private boolean isStandAloneVersion = false;

    /**
     * Bound to the looper of the thread that constructs the fragment, so the delayed back press
     * runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Holds one activity at a time; each delayed post in finishOrGoBack replaces the activity it
     * will act on.
     */
    private ActivityRunnable activityRunnable = new ActivityRunnable();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((InjectedApplication) (activity.getApplication())).inject(this);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			isStandAloneVersion = getArguments().getBoolean("is_stand_alone_version", false);
			waitForConfig = getArguments().getBoolean("wait_for_config", false);
			// Waiting needs both the wait_for_config argument and the offline manager still
			// waiting. For example, the argument true with the manager not waiting gives false.
			waitForConfig &= mOfflineModeManager.isWaitingForConfig();
		} else {
			// Without arguments the fragment is neither stand-alone nor waiting for configuration.
			waitForConfig = false;
		}

		FloatingMenuAdapter adapter = new FloatingMenuAdapter(getActivity().getApplicationContext(), LayoutInflater.from(getActivity().getApplicationContext()));
		// Each entry is keyed by its string id, which also supplies its label. This fragment is
		// passed as the item interface, whose isItemEnabled, isItemVisible, isSelectedItem and
		// getShareCount are implemented below.
		adapter.addItem(R.string.iv, getString(R.string.iv), R.drawable.bQ, this);
		adapter.addItem( R.string.iA, getString(R.string.iA), R.drawable.bR, this);
		adapter.addItem( R.string.it, getString(R.string.it), R.drawable.y, this);
		adapter.addItem( R.string.iy, getString(R.string.iy), R.drawable.cM, this);
		adapter.addItem( R.string.ix, getString(R.string.ix), R.drawable.cA, this);
		adapter.addItem( R.string.iu, getString(R.string.iu), R.drawable.K, this);
		adapter.addItem( R.string.is, getString(R.string.is), R.drawable.bM, this);
		adapter.addItem( R.string.iC, getString(R.string.iC), R.drawable.bQ, this);
		adapter.addItem( R.string.iD, getString(R.string.iD), R.drawable.bQ, this);
		adapter.addItem( R.string.iE, getString(R.string.iE), R.drawable.dp, this);
		adapter.addItem( R.string.iB, getString(R.string.iB), R.drawable.dl, this);
		adapter.addItem( R.string.iz, getString(R.string.iz), R.drawable.cX, this);
		adapter.addItem( R.string.iw, getString(R.string.iw), R.drawable.ct, this);

		adapter.refresh();

		setListAdapter(adapter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Released so the destroyed fragment keeps no reference to the menu.
		slidingMenu = null;
	}

	public final void setSlidingMenu(final SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The open listener is attached only if setSlidingMenu ran before this callback; otherwise
		// opening the menu does not refresh the adapter.
		if (this.slidingMenu != null) {
			this.slidingMenu.setOnOpenListener(new SlidingMenuFragment$1(this));
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.df, null);

	}

    /**
     * Leaves the current screen after a menu launch. Main menu activities are backed out of rather
     * than finished: immediately when onBackPressed is true, otherwise 100 ms later through the
     * shared runnable, so the back press runs after the current click handling returns. Any other
     * activity is finished at once.
     */
    private void finishOrGoBack(Activity activity, boolean onBackPressed){
        if (activity instanceof MainMenuActivity || activity instanceof StandAloneMainMenuActivity ) {
            if ( !onBackPressed ){
                activityRunnable.activity = activity;
                handler.postDelayed(activityRunnable, 100);
            } else {
                activity.onBackPressed();
            }
        } else {
            activity.finish();
        }
    }

    @Override
	public void onListItemClick(final ListView l, final View v, final int position, final long id) {

		super.onListItemClick(l, v, position, id);

		final FragmentActivity activity = getActivity();

		// The fragment may be detached when the click arrives, and without an activity nothing can
		// be started.
		if (activity == null) {
			return;
		}

		final long menuId = getListAdapter().getItemId(position);

		// An item id of -1 opens nothing; it only closes the menu to show the content.
		if (menuId == -1) {

			if (this.slidingMenu != null) {
				this.slidingMenu.showContent();
			}

			return;
		}

		Intent intent;

		Bundle bundle;

		if (menuId == R.string.iv) {

			intent = isStandAloneVersion ? new Intent(activity, StandAloneMainMenuActivity.class) : new Intent(activity, MainMenuActivity.class);
			startActivity(intent);
			// This entry passes true, so a main menu activity goes back immediately instead of
			// after the delay.
			finishOrGoBack(activity, true);

		} else if (menuId == R.string.iy) {
			bundle = new Bundle();
			bundle.putInt("MODE", 1);
			// The GALLERY adapter type is what separates this launch from the document and share
			// entries, which start the same activity.
			bundle.putString("adapter_type", "GALLERY");
			bundle.putBoolean("is_stand_alone_version", isStandAloneVersion);

			intent = new Intent(activity, GridListViewPager.class);
			intent.putExtras(bundle);
			startActivity(intent);

			finishOrGoBack(activity, false);
		} else if (menuId == R.string.ix) {
			startActivity(new Intent(activity, mMusicManager.getMusicActivityClass()));

			finishOrGoBack(activity, false);
		} else if (menuId == R.string.iu) {

			bundle = new Bundle();
			bundle.putInt("MODE", 1);
			bundle.putString("adapter_type", "DOCUMENT");
			// Requests field versionCreated with direction desc, along with a title and an options
			// menu resource.
			bundle.putString("field", "versionCreated");
			bundle.putString("direction", "desc");
			bundle.putBoolean("is_stand_alone_version", isStandAloneVersion);
			bundle.putString("name", getString(R.string.pf));
			bundle.putInt("options_menu_res_id", R.menu.s);

			intent = new Intent(activity, GridListViewPager.class);
			intent.putExtras(bundle);
			startActivity(intent);

			finishOrGoBack(activity, false);
		} 
		else if (menuId == R.string.is) {
			bundle = new Bundle();
			bundle.putInt("MODE", 1);
			bundle.putString("adapter_type", "REPOSITORY");
			bundle.putString("name", getString(R.string.pc));
			bundle.putBoolean("is_stand_alone_version", isStandAloneVersion);
			bundle.putInt("options_menu_res_id", R.menu.ah);

			// Tablets get the grid activity and other devices the list activity, both with the
			// same extras.
			intent = mBaseActivityUtils.isTablet() ? new Intent(activity, GridActivity.class) : new Intent(activity, ListActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);

			finishOrGoBack(activity, false);
		} else if (menuId == R.string.iC) {
			// Starts the TV authentication screen without leaving the current one, then toggles
			// the menu and refreshes the entries.
			startActivity(new Intent(activity, TvAuthActivity.class));
			this.slidingMenu.toggle();
			((FloatingMenuAdapter) this.getListAdapter()).refresh();

		} else if (menuId == R.string.iD) {
			mLog.d(logTag, "log out of TV session");
			this.slidingMenu.toggle();
			((FloatingMenuAdapter) this.getListAdapter()).refresh();
			// After this, isItemEnabled accepts the connect entry and rejects this one; the menu
			// reflects that on a later refresh, such as when it opens.
			mTvSessionState.setConnected(false);
		} else if (menuId == R.string.it) {
			intent = new Intent(activity, ContactsViewPager.class);
			bundle = new Bundle();
			bundle.putBoolean("is_stand_alone_version", isStandAloneVersion);
			intent.putExtras(bundle);
			startActivity(intent);
			finishOrGoBack(activity, false);
		} else if (menuId == R.string.iz) {
			intent = new Intent(activity, NabSettingsActivity.class);
			bundle = new Bundle();
			bundle.putBoolean("is_stand_alone_version", isStandAloneVersion);
			intent.putExtras(bundle);
			startActivity(intent);
			finishOrGoBack(activity, false);
		} else if (menuId == R.string.iB) {
			intent = new Intent(activity, ToolsActivity.class);
			bundle = new Bundle();
			bundle.putBoolean("is_stand_alone_version", isStandAloneVersion);
			intent.putExtras(bundle);
			startActivity(intent);
			finishOrGoBack(activity, false);
		} else if (menuId == R.string.iw) {

			// Nothing is torn down here. The positive button's listener does the logout work, and
			// the negative button has no listener.
			AlertDialog dialog = mDialogFactory.createDialog((new DialogDetails(activity, DialogDetails.MessageType.WARNING, getString(R.string.iw),
					getString(R.string.jU), getString(R.string.vI), new SlidingMenuFragment$2(this, activity), getString(R.string.mN), null)));
			dialog.setOwnerActivity(getActivity());
			dialog.show();
		} else if (menuId == R.string.iE) {
			// On tablets, upload opens as a dialog-themed activity over the current screen, which
			// is kept. Elsewhere it opens normally and the current screen is left.
			boolean useDialogTheme = mBaseActivityUtils.isTablet();

			final Intent i = new Intent(activity, UploadMediaActivity.class);

			i.putExtra("use_dialog_theme", useDialogTheme);
			if (useDialogTheme) {
				if (this.slidingMenu != null) {
					this.slidingMenu.showContent(true);
				}
				// setFlags replaces any existing flags with NEW_TASK, and then CLEAR_TOP and
				// SINGLE_TOP are added. As a result, an instance already on the task is reused and
				// receives the intent, instead of a new one being stacked.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);

			} else {
				startActivity(i);
				finishOrGoBack(activity, false);
			}

		} else if (menuId == R.string.iA) {
			intent = new Intent(activity, GridListViewPager.class);
			bundle = new Bundle();
			bundle.putString("adapter_type", "SHARE");
			bundle.putBoolean("is_stand_alone_version", isStandAloneVersion);
			intent.putExtras(bundle);
			startActivity(intent);
			finishOrGoBack(activity, false);
		}
	}

	/**
	 * Called by the sync callback when the pre-logout contacts sync is aborted. It uses the same
	 * title and buttons as the first warning but a different message, and confirming logs out with
	 * the given selection without retrying the sync.
	 */
	protected final void showDataClassWarning(final Activity activity, final String dataClassesSelectionPerCallback) {
		AlertDialog dialog = mDialogFactory.createDialog((new DialogDetails(activity, DialogDetails.MessageType.WARNING, getString(R.string.iw), getString(R.string.jV),
				getString(R.string.vI), new SlidingMenuFragment$4(this, activity, dataClassesSelectionPerCallback), getString(R.string.mN), null)));
		dialog.setOwnerActivity(getActivity());
		dialog.show();
	}

	@Override
	public final boolean isItemEnabled(int menuId) {

		boolean enable = false;

		if (isStandAloneVersion) {
			if (getResources().getBoolean(R.bool.aB)) {
				// && binds tighter than ||, so R.bool.s gates only the share entry and
				// isToolsEnabled gates only the tools entry. For example, the tools id with tools
				// disabled yields false, while the home id is always true.
				if (menuId == R.string.iv || menuId == R.string.iA && getResources().getBoolean(R.bool.s) || menuId == R.string.iy
						|| menuId == R.string.ix || menuId == R.string.iu || menuId == R.string.is
						|| menuId == R.string.it || menuId == R.string.iz || menuId == R.string.iB && mApiConfigManager.isToolsEnabled()
						|| menuId == R.string.iw) {

					enable = true;
				}
			} else {
				// The same list without the logout entry, so with R.bool.aB false logout stays
				// disabled in stand-alone mode.
				if (menuId == R.string.iv || menuId == R.string.iA && getResources().getBoolean(R.bool.s) || menuId == R.string.iy
						|| menuId == R.string.ix || menuId == R.string.iu || menuId == R.string.is
						|| menuId == R.string.it || menuId == R.string.iz || menuId == R.string.iB && mApiConfigManager.isToolsEnabled()) {

					enable = true;
				}
			}
		} else {
			// Checked before any id, so while waiting even unknown ids stay disabled.
			if (waitForConfig) {
				if (mLog != null) {
					mLog.d(logTag, "needsWaitConfig is true");
				}
				// We can't enable any item
			} else if (menuId == R.string.iv) {
				if (!mApiConfigManager.isLimitedMode()) {
					enable = true;
				}
			} else if (menuId == R.string.iA) {
				enable = mApiConfigManager.isShareEnabled();
			} else if (menuId == R.string.iy) {
				enable = mApiConfigManager.isGalleryEnabled();
			} else if (menuId == R.string.ix) {
				enable = mApiConfigManager.isMusicEnabled();
			} else if (menuId == R.string.iu) {
				enable = mApiConfigManager.isDocumentsEnabled();
			} else if (menuId == R.string.is) {
				enable = mApiConfigManager.isRepositoryEnabled();
			} else if (menuId == R.string.iC) {
				// With TV enabled, exactly one of the two TV entries is enabled, chosen by whether
				// the session is connected; with TV disabled, neither is.
				if (mApiConfigManager.isTvEnabled() && !mTvSessionState.isConnected()) {
					enable = true;
				}
			} else if (menuId == R.string.iD) {
				if (mApiConfigManager.isTvEnabled() && mTvSessionState.isConnected()) {
					enable = true;
				}
			} else if (menuId == R.string.it) {
				// On a tablet with R.bool.d false this is false; otherwise it equals R.bool.d. So
				// in every case contacts also need R.bool.d.
				if (mApiConfigManager.isContactsEnabled() && (mBaseActivityUtils.isTablet() && !getResources().getBoolean(R.bool.d) ? false: getActivity().getResources().getBoolean(R.bool.d))) {
					enable = true;
				}
			} else if (menuId == R.string.iz) {
				if (!mApiConfigManager.isLimitedMode()) {
					enable = true;

				}
			} else if (menuId == R.string.iB) {
				// Either the configuration or the resource flag is enough.
				if (mApiConfigManager.isToolsEnabled() || getResources().getBoolean(R.bool.E)) {
					enable = true;

				}
			} else if (menuId == R.string.iw) {
				// Needs R.bool.t, plus either a tablet or no connected TV session.
				if (getResources().getBoolean(R.bool.t) && mBaseActivityUtils.isTablet()) {
					enable = true;
				} else if (getResources().getBoolean(R.bool.t) && !mTvSessionState.isConnected()) {
					enable = true;

				}
			} else if (menuId == R.string.iE) {
				if (getResources().getBoolean(R.bool.av) && !mApiConfigManager.isLimitedMode()) {
					enable = true;
				}
			} else {
				// Ids not listed above are enabled once configuration is no longer awaited.
				enable = true;
			}
		}

		return enable;
	}

	@Override
	public final boolean isSelectedItem(int menuId) {
		// Only the single stored id counts as selected.
		return menuId == selectedMenuItem;
	}

	/**
	 * Changes only the stored id and does not refresh the adapter itself.
	 */
	public final void setSelectedMenuItem(final int menuId) {
		this.selectedMenuItem = menuId;
	}

	@Override
	public final void onAppModeChanged(Constants.AuthResponseStage authReponseStage, boolean isClientConfigLoadSuccessful) {
		if (mLog != null) {
			mLog.d(logTag, "onAppModeChanged, authReponseStage: %s, clientConfigLoaded: %b", authReponseStage,
					isClientConfigLoadSuccessful);
		}
		// A failed load leaves waitForConfig as it was, so entries stay disabled until a later
		// successful load. The adapter is not refreshed here.
		if (isClientConfigLoadSuccessful) {
			waitForConfig = false;
		}
	}

	@Override
	public final boolean isItemVisible(int menuId) {
		// In stand-alone mode only five entries are visible; in normal mode every entry is
		// visible, and isItemEnabled decides the rest.
		return !isStandAloneVersion || menuId == R.string.iv || menuId == R.string.it || menuId == R.string.iB
				|| menuId == R.string.iz || menuId == R.string.iw;
	}

	/**
	 * Off by default, so getShareCount returns -1 until the host turns it on.
	 */
	private boolean showShareCount = false;

	public final void setShowShareCount(boolean showShareCount) {
		this.showShareCount = showShareCount;
	}

	@Override
	public final int getShareCount(int menuId) {
		// Stays -1 when counts are off, the id is not the share entry, sharing is disabled, or the
		// bundle is null or lacks new_shares_count.
		int shareCount = -1;
		if (showShareCount && menuId == R.string.iA && mApiConfigManager.isShareEnabled()) {
			Bundle bundle = mShareStateManager.getShareInfoBundle();
			if (bundle != null && bundle.containsKey("new_shares_count")) {
				shareCount = bundle.getInt("new_shares_count", -1);
			}
		}

		return shareCount;
	}

	/**
	 * Lets the host recompute entry states while the menu is closed, for example after
	 * setSelectedMenuItem or setShowShareCount.
	 */
	public final void refreshAdapter() {
		ListAdapter adapter = getListAdapter();
		if (adapter instanceof FloatingMenuAdapter) {
			((FloatingMenuAdapter) adapter).refresh();
		}
	}

    /**
     * Target of the delayed back press from finishOrGoBack. As an inner class it can reach mLog
     * and logTag.
     */
    private class ActivityRunnable implements Runnable {
        public Activity activity;

        @Override
        public void run() {
            // An IllegalStateException from the back press is logged and dropped, so the delayed
            // call does not propagate it.
            try {
                activity.onBackPressed();
            } catch (IllegalStateException e) {
                // A delayed back press may fail once the activity state is saved
                if ( mLog != null ) {
                    mLog.w(logTag, "Error during pressing back");
                }
            }
        }
    }
}
