/*
 * Runs the startup part of a content transfer: it tracks extraction progress, turns Wi-Fi on and
 * scans for routers, and moves the user to a pairing screen. initialize builds progressHandler,
 * which turns message 1234 into a progress line or, once extraction ends, opens a pairing screen
 * chosen by Wi-Fi checks. startContentTransfer feeds that handler through the progress broadcast
 * that the receiver registered in onResume forwards. connectToWifiForTransfer turns Wi-Fi on or
 * scans, with the helper receivers calling back into scanForRouters and connectToNearbyRouter. In
 * that path the ssid values "server.screen" and "client.screen" pick which pairing screen opens.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPointImpl;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.widget.TransparentProgressDialog;
import com.bridato.syncdrive.android.ui.p2p.utils.BatteryLevelManager;
import com.minonia.mct.sdk.content.extraction.Constants;
import com.minonia.mct.sdk.net.wifi.AccessPoint;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.p2p.containers.ExtractionProgress;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public abstract class MctAbstractStartupActivity extends MctBaseActivity implements Constants {

    /**
     * Built in initialize on the thread that runs it; the progress receiver and the loader thread
     * in startContentTransfer both post message 1234 to it, so it must exist before either runs.
     */
    Handler progressHandler;

    /**
     * Created lazily on the first onResume and reused afterwards; it is registered on every resume
     * and unregistered in onPause.
     */
    private BroadcastReceiver progressReceiver;
    
    @Inject
    DialogFactory dialogFactory;

    @Inject
    PreferencesEndPoint preferencesEndPoint;

    CustomAlertDialog alertDialog;
    
    @Inject
    WifiManager wifiManager;
    
    @Inject
    AutoConnectionHandler mAutoConnectionHandler;
    
    @Inject
    RoutersList mRoutersList;
    
    @Inject
    WifiStatusProvider mWifiStatusProvider;
    
    @Inject
    DebugProperties mDebugProperties;
    
    /**
     * Set only when connectToWifiForTransfer finds Wi-Fi off; onPause and onDestroy pass it to the
     * unregisterReceiver override, which tolerates null.
     */
    WifiStateChangedReceiver wifiStateReceiver;

    /**
     * Assigned by WifiStateChangedReceiver when no scan results exist yet, so this activity can
     * unregister it in onPause and onDestroy.
     */
    WifiScanReceiver wifiScanReceiver;

    /**
     * Non-cancelable spinner created only when auto-connect is enabled; while it is non-null,
     * scanForRouters also goes on with empty scan results, and openPairingScreen and
     * showProgressDialog dismiss it.
     */
    public TransparentProgressDialog progressDialog2;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialize();
    }

    @Override
    protected final void onCreateWithFirstFlag(Bundle savedInstanceState, boolean firstRun) {
        super.onCreateWithFirstFlag(savedInstanceState, firstRun);

        initialize();
    }

    private void initialize() {
        ((SyncDrive) this.getApplicationContext()).restartSync();
        mApiConfigManager.setApplicationState(ApplicationState.RUNNING);
        progressHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                boolean handlerResult;
                switch (msg.what) {
                    // 1234 is the code shared by the progress receiver and by the final empty
                    // message from startContentTransfer; that empty message has no data, so
                    // "progress" reads as null and the completion branch runs.
                    case 1234:
                        final Bundle bundle = msg.getData();
                        final ExtractionProgress progress = (ExtractionProgress) bundle
                                .getSerializable("progress");

                        // A null or complete progress ends extraction: the dialog is dismissed,
                        // then a pairing screen is picked.
                        if ((progress == null) || progress.isComplete()) {
                            dismissProgressDialog();
                            if (getResources().getBoolean(R.bool.mct_check_wifi_network)) {
                                final String ssid = getCurrentSsid();
                                // The connected SSID must be non-empty and either whitelisted or
                                // not blacklisted; an SSID on neither list passes, while one only
                                // on the blacklist leads to the Wi-Fi options screen.
                                if ((ssid != null) && !ssid.equals("")
                                        && (isKnownRouter(ssid) || !isRouterBlocked(ssid))) {
                                    if (getResources().getBoolean(R.bool.mct_qr_code_enabled)) {
                                        startActivityOfClass(QRCodeGenerator.class);
                                    } else {
                                        startActivityOfClass(ContentTransferServerPairingActivity.class);
                                    }
                                } else {
                                    openServerPairingScreen();
                                }
                            } else {
                                openServerPairingScreen();
                            }
                        } else {
                            // An unrecognized key leaves the category as the empty string in the
                            // message.
                            String category = "";
                            if (progress.getKey().equals("contact")) {
                                category = getString(R.string.mct_contacts);
                            }
                            // "contact" is tested in its own if, and its label survives because
                            // none of the later keys can match it.
                            if (progress.getKey().equals("mms")) {
                                category = getString(R.string.mct_mms);
                            } else if (progress.getKey().equals("sms")) {
                                category = getString(R.string.mct_sms);
                            } else if (progress.getKey().equals("call")) {
                                category = getString(R.string.mct_call_logs);
                            } else if (progress.getKey().equals("photos.sync")) {
                                category = getString(R.string.mct_photos);
                            } else if (progress.getKey().equals("videos.sync")) {
                                category = getString(R.string.mct_videos);
                            } else if (progress.getKey().equals("music.sync")) {
                                category = getString(R.string.mct_music);
                            } else if (progress.getKey().equals("document.sync")) {
                                category = getString(R.string.mct_documents);
                            }
                            
                            final long current = progress.getCurrent();
                            final long count = progress.getCount();
                            // For example, key "sms" with current 3 and count 10 formats the
                            // message with the SMS label, 3 and 10.
                            setProgressMessage(getString(R.string.mct_extraction_progress, category,
                                    current, count));
                        }
                        // Only code 1234 is consumed; returning false for any other code lets the
                        // Handler process it normally.
                        handlerResult = true;
                        break;
                    default:
                        handlerResult = false;
                        break;
                }
                return handlerResult;

            }
        });

        enableDataCollection();
        mobileContentTransfer
                .setAggregatedContacts(getResources().getBoolean(R.bool.mct_transfer_option));
        
       
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (progressReceiver == null) {
            // Forwards extraction progress broadcasts to the progress handler.
            progressReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // The broadcast extras are passed through unchanged, so the "progress" entry
                    // that loadContent puts there reaches handleMessage.
                    final Message message = progressHandler.obtainMessage(1234);
                    message.setData(intent.getExtras());
                    progressHandler.sendMessage(message);
                }
            };
        }

        registerReceiver(progressReceiver, new IntentFilter(
                "com.minonia.p2p.ACTION_EXTRACTION_PROGRESS"));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The override below ignores null and logs a failed unregister, so each of these calls is
        // harmless when a receiver was never registered.
        if (progressReceiver != null) {
            unregisterReceiver(progressReceiver);
        }
        if (wifiStateReceiver != null) {
            unregisterReceiver(wifiStateReceiver);	
        }
        if (wifiScanReceiver != null) {
            unregisterReceiver(wifiScanReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These repeat what onPause already did; the override logs the resulting exception rather
        // than letting it crash destruction.
        unregisterReceiver(wifiStateReceiver);
        unregisterReceiver(wifiScanReceiver);
    }

    @Override
    public void unregisterReceiver(final BroadcastReceiver receiver) {
    	// A null receiver is skipped and any unregister exception is logged instead of thrown,
    	// which lets onPause and onDestroy both call this for the same receiver.
    	if(receiver!=null) {
			try {
				super.unregisterReceiver(receiver);
			} catch (Exception e) {
				mLog.e(TAG, "unregisterReceiver", e, new Object[0]);
			}
    	}
    }

    /**
	 * Is to connect to WiFi for content transfer.
	 */
	public final void connectToWifiForTransfer(final String ssid) {
		// With auto-connect on, a spinner blocks the screen until openPairingScreen or
		// showProgressDialog dismisses it.
		if(getResources().getBoolean(R.bool.mct_auto_connect_enabled)) {
			progressDialog2 = new TransparentProgressDialog(this);
			progressDialog2.setCancelable(false);
			progressDialog2.show();
		}
		// When Wi-Fi is off, the state receiver is registered before Wi-Fi is turned on so the
		// enabled broadcast is not missed; it then carries on with the same ssid.
		if (!wifiManager.isWifiEnabled()) {
			mLog.d(TAG, "Wifi is disconnected. So enabling Wifi");
			mLog.d(TAG,
					"Enabling Wifi for MCT transfer since its Turned off");
			wifiStateReceiver = new WifiStateChangedReceiver(this, ssid);
			registerReceiver(wifiStateReceiver,
					new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
			wifiManager.setWifiEnabled(true);
		} else {
			scanForRouters(ssid);
		}
	}

	void scanForRouters(final String ssid) {
		// getScanResults returns the most recent results on hand; this method does not start a new
		// scan.
		final List<ScanResult> scanResults = wifiManager.getScanResults();
		if (scanResults != null && scanResults.size() > 0) {
			connectToNearbyRouter(scanResults, ssid);
		} else if (progressDialog2 != null) {
			showProgressDialog();
			connectToNearbyRouter(scanResults, ssid);
		}
	}
    
    public final void startContentTransfer() {
        // The transfer is prepared and its timeouts set before any content loading starts.
        mobileContentTransfer.prepareTransfer();
        mobileContentTransfer.setTimeouts(0,
                getResources().getInteger(R.integer.mct_transfer_timeout));
        // In deferred mode no progress action is given and no 1234 message is sent, so the handler
        // never moves on to pairing from this call.
        if (getResources().getBoolean(R.bool.mct_deferred_content_loading)) {
            mLog.d(getLogTag().toString(), "Deferred loading content");
            new Thread(new Runnable() {

                @Override
                public void run() {
                    mobileContentTransfer.loadContent(null, null, 0,
                            getString(R.string.mct_loading_content));
                }
            }).start();
        } else {
            // The dialog is posted to the UI thread so this method can be called from any thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog(
                            getString(R.string.mct_extraction_started));
                }
            });
            
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Runs off the UI thread; the action and the "progress" key match the filter
                    // in onResume and the key read in handleMessage.
                    mobileContentTransfer.loadContent(
                            "com.minonia.p2p.ACTION_EXTRACTION_PROGRESS",
                            "progress", 500,
                            getString(R.string.mct_loading_content));

                    // Sent once loadContent returns; it carries no progress, so the handler treats
                    // extraction as complete and navigates.
                    progressHandler.sendEmptyMessage(1234);
                }
            }).start();
            
        }
    }

    public final void launchPairing() {
        final boolean networkValidationInResources = getResources().getBoolean(R.bool.mct_network_validation_enabled);
        // A debug property, when set, overrides the resource default for phone number validation.
        final boolean isNetworkValidationEnabled = mDebugProperties.getBoolean(
                "enable.mct.network.validation", networkValidationInResources);
        mLog.d(getLogTag().toString(),
                "launchClientPairingScreen: isNetworkValidationEnabledInResources=%b, isNetworkValidationEnabled=%b",
                networkValidationInResources, isNetworkValidationEnabled);
        launchPairingFlow(isNetworkValidationEnabled);
    }

    private void launchPairingFlow(final boolean validateMsisdn) {
        final boolean launchQR;

        if (validateMsisdn) {
            // Non-digits are stripped from the line number; when that is empty, the "manual_mdn"
            // preference is used, and an empty preference leaves msisdn null.
            final String tmMsisdn = stripNonDigits(mTelephonyManager.getLine1Number());
            String msisdn = tmMsisdn;

            final String manualMdn = mPreferencesEndPoint.getString("manual_mdn");
            if (TextUtils.isEmpty(tmMsisdn)) {
                msisdn = TextUtils.isEmpty(manualMdn) ? null : manualMdn;
            }

            // A missing or invalid number opens the number-entry screen with request 15630, and
            // the method stops; onActivityResult reruns this flow without validation on RESULT_OK.
            final boolean isValidNetwork = !TextUtils.isEmpty(msisdn) && isValidNetwork(msisdn);
            if (!isValidNetwork) {
                startActivityForResult(createIntentForClass(MctMdnEntryActivity.class),
                        15630);
                return;
            }
        }
        mobileContentTransfer.preparePairing();

        // launchQR is true only when QR is disabled or the API level is below Gingerbread; every
        // QR branch starts its own screen and leaves it false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (getResources().getBoolean(R.bool.mct_qr_code_enabled)) {
                if (getResources().getBoolean(R.bool.mct_check_wifi_network)) {
                    final String ssid = getCurrentSsid();
                    // Same Wi-Fi test as in handleMessage, inverted: empty SSID, or blacklisted
                    // and not whitelisted, goes to the Wi-Fi options screen first.
                    if ((ssid == null) || ssid.equals("") || (!isKnownRouter(ssid) && isRouterBlocked(ssid))) {
                                        /*
                                         * not connected to whitelisted WiFi
                                         * network OR connected to a blacklisted
                                         * one OR WiFi off OR no WiFi available
                                         */
                        mLog.d(getLogTag().toString(),
                                "Can not launch QR scanning, not connected to whitelisted WiFi network OR connected to a blacklisted one OR WiFi off OR no WiFi available");
                        final Intent intent = new Intent(getApplicationContext(),
                                MctWiFiOptionsActivity.class);
                        // The options screen receives the intent to start QR scanning as the
                        // target of its next button.
                        intent.putExtra("mct_wifi_next_button_as_intent",
                                createIntentForClass(MCTQRCodeScanning.class));
                        startActivity(intent);

                        launchQR = false;
                    } else {
                        mLog.d(getLogTag().toString(), "Launching qr scanning");
                        startActivityOfClass(MCTQRCodeScanning.class);
                        launchQR = false;
                    }
                } else {
                    final Intent intent = new Intent(getApplicationContext(),
                            MctWiFiOptionsActivity.class);
                    intent.putExtra("mct_wifi_next_button_as_intent",
                            createIntentForClass(MCTQRCodeScanning.class));
                    startActivity(intent);

                    launchQR = false;
                }
            } else {
                mLog.d(getLogTag().toString(), "QR scanning is disabled");
                launchQR = true;
            }
        } else {
            mLog.d(getLogTag().toString(),
                    "API level is too low, cannot launch QR scanner!");
            launchQR = true;
        }
        if (launchQR) {
            openClientPairingScreen();
        }
    }

    private void openClientPairingScreen() {
        // The options screen gets client pairing as its next target and its scan button enabled.
        final Intent intent = new Intent(getApplicationContext(), MctWiFiOptionsActivity.class);
        intent.putExtra("mct_wifi_next_button_as_intent",
                createIntentForClass(ClientPairingActivity.class));
        intent.putExtra("mct_wifi_scan_button_enable", true);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // Request code 15630 comes from the number-entry launch in launchPairingFlow.
            case 15630:
                if (resultCode == Activity.RESULT_OK) {
                    launchPairingFlow(false);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void openServerPairingScreen() {
        // Unlike the client screen, no next-target intent is passed; the next button is told not
        // to act as close.
        final Intent intent = new Intent(getApplicationContext(), MctWiFiOptionsActivity.class);
        intent.putExtra("mct_wifi_next_button_as_close", false);
        intent.putExtra("mct_wifi_scan_button_enable", true);
        startActivity(intent);
    }

    /**
     * The method is to check if the router name passed exists in routerlist or
     * not Returns true if exists and false if not.
     * 
     * @param ssid
     *            Router name to check in routerlist.
     * @return true if router exist in router list, false otherwise.
     */
    private boolean isKnownRouter(final String ssid) {
        return mRoutersList.isWhitelisted(ssid);
    }

    final boolean isRouterBlocked(final String ssid) {
        return mRoutersList.isBlacklisted(ssid);
    }

    /**
     * The method returns the SSID of connected router. If there is no network
     * return empty string.
     * 
     * @return Routername of connected router
     */
    private String getCurrentSsid() {
        // Returns "" when Wi-Fi is not connected or no info is available; callers treat "" as not
        // connected.
        String currentSsid = "";
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (mWifiStatusProvider.isWifiConnected() && wifiInfo != null) {
            currentSsid = wifiInfo.getSSID();
        }
        return currentSsid;
    }

    /**
     * The method is to enable the wifi.
     * 
     * @return true if the enableWifi api is executed.
     */
    protected final boolean enableWifi() {

        return wifiManager.setWifiEnabled(true);

    }

    /**
     * Connects to the first configured router found in the scan results, or
     * opens the matching pairing screen if there is none.
     */
    protected final void connectToNearbyRouter(final List<ScanResult> scanResults,
            final String ssid) {
        // When no whitelisted router is in range, the ssid value picks the pairing screen
        // directly; any value other than the two screen names does nothing.
        final ScanResult myNetwork = findKnownRouter(scanResults);
        if (myNetwork != null) {
            connectToRouter(ssid, myNetwork);

        } else {
            if (ssid.equals("server.screen")) {
                openServerPairingScreen();
            } else if (ssid.equals("client.screen")) {
                openClientPairingScreen();
            }
        }
    }

    private void connectToRouter(final String ssid, final ScanResult myNetwork) {
        // Already on a whitelisted network: the pairing screen opens flagged as already connected
        // and no new connection is attempted.
        if (!isConnectedToRouter()) {
            final boolean isWiFiWhitelistEnabled = getResources().getBoolean(R.bool.mct_wifi_whitelist_enabled);

            final AccessPoint theAP = new AccessPoint(getApplicationContext(), mLog, preferencesEndPoint.getPreferences(),
                            isWiFiWhitelistEnabled, myNetwork);

            // The access point is added to the handler before connect is called for it.
            mAutoConnectionHandler.addAccessPoint(theAP);

            final NetworkStateChangeReceiver networkChangeReceiver = new NetworkStateChangeReceiver(this,
                    myNetwork);
            // Registered on the application context; the receiver unregisters itself once Wi-Fi
            // reports connected.
            getApplicationContext().registerReceiver(networkChangeReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mAutoConnectionHandler.connect(theAP);
            // The pairing screen opens right away without waiting for the connection, flagged as
            // not yet connected.
            openPairingScreen(ssid, false);
		} else {
			openPairingScreen(ssid, true);
		}
	}

	private void openPairingScreen(final String ssid, boolean isWiFiAlreadyConnected) {
		if(progressDialog2!= null) {
			dialogFactory.dismissDialog(MctAbstractStartupActivity.this, progressDialog2);
		}
		
		// The pairing screens open only with auto-connect enabled; otherwise this only dismisses
		// the spinner.
		if(getResources().getBoolean(R.bool.mct_auto_connect_enabled)) {
		if (ssid.equals("server.screen")) {
			final Intent intent = new Intent(MctAbstractStartupActivity.this,
					ContentTransferServerPairingActivity.class);
			intent.putExtra("is.wifi.already.connected", isWiFiAlreadyConnected);
			startActivity(intent);
		} else if (ssid.equals("client.screen")) {
			final Intent intent = new Intent(MctAbstractStartupActivity.this,
							ClientPairingActivity.class);
			intent.putExtra("is.wifi.already.connected", isWiFiAlreadyConnected);
			startActivity(intent);
		}
		}
    }

    /**
     * Returns the first scanned network that is in the router list, or null
     * if there is none.
     */
    private ScanResult findKnownRouter(final List<ScanResult> configs) {

        mLog.d(TAG, "Scanning for nearby Wifi Configs");
        // Results are checked in list order and the first whitelisted SSID wins; null or empty
        // input returns null.
        if (configs != null && configs.size() > 0) {
			for (final ScanResult scanResult : configs) {
				final String ScannedSSID = scanResult.SSID;
				mLog.d(TAG, "Scanned WIFI SSID is --> %s", ScannedSSID);
				if (mRoutersList.isWhitelisted(ScannedSSID)) {
					return scanResult;
				}
			}
        }
        return null;
    }

    protected final void showBatteryLevelWarning() {
        // The same minimum battery level sets the check threshold and fills the warning message,
        // along with the app name.
        final BatteryLevelManager manager = new BatteryLevelManager(getApplicationContext(),
                getResources().getInteger(R.integer.mct_min_battery_level));
        manager.checkBatteryLevel(
                getString(R.string.mct_low_battery_title),
                getString(R.string.mct_low_battery_message,
                        getResources().getInteger(R.integer.mct_min_battery_level),
						getString(R.string.app_name)));
    }

    protected final boolean isFirstRun() {
        // Reads and then sets the flag, so only the first call returns true; later calls,
        // including later ones in the same run, return false.
        final PreferencesEndPointImpl preferencesEndPoint = new PreferencesEndPointImpl(
                getApplicationContext(), getApplication().getApplicationInfo().name);
        final boolean isFirst = !preferencesEndPoint.getBoolean("not_first_run");
        preferencesEndPoint.putBoolean("not_first_run", true);
        return isFirst;
    }

    boolean isConnectedToRouter() {
        // The SSID is upper-cased with Locale.US before the whitelist lookup, while getCurrentSsid
        // passes it unchanged; a null connection info or SSID counts as not connected.
        final String pwCurrentSsid = (wifiManager.getConnectionInfo() == null
                || wifiManager.getConnectionInfo().getSSID() == null) ? null : wifiManager
                .getConnectionInfo().getSSID().toUpperCase(Locale.US);
        return pwCurrentSsid != null && mRoutersList.isWhitelisted(pwCurrentSsid);
    }
    
	public final void showProgressDialog() {
		// Dismisses the spinner if it was ever created; nothing is shown.
		if (progressDialog2 != null) {
			dialogFactory.dismissDialog(MctAbstractStartupActivity.this, progressDialog2);
		}
	}
	
	public final void autoConnectToRouter(String ssid) {
		try {
			// Wi-Fi is turned on first when off; no wait follows before the current SSID is read.
			if (!wifiManager.isWifiEnabled()) {
				enableWifi();
			}

			// Acts only when the current SSID is blacklisted, then connects to the first
			// whitelisted router in the cached results; every exception is printed and dropped.
			if (isRouterBlocked(getCurrentSsid())) {
				final List<ScanResult> scanResults = wifiManager.getScanResults();
				if (scanResults != null && scanResults.size() > 0) {
					final ScanResult myNetwork = findKnownRouter(scanResults);
					if (myNetwork != null) {
						connectToRouter(ssid, myNetwork);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
