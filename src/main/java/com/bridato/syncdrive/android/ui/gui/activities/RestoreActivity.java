package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.MediaRestoreScanState;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.RestoreActionFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.RestoreScannerFragment;
import com.minonia.util.Log;

import javax.inject.Inject;

/*
 * Hosts the restore scanner fragment and the restore action fragment.
 */
public class RestoreActivity extends BaseActivity implements RestoreActionFragment.RestoreActionListener, RestoreScannerFragment.RestoreScanListener
{

	private RestoreScannerFragment 	scannerFragment;
	private RestoreActionFragment 	actionFragment;
	
	@Inject
	ToastFactory mToastFactory;
	@Inject
	Log mLog;
	@Inject
	ActivityRuntimeState	mActivityRuntimeState;
	@Inject
	PackageSignatureHelper mPackageSignatureHelper;
	private Bundle savedInstanceState;
	private boolean restoreDone=false;
	private boolean finishingWithDialog = false;
	
	/**
	 * Stops early when the base class has already exited, and finishes with no UI when the
	 * "cert_bytes" extra fails the signature check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState2) {
		super.onCreate(savedInstanceState2);

        // The base onCreate sets the exited flag and calls finish when the application state is
        // not valid here; nothing below may run then.
        if(getExited()){
        	return;
        }
		
		final byte[] cert = getIntent().getByteArrayExtra("cert_bytes");
		// The caller must put its certificate bytes in "cert_bytes"; a missing or rejected value
		// finishes the activity before any layout is set.
		if (!mPackageSignatureHelper.isValidSignature(cert))
		{
		    mLog.debug("RestoreActivity", "not valid signature, finishing");
		    finish();
		    return;
		}
				
		if(mActivityRuntimeState.isInMctActivity()){
			mLog.debug("RestoreActivity", "isInMctActivity()==true, finishing with dialog");
			// Set before finish so onDestroy skips the cancel toast, since the warning activity
			// already informs the user.
			finishingWithDialog=true;
			this.showWarningActivity(this.getString(R.string.mct_already_started_title),
										getString(R.string.misc_dialog_description_string,
													getString(R.string.app_name)));
			finish();
		}else{
			
			// Must be assigned before the fragment checks below, which read this field rather than
			// the parameter.
			this.savedInstanceState = savedInstanceState2;
			setContentView(R.layout.restore_screens);
			
			setActionBarTitle(R.string.header_restore_title);
			
			if(findViewById(R.id.restore_scan_fragment_container) !=null ){		
				if (savedInstanceState == null) {
					// Create a new Fragment to be placed in the activity layout
					scannerFragment = new RestoreScannerFragment();
					
					Bundle args = new Bundle();
			        // The scanner starts visible and the action fragment gone;
			        // onRestoreScanComplete swaps the two.
			        args.putInt("fragment_visibility", View.VISIBLE);
			        scannerFragment.setArguments(args);
					getSupportFragmentManager().beginTransaction().replace(R.id.restore_scan_fragment_container, scannerFragment).commit();
		        }else{
		        	// Otherwise recycle the same one.
		        	Fragment currFrag = getSupportFragmentManager().findFragmentById(R.id.restore_scan_fragment_container);
		        	if(currFrag instanceof RestoreScannerFragment){
		        		scannerFragment = (RestoreScannerFragment)currFrag;
		        		//'reuse' same arg bundle
			        	if(scannerFragment.getArguments()!=null){
			        		// After recreation the framework restores the fragment, and the intent
			        		// extras are merged into whatever arguments it kept.
			        		scannerFragment.getArguments().putAll(getIntent().getExtras());
			        	}else{
			        		scannerFragment.setArguments(getIntent().getExtras());
			        	}
		        	}
		        }
			}
		
			if(findViewById(R.id.restore_action_fragment_container) !=null ){		
				if (savedInstanceState == null) {
					// Create a new Fragment to be placed in the activity layout
					actionFragment = new RestoreActionFragment();
					
					Bundle args = new Bundle();
			        // Hidden until a scan completes, so it is never shown without scan results.
			        args.putInt("fragment_visibility", View.GONE);
			        actionFragment.setArguments(args);
					getSupportFragmentManager().beginTransaction().replace(R.id.restore_action_fragment_container, actionFragment).commit();
		        }else{
		        	// Otherwise recycle the same one.
		        	Fragment currFrag = getSupportFragmentManager().findFragmentById(R.id.restore_action_fragment_container);
		        	if(currFrag instanceof RestoreActionFragment){
		        		actionFragment = (RestoreActionFragment)currFrag;
		        		//'reuse' same arg bundle
			        	if(actionFragment.getArguments()!=null){
			        		actionFragment.getArguments().putAll(getIntent().getExtras());
			        	}else{
			        		actionFragment.setArguments(getIntent().getExtras());
			        	}
		        	}
		        }
			}
			
			NotificationManager notificationManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// Removes any notification posted under this id once the restore screen is open.
			notificationManager.cancel(20750);
		}
		
	}
	
	
	/**
	 * callback from the scan fragment
	 * we transition from the scan view to the 
	 * restore action one
	 */
	@Override
	public final void onRestoreScanComplete(MediaRestoreScanState restoreScanStatus, MessagesCounts counts){
		// Results are handed over before the action fragment is made visible, so it never shows an
		// empty state.
		actionFragment.setScanResults(restoreScanStatus, counts);
		scannerFragment.setFragmentVisibility(View.GONE);
		View restoreScanContainer = findViewById(R.id.restore_scan_fragment_container);
		if(restoreScanContainer !=null ){
			restoreScanContainer.setVisibility(View.GONE);
		}
		actionFragment.setFragmentVisibility(View.VISIBLE);
		View restoreActionContainer = findViewById(R.id.restore_action_fragment_container);
		if(restoreActionContainer !=null ){
			restoreActionContainer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * callback from the restore action fragment
	 * flags the restore as done to prevent
	 * the toast from showing in onDestroy
	 */
	@Override
	public final void onRestoreActionDone(){
		// Read only by onDestroy, where a true value suppresses the cancel toast.
		restoreDone=true;
	}
	
	@Override
	protected void onDestroy() {
	
		
		//only show the toast if this activity was launched
		//from the notification and the restore was not done
		if(this.getIntent().getBooleanExtra ("called_from_notification", false) && !restoreDone){
			if(!finishingWithDialog){
				mToastFactory.makeText(
						(this.getString(R.string.restore_cancel_toast_message_mct_running, 
											this.getString(R.string.app_name))), 
										Toast.LENGTH_LONG).show();
			}else{
				mLog.debug("RestoreActivity", "Finishing with dialog, not showing toast");
			}
		}
		super.onDestroy();
		
	}
	
	@Override
	protected boolean isApplicationStateValidForActivity(ApplicationState state) {
		// Widens the base rule, which allows RUNNING only: here every state except CRASHED is
		// accepted.
		return state != ApplicationState.CRASHED;
	}
	
	 @Override
    protected void setInMctActivity() {
	    //dont set or unset in 'mct' activity state in mct
	    //if called from notification
        if(!this.getIntent().getBooleanExtra ("called_from_notification", false)){
        	super.setInMctActivity();
        }
    }
	 
    @Override
    protected void setAllowConnectivityWarnings() {
    	//dont set or unset allong connectivity warning flag in mct
	    //if called from notification

    	if(!this.getIntent().getBooleanExtra ("called_from_notification", false)){
    		super.setAllowConnectivityWarnings();
    	}
    }

}
