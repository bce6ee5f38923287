/*
 * Hosts the Wi-Fi setup flow in one fragment container, and replaceFragment switches it between a
 * network-selection fragment and a network-setup fragment. A bundle naming a known router's SSID
 * takes another path: the screen stays, a known router is picked from the latest scan, and the
 * auto-connection handler is asked to join it. The launching intent's extras set whether Next
 * closes the screen, whether the scan button is enabled and which intent Next starts, and
 * onNextSelected applies them in that order.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.mct.sdk.net.wifi.AccessPoint;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentsReplaceableInterface;
import com.minonia.mct.ui.fragments.SelectWiFiNetworkFragment;
import com.minonia.mct.ui.fragments.SelectWiFiNetworkFragment.SelectWiFiNetworkFragmentInterface;
import com.minonia.mct.ui.fragments.SetupWiFiNetworkFragment;
import com.minonia.util.Log;

import java.util.List;

import javax.inject.Inject;

public class MctWiFiOptionsActivity extends MctBaseActivity implements
        FragmentsReplaceableInterface, SelectWiFiNetworkFragmentInterface {

    @Inject
    protected Log mLog;

    @Inject
    protected AutoConnectionHandler mAutoConnectionHandler;

    @Inject
    protected RoutersList mRoutersList;

    /**
     * Two injected endpoints of the same type: getWifiPreferences reads from mPreferencesEndPoint,
     * while the AccessPoint built in replaceFragment takes its preferences from
     * preferencesEndPoint.
     */
    @Inject
    protected PreferencesEndPoint mPreferencesEndPoint;

    @Inject
    PreferencesEndPoint preferencesEndPoint;

    /**
     * The fragment last placed in the container. onKeyDown tests it to choose between returning to
     * selection and closing, and replaceFragment detaches it when a new one goes in.
     */
    protected Fragment currentFragment;

    @Inject
    WifiManager wifiManager;

    /**
     * Defaults for the launching intent's extras; with closeOnNext true and no nextIntent, Next
     * simply finishes the screen.
     */
    private boolean closeOnNext = true;

    private boolean scanButtonEnabled = false;

    private Intent nextIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (getExited()){
            return;
        }
        
        setContentView(R.layout.mct_wifi_options);
        setActionBarTitleRes(R.string.mct_wifi_options_title);
        
        // The three flags are read before replaceFragment runs, because replaceFragment replaces
        // the intent's extras with its bundle, and a null bundle leaves none.
        closeOnNext = getIntent().getBooleanExtra("mct_wifi_next_button_as_close", closeOnNext);
        
        scanButtonEnabled = getIntent().getBooleanExtra("mct_wifi_scan_button_enable", scanButtonEnabled);
        
        nextIntent = getIntent().getParcelableExtra("mct_wifi_next_button_as_intent");

        // After recreation the fragment is found again by the tag replaceFragment stored under
        // FRAGMENT_ID, instead of a new one being added.
        if (findViewById(R.id.mct_wifi_fragment_container) != null) {
            if (savedInstanceState == null) {
                replaceFragment(null);
            } else {
                currentFragment = getSupportFragmentManager().findFragmentByTag(
                        getIntent().getStringExtra("FRAGMENT_ID"));
            }
        }
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_Wifi_Options";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        // Back on any screen other than selection returns to selection and consumes the key. On
        // selection it finishes the activity and still passes the key to the superclass. Example:
        // setup, back, selection, back, closed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean exit = true;
            if (!(currentFragment instanceof SelectWiFiNetworkFragment)) {
                replaceFragment(null);
                exit = false;
            }
            if (!exit) {
                return result;
            }
            finish();
        }
        result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public final void replaceFragment(Bundle bundle) {
        getIntent().replaceExtras(bundle);

        // Auto-connect path, taken only when the bundle's AP_SSID is in the known-routers list and
        // mct_auto_connect_known_router is true; the screen and currentFragment stay unchanged.
        if (bundle != null && bundle.containsKey("AP_SSID")
                && mRoutersList.contains(bundle.get("AP_SSID").toString())
                && getResources().getBoolean(R.bool.mct_auto_connect_known_router)) {
            try {
                List<ScanResult> scanResults = wifiManager.getScanResults();
                ScanResult scanResult = null;

                if (scanResults != null && scanResults.size() > 0) {
                    // the last scanned network that is a known router wins
                    for (ScanResult scan : scanResults) {
                        String sSID = scan.SSID;
                        mLog.debug(TAG, "Scanned WIFI SSID is --> %s", sSID);
                        // Any known router counts, not only the one named by AP_SSID: with AP_SSID
                        // A and scan results A then B, both known, B is connected.
                        if (mRoutersList.contains(sSID)) {
                            scanResult = scan;
                        }
                    }
                }

                // With no known router in the scan, nothing is connected; exceptions from scanning
                // or connecting are printed and swallowed.
                if (scanResult != null) {
                    boolean defaultValue = getResources().getBoolean(R.bool.mct_enable_wifi_conn_error_text);
                    AccessPoint accessPoint = new AccessPoint(getApplicationContext(), mLog,
                            preferencesEndPoint.getSharedPreferences(), defaultValue, scanResult);
                    mAutoConnectionHandler.setAccessPoint(accessPoint);
                    mAutoConnectionHandler.connect(accessPoint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            Fragment newFragment;
            // A null bundle or one carrying AP_WIFI_CONFIGURATION opens selection with the
            // activity's flags and two resource flags added. Any other bundle, including one with
            // an unknown AP_SSID, opens setup with the bundle as given.
            if (bundle == null || bundle.containsKey("AP_WIFI_CONFIGURATION")) {
                newFragment = new SelectWiFiNetworkFragment();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putBoolean("mct_wifi_next_button_as_close", closeOnNext);
                bundle.putBoolean("mct_wifi_scan_button_enable", scanButtonEnabled);
                bundle.putParcelable("mct_wifi_next_button_as_intent", nextIntent);
                bundle.putBoolean("mct_auto_manage_data",
                        getResources().getBoolean(R.bool.mct_auto_manage_data));
                bundle.putBoolean("mct_enable_wifi_conn_error_text", getResources()
                        .getBoolean(R.bool.mct_enable_wifi_conn_error_text));
                // The tag is kept on the intent so the transaction below and onCreate after
                // recreation use the same name.
                getIntent().putExtra("FRAGMENT_ID", "mct_wifi_select");
            } else {
                newFragment = new SetupWiFiNetworkFragment();
                getIntent().putExtra("FRAGMENT_ID", "mct_wifi_setup");
            }
            newFragment.setArguments(bundle);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.mct_fragment_enter, R.anim.mct_fragment_exit);
            ft.replace(R.id.mct_wifi_fragment_container, newFragment,
                    getIntent().getStringExtra("FRAGMENT_ID"));
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commit();

            // The previous fragment is detached in a separate transaction after the replace is
            // committed; on the first call currentFragment is null and this is skipped.
            if (currentFragment != null) {

                FragmentTransaction fadeOut = getSupportFragmentManager().beginTransaction();

                fadeOut.detach(currentFragment);
                fadeOut.commit();
            }
            currentFragment = newFragment;
        }
    }

    @Override
    public final Log getLog() {
        return mLog;
    }

    @Override
    public final AutoConnectionHandler getAutoConnectionHandler() {
        return mAutoConnectionHandler;
    }

    @Override
    public final SharedPreferences getWifiPreferences() {
        return mPreferencesEndPoint.getSharedPreferences();
    }

    @Override
    public final RoutersList getRoutersList() {
        return mRoutersList;
    }

    @Override
    public final void onNextSelected() {
        // Next tries, in order, the supplied intent, closing, the QR-code generator when
        // mct_qr_code_pairing is true, then server pairing. Since closeOnNext defaults to true,
        // the last two are reached only when the launching intent sets it false and supplies no
        // intent. The scan flag is not forwarded to the QR-code generator.
        if (nextIntent != null) {
            if (scanButtonEnabled) {
                nextIntent.putExtra("mct_wifi_scan_button_enable", true);
            }
            startActivity(nextIntent);
        } else if (closeOnNext) {
            finish();
        } else if (getResources().getBoolean(R.bool.mct_qr_code_pairing)) {
            startActivity(new Intent(this, QRCodeGenerator.class));
        } else {
            Intent intent = new Intent(this, ContentTransferServerPairingActivity.class);
            if (scanButtonEnabled) {
                intent.putExtra("mct_wifi_scan_button_enable", true);
            }
            startActivity(intent);
        }
    }

}
