/*
 * Hosts two tool lists. In the top list, row 0 opens the restore screen and row 1 opens transfer
 * mode selection; each is refused with a warning screen while a restore or download runs, and
 * transfer also while an upload or backup runs. The contacts list is handled by ToolsFragment$1.
 * The fragment registers as the restore-change listener to toggle a restore status text, and as
 * the result handler of its sync service handler. Contact history runs as a chain: a forced
 * SYNCHRONIZE, then a SNAPSHOT from onNabCallSuccess, then the history screen. The progress dialog
 * stays open throughout and is dismissed on success or on any failure.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder$OnRestoreChangeListener;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.RestoreActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.bridato.syncdrive.android.ui.gui.widget.TransparentProgressDialog;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;
import com.bridato.syncdrive.android.ui.nab.util.UndoUtil;
import com.bridato.syncdrive.android.ui.p2p.activities.ModeSelectionActivity;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class ToolsFragment extends AbstractBaseFragment implements AdapterView.OnItemClickListener, NabResultHandler, DownloadDescriptionItemHolder$OnRestoreChangeListener {

    @Inject
    protected ApiConfigManager mApiConfigManager;
    
    @Inject
    AuthenticationStorage authenticationStorage;

    @Inject
    WarningFactory mWarningFactory;

    @Inject
    PackageSignatureHelper mPackageSignatureHelper;
    
    @Inject
    DownloadDescriptionItemHolder mDownloadDescriptionItemHolder;

    @Inject
    protected DialogFactory mDialogFactory;

    @Inject
    SyncUtils mSyncUtils;

    @Inject
    UploadQueue mUploadQueue;

    @Inject
    DownloadQueue mDownloadQueue;

    @Inject
    NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;
    
    @Inject
    SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;
    
    @Inject
    ErrorDisplayFactory mErrorDisplayerFactory;
    
    /**
     * Created in onCreateView with this fragment as the result handler, so results of its calls
     * arrive in onNabCallSuccess and onNabCallFail.
     */
    NabSyncServiceHandler nabSyncServiceHandler;
    TransparentProgressDialog progressDialog;
    ErrorDisplayer errorDisplayer;
    /**
     * Set to "history" by the contacts list listener. While it holds that value, each successful
     * SYNCHRONIZE is followed by a SNAPSHOT call.
     */
    String pendingAction;
    private ViewGroup rootView;
    private ListView topListView;
    private ListView bottomListView;
    TextView statusText;
    private RelativeLayout contactsLayout;
    /**
     * Sent as PACKAGE_NAME with the SNAPSHOT call.
     */
    public String packageName;
    
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    	// With no container the fragment has no view, and none of the view fields, the sync
    	// handler or the progress dialog are set up.
    	if(container == null) {
    		return null;
    	}
    	
        packageName = getActivity().getPackageName();
        nabSyncServiceHandler = mNabSyncServiceHandlerFactory.newNabSyncServiceHandler(this);
        progressDialog = new TransparentProgressDialog(getActivity());
        // Undone in onDestroyView.
        mDownloadDescriptionItemHolder.setOnRestoreChangeListener(this);
        
        rootView = (ViewGroup) inflater.inflate(R.layout.tools_fragment, null);

        topListView = (ListView) rootView.findViewById(R.id.tools_list);
        statusText = (TextView) rootView.findViewById(R.id.restore_status_text);
        contactsLayout = (RelativeLayout) rootView.findViewById(R.id.contacts_tools_layout);
        bottomListView = (ListView) rootView.findViewById(R.id.contacts_tools_list);
        // When the flag is off, the top list gets no adapter and shows no rows, though its click
        // listener is still attached below.
        if (getResources().getBoolean(R.bool.tools_list_enabled)) {
            topListView.setAdapter(new ToolsFragment$ToolsAdapter(this, 1, getResources().getStringArray(R.array.tools_items).length));
        }
        bottomListView.setAdapter(new ToolsFragment$ToolsAdapter(this, 2, getResources().getStringArray(R.array.contacts_tools_items).length));
        topListView.setOnItemClickListener(this);
        // The contacts list uses its own listener, while the top list is served by this fragment's
        // onItemClick.
        bottomListView.setOnItemClickListener(new ToolsFragment$1(this));

        return rootView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // This only shows the text. While the view exists, onRestoreStarted and onRestoreFinished
        // toggle it as restores begin and end.
        if (mDownloadDescriptionItemHolder.isRestoreInProgress()) {
            statusText.setVisibility(View.VISIBLE);
        }

        // Both inner branches show the same layout, so it appears when contacts tools and contacts
        // sync are both enabled and either the clean-up or the history flag is set. Nothing here
        // hides it.
        if(mApiConfigManager.isContactsToolsEnabled() && mSyncConfigurationPrefHelper.isSyncEnabled("contacts.sync")) {
            if(getResources().getBoolean(R.bool.contacts_cleanup_enabled)) {
                contactsLayout.setVisibility(View.VISIBLE);
            }
            else if(getResources().getBoolean(R.bool.contacts_history_enabled)) {
                contactsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    class ViewHolder {
        TextView title;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions match the top list's tools_items rows: 0 is restore and 1 is transfer mode
        // selection.
        switch (position) {
            case 0:
                // True whenever a warning was shown, for a running download as well as a restore.
                // Only false lets the activity start.
                boolean restoreRunning;
                if (mDownloadDescriptionItemHolder.isRestoreInProgress()) {
                    showWarning("cant_restore_restore_in_progress");
                    restoreRunning = true;
                } else if (mDownloadQueue.isDownloadInProgress()) {
                    showWarning("cant_restore_download_in_progress");
                    restoreRunning = true;
                } else {
                    restoreRunning = false;
                }

                if (!restoreRunning) {
                    Intent intent = new Intent(getActivity(), RestoreActivity.class);
                    // The restore screen receives the app's signature bytes under cert_bytes.
                    intent.putExtra("cert_bytes", mPackageSignatureHelper.getSignatureBytes());
                    startActivity(intent);
                }
                break;
            case 1:
                if (mDownloadDescriptionItemHolder.isRestoreInProgress()) {
                    showWarning("cant_transfer_restore_in_progress");
                    restoreRunning = true;
                } else if (mDownloadQueue.isDownloadInProgress()) {
                    showWarning("cant_transfer_download_in_progress");
                    restoreRunning = true;
                }  else if (mUploadQueue.isUploadInProgress() || mSyncUtils.isBackupInProgress()) {
                    showWarning("cant_transfer_backup_in_progress");
                    restoreRunning = true;
                } else {
                    restoreRunning = false;
                }

                if (!restoreRunning) {
                    startActivity(new Intent(getActivity(), ModeSelectionActivity.class));
                }
                break;
            default:
                break;
        }
    }
    
    private void showWarning(final String warningKey) {
        final Activity activity = getActivity();
        // When the fragment is detached, no warning is shown at all.
        if (activity != null) {
            final Intent intent = mWarningFactory.createWarningIntent(activity, warningKey);
            // NO_HISTORY keeps the warning off the back stack once the user leaves it. CLEAR_TOP
            // closes activities above an existing warning instance instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }
    
	@Override
	public void onDestroyView() {
		// Unregisters before the views are torn down so that a later restore event cannot reach
		// statusText.
		mDownloadDescriptionItemHolder.setOnRestoreChangeListener(null);
    	super.onDestroyView();
    } 
	
	@Override
	public final void onRestoreFinished() {
		if (null != getActivity()) {
			// The calling thread is not known here, so the visibility change is posted to the UI
			// thread. A detached fragment ignores the event.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					statusText.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public final void onRestoreStarted() {
		if (null != getActivity()) {
			// Posted the same way as in onRestoreFinished, but making the status text visible.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					statusText.setVisibility(View.VISIBLE);
				}
			});
		}
	}

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> resultMap) {
        switch (action) {
        case SYNCHRONIZE:
            // A SYNCHRONIZE without the history marker ends here with no UI change.
            if (pendingAction != null && (pendingAction.equals("history"))) {

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("PACKAGE_NAME", packageName);
                // Second step of the history chain; the progress dialog shown by ToolsFragment$1
                // is still open.
                nabSyncServiceHandler.makeServiceCall(NabActions.SNAPSHOT, map);
            }
            break;
        case SNAPSHOT:
            // Full chain traced: the user taps the history row, the dialog is shown, SYNCHRONIZE
            // succeeds, SNAPSHOT is sent, SNAPSHOT succeeds, the dialog is dismissed here and the
            // history screen opens with the SNAPSHOT result map.
            mDialogFactory.dismissDialog(getActivity(), progressDialog);
            UndoUtil.setShowUndoButton(false);
            // When the fragment is detached, only the launch is skipped; the dismissal and the
            // undo flag above still run.
            if (getActivity() != null) {
                mActivityLauncher.launchContactHistoryActivity(getActivity(), resultMap);
            }
            break;

        default:
            break;
        }

    }

    @Override
    public void onNabCallFail(final NabException nabException) {
        // Any failed call while attached closes the progress dialog. ToolsFragment$4 reads errorDisplayer on the
        // UI thread, so it must be assigned before posting.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        mDialogFactory.dismissDialog(activity, progressDialog);
        errorDisplayer = mErrorDisplayerFactory.newErrorDisplayer(activity);
        activity.runOnUiThread(new ToolsFragment$4(this, nabException));
    }

}
