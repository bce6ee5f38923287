/*
 * Hosts the contacts screen: a swipeable pager of cloud-contact list pages, plus an options menu
 * that drives sync, duplicate clean-up, history snapshot, SIM import, sort order and account
 * choice. Service work goes through a NabSyncServiceHandler, whose makeServiceCall results come
 * back to onNabCallSuccess or onNabCallFail. The success handler chains further calls using shared
 * fields that the menu handlers set first: pendingAction, dedupePending, importRequested and the
 * contact counts. lastAction records each call, so a failure with code 37 can hand it to WifiLogin
 * and onActivityResult can repeat it. Sort and account changes are saved to the NAB preferences
 * and announced with local broadcasts, and a content observer reloads the account list whenever
 * the accounts provider changes.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torsavio.android.sync.provider.ContactsCloud;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentStatusListener;
import com.bridato.syncdrive.android.ui.gui.widget.CustomViewPager;
import com.bridato.syncdrive.android.ui.gui.widget.PageIndicator;
import com.bridato.syncdrive.android.ui.gui.widget.TransparentProgressDialog;
import com.bridato.syncdrive.android.ui.nab.WifiLogin;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;
import com.bridato.syncdrive.android.ui.nab.util.NabParcellable;
import com.bridato.syncdrive.android.ui.nab.util.UndoUtil;
import com.bridato.syncdrive.android.ui.util.SyncAllNowMenuHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;

public class ContactsViewPager extends AbstractLauncherActivity implements Constants, NabResultHandler,PagingActivity,FragmentStatusListener {
	public static final String TAG = ContactsViewPager.class.getSimpleName();
	/** Local broadcasts to the pages after the sort order or the shown account changed. */
	public static final String SORTING_CHANGED = "com.bridato.syncdrive.android.ui.SORTING_CHANGED";
	public static final String ACCOUNT_CHANGED = "com.bridato.syncdrive.android.ui.ACCOUNT_CHANGED";
	/** The page arguments: its title, its list type tag, item type and view mode. */
	static final String ACTION_BAR_TITLE_KEY = "title";
	static final String ACTION_BAR_TAG_KEY = "adapter_type";
	static final String ADAPTER_TYPE_KEY = "fragment_item_type";
	static final String UPDATE_VIEW_TYPE_KEY = "adapter_view_mode";
	/**
	 * Created in onCreate and again in setupViewPager. The adapter copies fragmentParams when it
	 * is constructed, and the one built in setupViewPager is the one attached to the pager.
	 */
	protected ContactsViewPager.MyFragmentAdapter fragmentAdapter;
	protected String[] titles = { "", "" };
	protected CustomViewPager viewPager;
	protected PageIndicator pageIndicator;
	public String packageName;
	/**
	 * Page order for the pager and the indicator: index i is pager position i, and
	 * onSearchRequested reads the title at the current position.
	 */
	protected FragmentParams[] fragmentParams;
	CustomAlertDialog alertDialog;
	/**
	 * True from confirming the SIM import until GET_CONTACT_COUNT reports. onOptionsItemSelected
	 * clears it on every menu selection, so picking another item mid-import drops the import
	 * summary.
	 */
	boolean importRequested;
	/**
	 * Set before a forced sync whose success should start DEDUPE. It is cleared once DEDUPE is
	 * requested, so the next SYNCHRONIZE success opens the clean-up screen instead.
	 */
	boolean dedupePending;
	TransparentProgressDialog transparentProgressDialog;
	/**
	 * Selects which chain a SYNCHRONIZE success continues, "dedupe" or "history"; while it is
	 * null, a sync success starts nothing.
	 */
	private String pendingAction;
	/**
	 * Duplicate data from the last DEDUPE response, handed to the clean-up screen after the
	 * follow-up sync.
	 */
	private List dedupeResults;
	ErrorDisplayer errorDisplayer;
	/**
	 * Contact total read from the IMPORT_SIM_CONTACTS result and subtracted in GET_CONTACT_COUNT;
	 * -1 when no import is being counted.
	 */
	int contactCountBeforeImport = -1;
	/**
	 * SIM records found by the last import; used in the import summary message and passed to the
	 * clean-up screen.
	 */
	int simContactCount;
	@Inject
	NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;
	@Inject
	SyncAllNowMenuHelper mSyncAllNowMenuHelper;
    @Inject
    ErrorDisplayFactory mErrorDisplayerFactory;
	
    @Inject
    ActivityLauncher mActivityLauncher;
    
    @Inject
    NabUtil mNabUtil;
    
	NabSyncServiceHandler syncServiceHandler;
	/**
	 * Action of the most recent makeServiceCall, replayed through WifiLogin when a call fails with
	 * code 37.
	 */
	private NabActions lastAction = null;
	private int[] accountIndices;
	String selectedAccount;
    boolean selectRecipients = false;
    boolean addContactsShare = false;
    /**
     * Sorted by account name, so the dialog lists labels in name order and a dialog position
     * indexes values() in that same order.
     */
    Map<String, String> accountNames= new TreeMap<String, String>();
    /**
     * Name and row position of the unnamed account; the account dialog later overwrites
     * defaultAccountIndex with its preselected item.
     */
    private String defaultAccountName= "";
    private int defaultAccountIndex = 0;
	/**
	 * Rebuilds the account list. Each account's name is the key and its shown label is the value;
	 * an empty name is shown with a localized label. accountIndices holds 0..count-1 and is used
	 * as the item ids of the account dialog. The account dialog preselects the unnamed account by
	 * its position in the sorted values when no stored label matches.
	 */
	final void loadAccounts(){
        // Each change to this URI reaches contactsObserver, which calls this method again.
        Cursor accountCursor = getContentResolver().query(ContactsCloud.Accounts.CONTENT_URI,null,null,null,null);
        accountNames.clear();
        accountIndices = new int[accountCursor.getCount()];
        int i = 0;
        while ((accountCursor.moveToNext())) {
            String accountName = accountCursor.getString(accountCursor.getColumnIndex("name"));
            if (TextUtils.isEmpty(accountName)) {
                accountNames.put(accountName, getString(R.string.fr));
                defaultAccountName = accountName;
                defaultAccountIndex = i;
            } else {
                accountNames.put(accountName, accountName);
            }
            accountIndices[i] = i;
            i++;
        }
        accountCursor.close();

        // The preference holds the shown label rather than the account name, because the account
        // dialog stores the label it displays.
        selectedAccount = mNabUtil.getNabPreferences().getString("change_account_value", getString(R.string.fr));
        // A stored label that matches no current account falls back to the localized default
        // title.
        if (accountNames.containsValue(selectedAccount)) {
        	getSupportActionBar().setTitle(selectedAccount);
        } else {
        	getSupportActionBar().setTitle(getString(R.string.fr));
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	transparentProgressDialog = new TransparentProgressDialog(this);
		// When getExited() is true, all setup below is skipped: no handler, no pages, no observer
		// and no account list for this instance.
		boolean creation = getExited();
		if (!creation) {
			syncServiceHandler = mNabSyncServiceHandlerFactory.newNabSyncServiceHandler(this);

			setContentView(R.layout.dv);
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("group_feature_check", mApiConfigManager.isGroupsEnabled());
			// Recorded before the call so a code-37 failure can replay it; its success chains
			// GET_BUDDIES when buddies are enabled.
			lastAction = NabActions.GET_CLOUD_CONTACTS;
			syncServiceHandler.makeServiceCall(NabActions.GET_CLOUD_CONTACTS, param);

            Bundle data = getIntent().getExtras();
            if (data != null) {
                // When both flags are true, onCreateOptionsMenu reveals none of the optional menu
                // items.
                selectRecipients = data.getBoolean("select_recipients",false);
                addContactsShare = data.getBoolean("add_contacts_share", false);
            }

            fragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager());
            // Keys 1 to 4 only fix insertion order. CONTACTS is always present and first; the
            // others appear only when enabled. Example: buddies off, favorites and groups on gives
            // CONTACTS, FAVORITES and GROUPS at positions 0, 1 and 2.
            Map<Integer, FragmentParams> params = new LinkedHashMap<Integer, FragmentParams>();
			params.put(1, createFragmentParams(getString(R.string.hL), "CONTACTS", (byte) 1, (byte) 0, R.menu.m));
			if (mApiConfigManager.isBuddiesEnabled()) {
				params.put(2, createFragmentParams(getString(R.string.hK), "BUDDIES", (byte) 2, (byte) 0, R.menu.e));
			}
			if (mApiConfigManager.isFavoritesEnabled()) {
				params.put(3, createFragmentParams(getString(R.string.gH), "FAVORITES", (byte) 3, (byte) 0, R.menu.E));
			}
            if (mApiConfigManager.isGroupsEnabled()) {
                params.put(4, createFragmentParams(getString(R.string.hP), "GROUPS", (byte) 4, (byte) 0, R.menu.L));
            }
			Collection<FragmentParams> values = params.values();
			fragmentParams = values.toArray(new FragmentParams[values.size()]);

			setActionBarTitle(R.string.it);
			enableSlidingMenu(R.string.it);
			
	        // While auth is pending the pager is not built; setUpViews builds it on a later
	        // resume.
	        if (mWaitForAuth) {
	            displayProgressDialog();
	        } else {
	        	setupViewPager();
	        }
	        
	        mSyncAllNowMenuHelper.registerPreferenceListener();
	        // Paired with unregisterContentObserver in onDestroy.
	        this.getContentResolver().registerContentObserver(ContactsCloud.Accounts.CONTENT_URI, false, contactsObserver);
	        loadAccounts();
		}
	}

    @Override
    protected void onRestart() {
        super.onRestart();
    }

	private void setupViewPager() {
		// Marks the UI as built, so setUpViews does not build the pager a second time.
		mUIInitialised = true;
        // Scopes the sort and account broadcasts to this app and is sent as PACKAGE_NAME with
        // SNAPSHOT.
        packageName = getApplicationContext().getPackageName();
		titles = new String[] {};
		viewPager = (CustomViewPager) findViewById(R.id.ie);

		// Rebuilt here so the adapter copies the final fragmentParams array.
		fragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(fragmentAdapter);
        lastAction = NabActions.SYNCHRONIZE;

		pageIndicator = (PageIndicator) findViewById(R.id.fI);
		// one indicator title per fragment page
		String[] titlesForPageIndicator = new String[fragmentParams.length];
		int index = 0;
		for (FragmentParams params : fragmentParams) {
			titlesForPageIndicator[index] = params.title;
			index++;
		}
		pageIndicator.setViewPager(viewPager, titlesForPageIndicator);
		pageIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Rebuilds the options menu for the newly selected page.
				supportInvalidateOptionsMenu();
			}
			
		});
        // Registered only up to Honeycomb; onDestroy unregisters under the same check.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            LocalBroadcastManager.getInstance(this).registerReceiver(syncFinishedReceiver, new IntentFilter("com.vcast.mediamanager.SendFinishAction"));

        }
	}

	/**
	 * Serves one ContactsCloudManagerFragment per FragmentParams entry and remembers the page on
	 * screen, so the sync receiver and result code 3 can refresh it.
	 */
	protected class MyFragmentAdapter extends FragmentPagerAdapter {
		Activity context;
		FragmentManager fragmentManager;
		FragmentParams params[];
		private ContactsCloudManagerFragment primaryFragment;

		public MyFragmentAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
			this.context = ContactsViewPager.this;
			this.fragmentManager = fragmentManager;
			// Holds the array reference taken at construction; a later reassignment of
			// fragmentParams is not seen by this adapter.
			params = fragmentParams;
		}

		@Override
		public Fragment getItem(int position) {
			// Builds a new fragment from the stored class name and argument bundle.
			// FragmentPagerAdapter calls this only when its manager holds no fragment for that
			// position.
			return Fragment.instantiate(context, params[position].fragmentClass.getName(), params[position].args);
		}

		@Override
		public int getCount() {
			return params.length;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// the page shown is the one whose options menu the action bar offers
			super.setPrimaryItem(container, position, object);
			// The cast holds because FragmentParams sets ContactsCloudManagerFragment as the class
			// of every page.
			primaryFragment = (ContactsCloudManagerFragment) object;
		}

		/**
		 * Null until the pager has set a primary item.
		 */
		public ContactsCloudManagerFragment getPrimaryFragment() {
			return primaryFragment;
		}
	}

	/**
	 * Every page is stored with view mode 0. When the fragment menu is disabled in the API config,
	 * the menu resource becomes 0.
	 */
	private FragmentParams createFragmentParams(String title, String createdActionBarTag, byte adapterSupportUpdate, byte updateViewAsGrid, int menuResource) {
		return new FragmentParams(title, createdActionBarTag, adapterSupportUpdate, (byte) 0,
                mApiConfigManager.isFragmentMenuDisabled() ? 0 : menuResource);
	}

	/**
	 * One page description: the title feeds the indicator and search, and the bundle becomes the
	 * fragment's arguments under the keys declared above.
	 */
	class FragmentParams {
		final String title;
		final String createdActionBarTag;
		final Class<? extends Fragment> fragmentClass;
		final Bundle args = new Bundle();
		final int menuResource;

		public FragmentParams(String title, String createdActionBarTag, byte adapterSupportUpdate, byte updateViewAsGrid, int menuResource) {
			this.title = title;
			this.createdActionBarTag = createdActionBarTag;
			this.fragmentClass = ContactsCloudManagerFragment.class;

			args.putString(ACTION_BAR_TITLE_KEY, title);
			args.putString(ACTION_BAR_TAG_KEY, createdActionBarTag);
			args.putByte(ADAPTER_TYPE_KEY, adapterSupportUpdate);
			args.putByte(UPDATE_VIEW_TYPE_KEY, updateViewAsGrid);
			this.menuResource = menuResource;
		}
	}

	@Override
	protected void refreshViews(boolean openFromStatusbar) {
	}

	/**
	 * Builds the pager only on a resume before the UI exists, which is how a screen that waited
	 * for auth in onCreate gets its pages.
	 */
	@Override
	protected void setUpViews(AuthResponseStage authResponseStage, boolean onResume) {
		if (mUIInitialised) {
			if (AuthResponseStage.ALL_PASS.equals(authResponseStage)) {

			}
		} else {
			if (onResume) {
				if (!mUIInitialised) {
					setupViewPager();
				} else if (mOfflineModeRefreshed == false) {
					mOfflineModeRefreshed = true;
				}
			}
		}
	}

	/**
	 * Inflates the base menu, then reveals optional items unless the screen was opened to pick
	 * recipients for a share.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.n, menu);
		// Both branches show the sort and account items when their resource flags are set. Only a
		// sync status of 1 adds the SIM import item, which also needs its own flag. Example:
		// status 0 with all flags on shows sort and account but not import.
		if (!(selectRecipients && addContactsShare)) {
			if (mNabUtil.getContactsSyncStatsFromDatabase() == 1) {
				if (getResources().getBoolean(R.bool.g)) {
					MenuItem importContacts = menu.findItem(R.id.cP);
					importContacts.setVisible(true);
				}
				if (isSortEnabled()) {
					menu.findItem(R.id.lu).setVisible(true);
				}
				if (isAccountSelectionEnabled()) {
					menu.findItem(R.id.cc).setVisible(true);
				}
			} else {
				if (isSortEnabled()) {
					menu.findItem(R.id.lu).setVisible(true);
				}
				if (isAccountSelectionEnabled()) {
					menu.findItem(R.id.cc).setVisible(true);
				}
			}
		}
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        mSyncAllNowMenuHelper.updateMenuVisibility(menu);
		// Item kd is shown only when favorites or groups are enabled. Help is made visible only if
		// the menu contains it.
		if (mApiConfigManager.isFavoritesEnabled() || mApiConfigManager.isGroupsEnabled()) {
			menu.findItem(R.id.kd).setVisible(true);
		}
		MenuItem help = menu.findItem(R.id.fv);
		if (help != null) {
			help.setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	/**
	 * The PagingActivity and FragmentStatusListener callbacks here return fixed values or do
	 * nothing; isActive is the only one that reads activity state.
	 */
	public final boolean isItemSelected(int position) {
		return false;
	}

	public final QueryDto createQueryDto(String queryParams) {
		return null;
	}

	public final String getFilter() {
		return null;
	}

	@Override
	public final Activity getActivity() {
		return this;
	}

	@Override
	public final boolean isDiskCacheEnabled() {
		return true;
	}

	public final void onFragmentStatusChanged(boolean status) {
	}

	@Override
	public boolean onSearchRequested() {
        // The current page's title is stored as the adapter type that search uses.
        String adapterType = fragmentParams[viewPager.getCurrentItem()].title.toString();
        mNabUtil.setAdapterTypeForSearch(adapterType);
        return super.onSearchRequested();
	}

	@Override
	public final void goBack() {
		finish();
	}

	public final String getQuery() {
		return null;
	}

	public final boolean isActive() {
		return !isFinishing();
	}

	public final void onLoadFailed() {
	}

	public final void onReloadFromRemote() {
	}

	public final void onPagingFinished() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reset on each selection, so only the SIM import confirmation below sets it true again.
		importRequested = false;
		final int itemId = item.getItemId();
		// The sync-all helper gets first refusal; only items it leaves unhandled reach the
		// branches below.
		if (mSyncAllNowMenuHelper.handleMenuItem(this, item)) {
			return true;
		} else if (itemId == R.id.cJ) {
			// Chain: confirm, forced SYNCHRONIZE, DEDUPE, forced SYNCHRONIZE again, then the
			// clean-up screen, all driven from onNabCallSuccess.
			pendingAction = "dedupe";
			showDialog(getString(R.string.cW), getString(R.string.cZ),
					getString(R.string.cy), getString(R.string.cN), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Syncs and marks a dedupe as pending. The SYNCHRONIZE success with
							// pendingAction "dedupe" then starts DEDUPE.
							HashMap<String, Object> param = new HashMap<String, Object>();
							param.put("FORCEFULL_SYNC", true);
							lastAction = NabActions.SYNCHRONIZE;
							syncServiceHandler.makeServiceCall(NabActions.SYNCHRONIZE, param);
							dedupePending = true;
							importRequested = false;
							showNabProgressDialog(getString(R.string.j3), false);
							dialog.dismiss();
						}
					});
			return true;

		} else if (itemId == R.id.lu) {
            SelectionDialog.OnItemSelectedListener onItemSelectedListener = new SelectionDialog.OnItemSelectedListener() {

				@Override
				public void onItemSelected(SelectionDialog dialog, int position) {
					dialog.dismiss();
					// Any position other than 0 stores 1, so sort_value is always 0 or 1, matching
					// the ids passed to setItems.
					if (position == 0) {
                        mNabUtil.getNabPreferences().edit().putInt("sort_value", 0).commit();
					} else {
                        mNabUtil.getNabPreferences().edit().putInt("sort_value", 1).commit();
					}
					Intent intent = new Intent(SORTING_CHANGED);
					// Addressed to this app's package and sent through LocalBroadcastManager, so
					// only in-process receivers see it.
					intent.setPackage(ContactsViewPager.this.packageName);
					LocalBroadcastManager.getInstance(ContactsViewPager.this).sendBroadcast(intent);
				}

            };

			SelectionDialog dialog = new SelectionDialog(this, mLog);
			dialog.setTitle(R.string.rl);
            int currentChoice = mNabUtil.getNabPreferences().getInt("sort_value", 0);
			dialog.setItems(getResources().getStringArray(R.array.c), new int[] { 0, 1 }, currentChoice);
			dialog.setOwnerActivity(this);
			dialog.setOnItemSelectedListener(onItemSelectedListener);    
			dialog.show();
		} else if (itemId == R.id.cc) {
            SelectionDialog.OnItemSelectedListener accountSelectionItemSelected = new SelectionDialog.OnItemSelectedListener() {
				@Override
				public void onItemSelected(SelectionDialog dialog, final int position) {
					dialog.dismiss();
					// The position indexes the labels in account-name order, the same order
					// setItems received, so the saved label is the one the user tapped.
					List<String> accountNamesAsList = new ArrayList<String>(accountNames.values());
					final String selectedAccount = accountNamesAsList.get(position);
					getSupportActionBar().setTitle(selectedAccount);
                    mNabUtil.getNabPreferences().edit().putString("change_account_value", selectedAccount).commit();
					Intent intent = new Intent(ACCOUNT_CHANGED);
					intent.setPackage(ContactsViewPager.this.packageName);
					LocalBroadcastManager.getInstance(ContactsViewPager.this).sendBroadcast(intent);
				}
			};

			SelectionDialog dialog = new SelectionDialog(this, mLog);
			dialog.setTitle(R.string.cR);
            String currentAccount = mNabUtil.getNabPreferences().getString("change_account_value", getString(R.string.fr));
            // The preselection is the last label equal to the saved one, ignoring case. Example:
            // values [default label, "b", "c"] with "c" saved gives 2. Otherwise it is the unnamed
            // account's key position, or 0 when indexOf finds no such key.
            if (accountNames.containsValue(currentAccount)) {
            	List<String> accounts = new ArrayList<String>(accountNames.values());
            	for (int index = 0; index< accounts.size(); index++) {
	            	if (currentAccount.equalsIgnoreCase(accounts.get(index))) {
	            		defaultAccountIndex = index;
	            	}
	            }
            } else {
            	defaultAccountIndex = Math.max(0, new ArrayList<String>(accountNames.keySet()).indexOf(defaultAccountName));
            }
			dialog.setItems(accountNames.values().toArray(new String[accountNames.size()]), accountIndices,
                    defaultAccountIndex);
			dialog.setOwnerActivity(this);
			dialog.setOnItemSelectedListener(accountSelectionItemSelected);    
			dialog.show();
		} else if (itemId == R.id.cK) {
			// History chain: forced SYNCHRONIZE, then SNAPSHOT with the package name, then the
			// history screen.
			pendingAction = "history";
			transparentProgressDialog.setCancelable(false);
			transparentProgressDialog.show();
			HashMap<String, Object> contactsParam = new HashMap<String, Object>();
			contactsParam.put("FORCEFULL_SYNC", true);
			lastAction = NabActions.SYNCHRONIZE;
			syncServiceHandler.makeServiceCall(NabActions.SYNCHRONIZE, contactsParam);
			return true;
		} else if (itemId == R.id.cP) {
			mLog.d(TAG, "Open the Sim Contacts IMPORT and sync/de-dupe dialog");

			OnClickListener importSimContactsPositiveButtonListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Stays -1 until IMPORT_SIM_CONTACTS reports the current total.
					contactCountBeforeImport = -1;
					// Lets a DEDUPE result with no duplicates continue to GET_CONTACT_COUNT for
					// the import summary.
					importRequested = true;
					dialog.dismiss();
					showNabProgressDialog(getString(R.string.ju), false);
					HashMap<String, Object> param = new HashMap<String, Object>();
					lastAction = NabActions.IMPORT_SIM_CONTACTS;
					syncServiceHandler.makeServiceCall(NabActions.IMPORT_SIM_CONTACTS, param);

				}
			};
			String title = getString(R.string.dB);
			String message = getString(R.string.dC);
			String posBtn = getString(R.string.cy);
			String negBtn = getString(R.string.cN);
			DialogDetails simcontactsAlert = new DialogDetails(this, MessageType.INFORMATION, title, message, posBtn,
					importSimContactsPositiveButtonListener, negBtn, null);
			simcontactsAlert.setOnDismissListener(new OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
				}
			});
			alertDialog = mDialogFactory.createDialog(simcontactsAlert);
			alertDialog.setCancelable(true);
			alertDialog.setOwnerActivity(this);
			alertDialog.show();
			return true;
		} else if (itemId == R.id.jZ) {
			// Search falls through to the final super call instead of returning true.
			onSearchRequested();
		} else if (itemId == R.id.fv) {
			startActivity(new Intent(this, HelpActivity.class));
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Continues the multi-step chains. Each follow-up call sets lastAction first, so a failure
	 * replay targets the step that failed.
	 */
	@Override
	public void onNabCallSuccess(NabActions action, Map<String, Object> caLResult) {
		mLog.d(TAG, "in onNabCallSuccess: action: %s", action);
		switch (action) {
			case SYNCHRONIZE:
				if (pendingAction != null) {
					if (pendingAction.equals("dedupe")) {
						// The first sync success of a dedupe chain requests DEDUPE. The second,
						// after DEDUPE has stored its results, closes both progress dialogs and
						// opens the clean-up screen with dedupeResults and simContactCount.
						if (dedupePending) {
							lastAction = NabActions.DEDUPE;
							syncServiceHandler.makeServiceCall(NabActions.DEDUPE, null);
							dedupePending = false;
						} else {
							NabParcellable requestObj = new NabParcellable();
							requestObj.setData(dedupeResults);
							mDialogFactory.dismissDialog(this, transparentProgressDialog);
							mDialogFactory.dismissDialog(this, progressDialog);
							mActivityLauncher.launchContactsCleanUpDetails(this,requestObj, simContactCount);
						}
					} else if (pendingAction.equals("history")) {
						final HashMap<String, Object> param = new HashMap<String, Object>();
						param.put("PACKAGE_NAME", packageName);
						lastAction = NabActions.SNAPSHOT;
						syncServiceHandler.makeServiceCall(NabActions.SNAPSHOT, param);
					}
				}
				break;

			case DEDUPE:
				// A non-null dedupeResponse is stored and followed by another forced sync with
				// skipUpdateCheck. That sync reaches the clean-up branch above because
				// dedupePending is already false.
				if (caLResult != null && caLResult.get("dedupeResponse") != null) {
					dedupeResults = (List) caLResult.get("dedupeResponse");
					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put("FORCEFULL_SYNC", true);
					param.put("skipUpdateCheck", true);
					lastAction = NabActions.SYNCHRONIZE;
					syncServiceHandler.makeServiceCall(NabActions.SYNCHRONIZE, param);
				} else if (importRequested) {
					final HashMap<String, Object> param = new HashMap<String, Object>();
					lastAction = NabActions.GET_CONTACT_COUNT;
					syncServiceHandler.makeServiceCall(NabActions.GET_CONTACT_COUNT, param);
				} else {
					mDialogFactory.dismissDialog(this, transparentProgressDialog);
					mDialogFactory.dismissDialog(this, progressDialog);
					showDialog(getString(R.string.cX), getString(R.string.cY), getString(R.string.ni), null,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
				}
				break;

			case SNAPSHOT:
				mDialogFactory.dismissDialog(this, transparentProgressDialog);
				UndoUtil.setShowUndoButton(false);
				mActivityLauncher.launchContactHistoryActivity(this, caLResult);
				break;

			case IMPORT_SIM_CONTACTS:
				// A missing result or key counts as 0 SIM contacts, which ends the flow with a
				// dialog.
				simContactCount = (caLResult != null && caLResult.containsKey("noOfSimContacts")) ? (Integer) caLResult
						.get("noOfSimContacts") : 0;
				mLog.d(TAG, "num of contact records found on the SIM card is %d", simContactCount);
				if (simContactCount <= 0) {
					mDialogFactory.dismissDialog(this, progressDialog);
					showDialog(getString(R.string.jv), getString(R.string.jx), getString(R.string.ni), null, new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					contactCountBeforeImport = -1;
				} else {
					// A positive count reuses the dedupe chain: this forced sync leads to DEDUPE,
					// then to either the clean-up screen or GET_CONTACT_COUNT.
					pendingAction = "dedupe";
					dedupePending = true;
					// Saved so GET_CONTACT_COUNT can subtract it from the total after the import.
					contactCountBeforeImport = (Integer) caLResult.get("noOfContacts");
					mLog.d(TAG, "num of contacts before import is %d", contactCountBeforeImport);
					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put("FORCEFULL_SYNC", true);
					lastAction = NabActions.SYNCHRONIZE;
					syncServiceHandler.makeServiceCall(NabActions.SYNCHRONIZE, param);
				}
				break;
				
			case GET_CONTACT_COUNT:
				int contactCountAfterImport = (Integer) caLResult.get("noOfContacts");
				mLog.d(TAG, "num of contacts after import is %d", contactCountAfterImport);
				// The difference is clamped at 0. Example: before 120 and after 135 gives 15;
				// after 118 gives 0. The summary text is formatted with simContactCount, so
				// contactsImported reaches only the log.
				int contactsImported = contactCountAfterImport - contactCountBeforeImport;
				if (contactsImported > 0) {
				} else {
					contactsImported = 0;
				}
				mLog.d(TAG, "total num of contacts imported is %d", contactsImported);
				mDialogFactory.dismissDialog(this, progressDialog);
				String alertMessage = String.format(getString(R.string.jw), simContactCount);
				if (importRequested) {
					importRequested = false;
					showDialog(getString(R.string.jv), alertMessage, getString(R.string.ni), null, new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				}
				// Back to -1, meaning no import is being counted.
				contactCountBeforeImport = -1;		
				break;
		case GET_CLOUD_CONTACTS:
			// Buddies are fetched only after cloud contacts succeed, and only when enabled.
			if(mApiConfigManager.isBuddiesEnabled()){
				lastAction = NabActions.GET_BUDDIES;
				syncServiceHandler.makeServiceCall(NabActions.GET_BUDDIES, null);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onNabCallFail(NabException ce) {
		mDialogFactory.dismissDialog(this, transparentProgressDialog);
		// Code 37 opens WifiLogin with the name of lastAction, the call made last. The result
		// comes back to onActivityResult under request code 37.
		if (ce.getErrorCode() == 37) {
			final Intent i = new Intent(this, WifiLogin.class);
			i.putExtra("service_call", lastAction.toString());
			startActivityForResult(i, 37);
		} else {
			// Other errors close the NAB progress dialog and post the factory's error runnable to
			// the UI thread, with a button listener that only dismisses.
			errorDisplayer = mErrorDisplayerFactory.newErrorDisplayer(this);
			OnClickListener dismissListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			mDialogFactory.dismissDialog(this, progressDialog);
			runOnUiThread(errorDisplayer.getErrorDisplayRunnable(this, ce, dismissListener));
		} 
	}

    /**
     * Refreshes the page on screen when a sync-finished local broadcast arrives; registered only
     * up to Honeycomb in setupViewPager.
     */
    private BroadcastReceiver syncFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	fragmentAdapter.getPrimaryFragment().refresh();
        }
    };
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Replays the action WifiLogin returns. SYNCHRONIZE is again forced full; every other
        // action is replayed with null params.
        if (requestCode == 37 && resultCode == Activity.RESULT_OK) {
            final NabActions called = NabActions.valueOf(data.getStringExtra("service_call"));
            HashMap<String, Object> param = null;
            switch (called) {
                case SYNCHRONIZE:
                    param = new HashMap<String, Object>();
                    param.put("FORCEFULL_SYNC", true);
                    break;
                default:
                    break;
            }
            lastAction = called;
            syncServiceHandler.makeServiceCall(called, param);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            fragmentAdapter.getPrimaryFragment().refresh();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Does nothing while the activity is finishing; otherwise it shows a cancelable information
     * dialog and keeps it in alertDialog.
     */
    private void showDialog(String aTitle, String aMessage, String aPBtnName, String aNBtnName, OnClickListener aListener) {
    	if (!this.isFinishing()) {
	        DialogDetails callDisconnectedDialog = new DialogDetails(this, MessageType.INFORMATION, aTitle, aMessage, aPBtnName, aListener, aNBtnName, null);
	        callDisconnectedDialog.setOnDismissListener(new OnDismissListener() {
	            public void onDismiss(DialogInterface dialog) {
	            }
	        });
	        alertDialog = mDialogFactory.createDialog(callDisconnectedDialog);
	        alertDialog.setCancelable(true);
	        alertDialog.setOwnerActivity(this);
	        alertDialog.show();
    	}
    }

	@Override
	public String getActionTag() {
		return mIntentActivityManager.getActionTag();
	}

	/**
	 * Resource flags that gate the sort and account menu items in onCreateOptionsMenu.
	 */
	private boolean isSortEnabled() {
		return getResources().getBoolean(R.bool.ay);
	}

	private boolean isAccountSelectionEnabled() {
		return getResources().getBoolean(R.bool.aA);
	}
    @Override
    public final void onActionModeChanged(boolean enabled) {
        if(enabled) {
            pageIndicator.setPagingEnabled(true);
            viewPager.setPagingEnabled(true);
        } else {
        	pageIndicator.setPagingEnabled(false);
            viewPager.setPagingEnabled(false);
        }
    }
    /**
     * The Handler is created with the activity on the main thread, so onChange runs there and
     * loadAccounts can update the action bar.
     */
    private ContentObserver contactsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
        	loadAccounts();
            super.onChange(selfChange);
        }
    };
    /**
     * Undoes the registrations made in onCreate and setupViewPager, checking the receiver under
     * the same SDK condition.
     */
    @Override
    public void onDestroy() {
        mSyncAllNowMenuHelper.unregisterPreferenceListener();
        this.getContentResolver().unregisterContentObserver(contactsObserver);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(syncFinishedReceiver);
        }
        super.onDestroy();
    }
}
