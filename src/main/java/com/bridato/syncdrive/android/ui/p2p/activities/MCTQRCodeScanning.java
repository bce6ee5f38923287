/*
 * Scans a pairing QR code from another device and uses it to connect this device to that device's
 * content transfer server. The scanner callback parses the code into scannedCode and calls
 * handleQrData. If the code's token names a different Wi-Fi network, that method joins it through
 * the inherited auto-connection handler; the broadcast receiver then follows the join through
 * handleEvent and calls handleQrData again once connected. If the network already matches, it
 * passes the host, port and name to mobileContentTransfer and downloads on a background thread. A
 * countdown timer and two result screens (request codes 202 and 203) restart scanning or report
 * Wi-Fi trouble.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningResultActivity;
import com.minonia.mct.sdk.controls.QRSurfaceView;
import com.minonia.mct.sdk.net.wifi.AccessPoint;
import com.minonia.p2p.utilities.QRCode;
import com.minonia.p2p.utilities.QRCode$Os;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class MCTQRCodeScanning extends MctAbstractStartupActivity implements View.OnClickListener, ConnectivityState.Listener
{
    /**
     * Tag for the debug logs in this class; timer and download-failure messages use getLogTag()
     * instead.
     */
    static final String TAG = MCTQRCodeScanning.class.getSimpleName();

    /**
     * Checked in onStart to decide whether the Wi-Fi warning appears as soon as the screen starts.
     */
    @Inject
    WifiStatusProvider mWifiStatusProvider;
    /**
     * This activity listens to it only between onStart and onStop.
     */
    @Inject
    ConnectivityState mConnectivityState;
    @Inject
    DialogFactory mDialogFactory;

    @Inject
    MobileContentTransferUtils mobileContentTransferUtils;

    /**
     * Gives each AccessPoint its preferences and holds the "wifi_conn_error_ssid" entry that
     * connectWithRetries writes or removes.
     */
    @Inject
    PreferencesEndPoint mPreferencesEndPoint;

    /**
     * Set once by initSurfaceView; preview stops while a code is handled and restarts when the
     * error screen returns.
     */
    QRSurfaceView surfaceView;
    /**
     * True from launching the Wi-Fi warning until its result (request 203) comes back, so warnings
     * never stack; read and written only through the synchronized accessors.
     */
    private boolean dialogShowing = false;
    /**
     * Pending scan timeout; cancelTimer cancels it but leaves the reference until
     * startCountdownTimer replaces it.
     */
    Timer countdownTimer = null;
    private TextView infoTextView = null;
    /**
     * Layout text of the info label before the info icon is appended.
     */
    private CharSequence originalText = null;
    /**
     * True between onStart and onStop; isActive reports it to ConnectivityState.
     */
    private boolean isStarted;
    /**
     * Set just before switching to the code's network, so that the connectivity loss this causes
     * is swallowed once by onConnectivityLost instead of raising the Wi-Fi warning.
     */
    boolean ignoreConnectivityChange = false;
    /**
     * Last code that parsed; kept so handleQrData can run again with it after the Wi-Fi join
     * finishes.
     */
    private QRCode scannedCode = null;

    /**
     * Built in the constructor because the fields are final; onResume registers and onPause
     * unregisters this one receiver instance as a pair.
     */
    private final IntentFilter wifiIntentFilter;
    private final BroadcastReceiver wifiReceiver;
    /**
     * Latest connected flag from NETWORK_STATE_CHANGED; while it is true, supplicant events are
     * skipped.
     */
    private final AtomicBoolean wifiConnected = new AtomicBoolean(false);

    /**
     * Stays IDLE unless a join to the code's network is in progress; handleEvent moves it and
     * resets it.
     */
    ConnectionState connectionState = ConnectionState.IDLE;

    /**
     * Steps of the join flow; DISCONNECTED is reset to IDLE as soon as handleEvent sees it, and
     * CONNECTED alone does not resume the transfer.
     */
    enum ConnectionState
    {
        IDLE, CONNECTING, AUTHENTICATING, CONNECTED, DISCONNECTED
    }

    public MCTQRCodeScanning()
    {
        wifiIntentFilter = new IntentFilter();
        wifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

        // Receivers registered without a handler run on the main thread, so handleEvent may touch
        // dialogs directly.
        wifiReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                handleEvent(context, intent);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mct_qr_code_scanning);
        setActionBarTitleRes(R.string.mct_qr_code_scanning_title);
        initSurfaceView();
        findViewById(R.id.pair_manually_button).setOnClickListener(this);
        findViewById(R.id.wifi_options_button).setOnClickListener(this);
        TextView clickableTextView =
                (TextView) findViewById(R.id.wifi_options_link);
        // The timer is cancelled before leaving so the scan timeout cannot show the error screen
        // over the options screen.
        clickableTextView.setMovementMethod(new SingleLinkClickMovementMethod()
        {

            @Override
            protected void onLinkClick()
            {
                cancelTimer();
                startActivityOfClass(MctWiFiOptionsActivity.class);
            }
        });

        infoTextView = (TextView) findViewById(R.id.qr_info_text);

        // The text is read before the span is built so the icon index is based on the plain text.
        originalText = infoTextView.getText();
        // Appends a space and a placeholder "i" that the icon replaces; for an original text of 20
        // characters the string becomes 22 long.
        SpannableString spannable = new SpannableString(originalText + " i");

        Drawable image = getResources().getDrawable(R.drawable.info_icon);
        image.setBounds(0, 0, infoTextView.getLineHeight(), infoTextView.getLineHeight());

        // The span covers only the placeholder: with 20 characters it runs from index 21 to 22,
        // and the icon is scaled to one line height by the bounds set above.
        spannable.setSpan(new ImageSpan(image), originalText.length() + 1, originalText.length() + 2, 0);
        infoTextView.setText(spannable);
        infoTextView.setMovementMethod(new SingleLinkClickMovementMethod()
        {

            @Override
            protected void onLinkClick()
            {
                String title = getString(R.string.qr_info_title);
                String body = getString(R.string.qr_info_body);
                showWarningActivity2(title, body);
            }
        });

        // Wi-Fi is turned on here because a scanned code may require joining a network.
        if (!wifiManager.isWifiEnabled())
        {
            enableWifi();
        }

    }

    @Override
    public void onClick(View v)
    {
        // Both buttons cancel the scan timeout first, so it cannot fire over the next screen.
        if (v.getId() == R.id.pair_manually_button)
        {
            cancelTimer();

            // A boolean resource chooses between finding the sender by network discovery and
            // typing its IP address and port.
            if (getResources().getBoolean(R.bool.pairing_by_network_discovery))
            {
                mLog.debug(TAG, "Pairing by network discovery");
                startActivityOfClass(ClientPairingActivity.class);
            }
            else
            {
                mLog.debug(TAG, "Pairing by manual entry");
                startActivityOfClass(ClientIpAndPortEntryActivity.class);
            }
        }
        else if (v.getId() == R.id.wifi_options_button)
        {
            cancelTimer();

            startActivityOfClass(MctWiFiOptionsActivity.class);
        }
    }

    /**
     * The null check makes this idempotent: onCreate and onResume both call it, and the callback
     * is attached only once.
     */
    private void initSurfaceView()
    {
        if (surfaceView == null)
        {
            surfaceView = (QRSurfaceView) findViewById(R.id.qr_surface_view);

            surfaceView.setCallback(new QRSurfaceView.Callback()
            {

                @Override
                public void onCodeScanned(String data)
                {
                    onQrCodeScanned(data);

                }
            });
        }
    }

    /**
     * Each resume starts a full new timeout, and the receiver is registered for the time the
     * screen is in the foreground.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        registerReceiver(wifiReceiver, wifiIntentFilter);
        setDataCollectionValue("qr");

        initSurfaceView();
        startCountdownTimer();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Mirrors onResume: the receiver and the timer must not outlive the foreground period.
        unregisterReceiver(wifiReceiver);
        cancelTimer();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        isStarted = true;
        mConnectivityState.addListener(this);

        // With no Wi-Fi connection on start, the warning screen is shown straight away.
        if (!mWifiStatusProvider.isWifiConnected())
        {
            showWifiWarning();
        }
    }

    @Override
    protected void onStop()
    {
        // isStarted is cleared before the listener is removed, so isActive reports false from here
        // on.
        isStarted = false;
        mConnectivityState.removeListener(this);
        super.onStop();
    }

    /**
     * Called by the scanner callback with the raw text of each code it reads.
     */
    void onQrCodeScanned(String data)
    {
        try
        {
            // A string QRCode cannot parse leaves scannedCode as it was, and is not handled
            // further; scanning goes on.
            this.scannedCode = new QRCode(data);
        }
        catch (Exception e)
        {
            mLog.debug(TAG, "onQrCodeScanned(), unreadable code: %s", e);
            return;
        }

        // Reached only when the text parsed, so handleQrData always finds a non-null scannedCode.
        handleQrData();
    }

    /**
     * Decides between joining the code's network and connecting to the sender; UI work is posted
     * with runOnUiThread so this runs from any thread, including the receiver's second call.
     */
    private void handleQrData()
    {

        // Open connection...
        boolean currentNetworkNameMatches = false;
        // Any exception in this method is logged and dropped, and no error screen is shown for it.
        try
        {
            // Need Wi-Fi name from code
            final QRCode qrCode = scannedCode;

            // Check whether we are connected to this network already...
            if (qrCode.getToken().length() > 0)
            {
                currentNetworkNameMatches =
                        (qrCode.getToken().compareToIgnoreCase(readCurrentSsid()) == 0);
            }
            else
            {
                currentNetworkNameMatches = true;
            }

            // Lookup network name
            final String networkNameFromQrCode = qrCode.getToken();
            // Only saved network configurations are searched; a null list leaves accessPoint null,
            // and a mismatched network then leads to the error dialog.
            final WifiManager tempManager =
                    (WifiManager) getSystemService(WIFI_SERVICE);
            AccessPoint accessPoint = null;

            final List<WifiConfiguration> netList =
                    tempManager.getConfiguredNetworks();

            if (netList != null)
            {
                final boolean authEnterpriseEnabled = getResources()
                        .getBoolean(R.bool.enterprise_auth_enabled);

                // Takes the first saved network whose SSID equals the token, ignoring case.
                for (final WifiConfiguration wifiConf : netList)
                {
                    final AccessPoint ap = new AccessPoint(
                            getApplicationContext(), mLog, mPreferencesEndPoint.getPreferences(),
                            authEnterpriseEnabled, wifiConf);

                    if (ap.getSsid().equalsIgnoreCase(networkNameFromQrCode))
                    {
                        accessPoint = ap;
                        break;
                    }
                }
            }

            // Final copy so the Runnable below can use it.
            final AccessPoint matchedPoint = accessPoint;
            if (!currentNetworkNameMatches)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        cancelTimer();
                        surfaceView.stopPreview();

                        // Leaving the current network raises one connectivity-lost event, and this
                        // flag swallows it.
                        ignoreConnectivityChange = true;

                        // Connect to wifi
                        if (matchedPoint != null)
                        {
                            showProgressDialogRes(R.string.connecting_to_wifi_progress);
                            // CONNECTING arms handleEvent to follow supplicant states and to call
                            // handleQrData again once the network reports connected.
                            connectionState = ConnectionState.CONNECTING;

                            mAutoConnectionHandler.setAccessPoint(matchedPoint);
                            // Networks named in mRoutersList first go through
                            // connectAndCheckRoaming; connect is called in both cases.
                            if (mRoutersList.contains(matchedPoint.getSsid()))
                            {
                                connectAndCheckRoaming(mAutoConnectionHandler, false, true);
                            }

                            mAutoConnectionHandler.connect(matchedPoint);
                        }
                        else
                        {
                            // Show network error dialog
                            showConnectionErrorDialog(qrCode.getToken());
                        }
                    }
                });
            }

            // Never true together with the branch above; after a successful join, the second call
            // of this method lands here.
            if (currentNetworkNameMatches)
            {
                // The server is set on the calling thread before the progress dialog is posted.
                mobileContentTransfer.setServer(scannedCode.getHost(),
                        scannedCode.getPort());

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        cancelTimer();
                        surfaceView.stopPreview();
                        showProgressDialogRes(R.string.connecting_to_sender_progress);
                    }
                });

                if ((scannedCode.getName() != null)
                        && (scannedCode.getName().length() > 0))
                {
                    mobileContentTransfer.setServerName(scannedCode.getName());
                    // the source puts the encryption key it set in the code's name field
                    mobileContentTransfer.setEncryptionKey(scannedCode.getName());
                }

                // With deferred_load on, every sender uses the waiting download; with it off, only
                // iOS senders do and the others get an immediate connection with up to three
                // tries.
                final boolean deferredLoad = getResources().getBoolean(
                        R.bool.deferred_load);
                mLog.debug(TAG, "Deferred load is %s", deferredLoad ? "On"
                        : "Off");
                if (deferredLoad)
                {
                    startContentDownload();
                }
                else
                {
                    if (scannedCode.getOs() == QRCode$Os.ios)
                    {
                        // Deferred transfer for apple devices
                        startContentDownload();
                    }
                    else
                    {
                        // Immediate device-to-device transfer
                        final Thread thread = new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                connectWithRetries();
                            }
                        });
                        thread.start();
                    }
                }
            }
        }
        catch (final Exception e)
        {
            mLog.debug(TAG, "Error, handleQRData(%s)", e);
            e.printStackTrace();
        }
    }

    /**
     * Runs on its own thread because waitForContentReady loops and sleeps until it connects or the
     * transfer is cancelled.
     */
    private void startContentDownload()
    {
        final Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (waitForContentReady())
                {
                    // Progress message
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setProgressMessageRes(R.string.downloading_content_progress);
                        }
                    });

                    // Transfer content
                    mobileContentTransfer.transferContent(1024 * 512, 1.4, 5);

                    // Open content activity
                    runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            dismissProgressDialog();
                            startActivity(new Intent(getApplicationContext(),
                                    ClientContentTransferActivity.class));
                        }
                    });
                }
                else
                {
                    // Show unable to download
                    mLog.error(getLogTag().toString(),
                            "Content cannot be downloaded");
                    runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            dismissProgressDialog();
                            showErrorScreen();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Runs off the UI thread. Makes at most three connect attempts, each with a 40 000 ms timeout,
     * and stops at the first success.
     */
    final void connectWithRetries()
    {
        final int maxRetries = 3;
        final int timeOutMs = 40 * 1000;

        boolean connected = false;
        for (int i = 0; (!connected) && (i < maxRetries); ++i)
        {
            connected = mobileContentTransfer.connect(timeOutMs, 0, false);
        }

        if (connected)
        {
            // A successful connection clears any SSID recorded by an earlier failure.
            mPreferencesEndPoint.remove("wifi_conn_error_ssid");

            // Set progress title
            runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    setProgressMessageRes(R.string.downloading_content_progress);
                }
            });

            // Download content
            mobileContentTransfer.transferContent(1024 * 512, 1.4, 5);

            // Open content activity
            runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    dismissProgressDialog();
                    startActivityOfClass(ClientContentTransferActivity.class);
                }
            });
        }
        else
        {
            // On failure the current SSID is recorded; an empty SSID leaves any earlier entry in
            // place.
            final String ssid = readCurrentSsid();

            if (!TextUtils.isEmpty(ssid))
            {
                mPreferencesEndPoint.putString(
                        "wifi_conn_error_ssid", ssid);
            }

            runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    dismissProgressDialog();
                    showErrorScreen();
                }
            });
        }
    }

    /**
     * Wrapping double quotes in the reported SSID are stripped, so "\"Home\"" becomes "Home"; with
     * no connection info it returns "".
     */
    private String readCurrentSsid()
    {
        final WifiManager wifiManager =
                (WifiManager) getSystemService(WIFI_SERVICE);

        final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        return connectionInfo != null ? connectionInfo.getSSID().replace("\"",
                "") : "";
    }

    @Override
    protected final Object getLogTag()
    {
        return "MCT_QRCodeTarget";
    }

    /**
     * The timeout comes from a resource in seconds; zero or negative turns it off, and 60
     * schedules the task after 60 000 ms.
     */
    private void startCountdownTimer()
    {
        final Resources resources = getResources();
        final int delay = resources.getInteger(R.integer.qr_scan_timeout_seconds);

        if (delay > 0)
        {
            mLog.debug(getLogTag().toString(),
                    "Starting qr scan countdown timer with delay %d", delay);

            // Stop current timer
            cancelTimer();

            // Countdown timer for android MCT ui
            final String timerTag = "Timer_" + getLogTag().toString();
            countdownTimer = new Timer(timerTag);
            countdownTimer.schedule(new TimerTask()
            {

                @Override
                public void run()
                {
                    // TimerTask runs on the Timer's own thread, so the error screen is posted to
                    // the UI thread.
                    runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            mLog.debug(getLogTag().toString(),
                                    "qr scan timed out");
                            // Cancels the timer from inside its own task, ending its thread before
                            // the error screen opens.
                            cancelTimer();
                            showErrorScreen();
                        }
                    });
                }
            }, TimeUnit.SECONDS.toMillis(delay));
        }
    }

    /**
     * Opens the result screen with request code 202; onActivityResult then restarts the timer and
     * the preview. The button is passed as a string resource id, not as text.
     */
    final void showErrorScreen()
    {
        final Intent intent = new Intent(getApplicationContext(),
                WarningResultActivity.class);

        final String title = getString(R.string.qr_scan_error_title);
        final String msg = getString(R.string.qr_scan_error_body);
        final int btnText = R.string.qr_scan_error_button;

        intent.putExtra("TITLE_FULL", title);
        intent.putExtra("BODY_FULL", msg);
        intent.putExtra("BUTTON", btnText);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityForResult(intent, 202);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only OK and CANCELED are acted on; other result codes for 202 and 203 do nothing.
        switch (requestCode)
        {
            case 202:
                switch (resultCode)
                {
                    case Activity.RESULT_OK:
                    case Activity.RESULT_CANCELED:
                        // Return from the scan error screen: scanning resumes with a new full
                        // timeout.
                        startCountdownTimer();
                        surfaceView.restartPreview();
                        break;
                }
                break;
            case 203:
                switch (resultCode)
                {
                    case Activity.RESULT_OK:
                    case Activity.RESULT_CANCELED:
                        // Clear dialog
                        setDialogShowing(false);

                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Timer.cancel may be called more than once, so every exit path calls this without checking
     * state.
     */
    final void cancelTimer()
    {
        if (countdownTimer != null)
        {
            countdownTimer.cancel();
        }
    }

    /**
     * Blocking; call only from a worker thread. prepare runs once, then each failed 40 000 ms
     * connect shows a waiting message and sleeps 10 seconds before the next try.
     */
    final boolean waitForContentReady()
    {
        mobileContentTransfer.prepare();

        // Retry the connection until it succeeds or the transfer is stopped
        boolean connected = false;
        // The loop ends only on a connection or when the transfer reports it was cancelled;
        // returns true only for a connection.
        while (!connected && !mobileContentTransfer.isCancelled())
        {
            // Keep retrying
            connected = mobileContentTransfer.connect(40000, 0, false);

            // Show progress
            if (!connected)
            {
                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        setProgressMessage(getString(R.string.waiting_for_content_progress));
                    }
                });

                try
                {
                    Thread.sleep(10000);
                }
                catch (final InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return connected;
    }

    /**
     * Lets ConnectivityState see whether the screen is between onStart and onStop.
     */
    @Override
    public final boolean isActive()
    {
        return isStarted;
    }

    @Override
    public final void onConnectivityLost()
    {
        // The first loss after a network switch clears the flag and is ignored; later losses show
        // the warning.
        if (ignoreConnectivityChange)
        {
            ignoreConnectivityChange = false;
        }
        else
        {
            showWifiWarning();
        }
    }

    /**
     * Only lost connectivity matters to this screen.
     */
    @Override
    public final void onConnectivityChanged(final int state)
    {
        // ignore callback
    }

    /**
     * Reads and writes go through synchronized methods on this activity, the same lock
     * showWifiWarning holds.
     */
    private synchronized boolean isDialogShowing()
    {
        return dialogShowing;
    }

    private synchronized void setDialogShowing(final boolean showing)
    {
        this.dialogShowing = showing;
    }

    /**
     * Check and set happen under one lock, so only one warning (request 203) is launched until its
     * result clears the flag.
     */
    private synchronized void showWifiWarning()
    {
        if (!isDialogShowing())
        {
            setDialogShowing(true);

            final String title = getString(R.string.wifi_warning_title);
            final String msg = getString(R.string.wifi_warning_body);

            Intent newIntent = new Intent(getApplicationContext(),
                    WarningResultActivity.class);
            newIntent.putExtra("TITLE_FULL", title);
            newIntent.putExtra("BODY_FULL", msg);
            startActivityForResult(newIntent, 203);
        }
    }

    /*
     * Tracks the Wi-Fi connection state while joining the network read from the QR code.
     */
    protected final void handleEvent(final Context context, final Intent intent)
    {
        // Network-state events resume the join, and supplicant events detect a failed join.
        final String action = intent.getAction();
        mLog.debug(TAG, "handleEvent(%s, %s), action: %s", context, intent, action);
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
        {
            final NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            wifiConnected.set(info.isConnected());
            mLog.debug(TAG, "handleEvent(), info.isConnected(): %b", info.isConnected());
            // Any non-IDLE state means a join is in progress; the state is reset and handleQrData
            // runs again with the stored code, comparing its token with the new SSID.
            if (info.isConnected() && connectionState != ConnectionState.IDLE)
            {
                // change from Connecting to Connected
                connectionState = ConnectionState.IDLE;
                dismissProgressDialog();
                handleQrData();
            }
        }
        else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)
                && !wifiConnected.get())
        {
            final SupplicantState sstate = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            // Maps the raw supplicant state to the coarser detailed state that the transitions
            // below test.
            final NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(sstate);
            // go through state flow from "connecting" to "authenticating" to "connected"
            if (connectionState == ConnectionState.CONNECTING && detailedState == NetworkInfo.DetailedState.AUTHENTICATING)
            {
                connectionState = ConnectionState.AUTHENTICATING;
            }
            else if (connectionState == ConnectionState.AUTHENTICATING && detailedState == NetworkInfo.DetailedState.CONNECTED)
            {
                connectionState = ConnectionState.CONNECTED;
            }
            else if (connectionState == ConnectionState.AUTHENTICATING && (detailedState == NetworkInfo.DetailedState.DISCONNECTED
                    || detailedState == NetworkInfo.DetailedState.DISCONNECTING
                    || detailedState == NetworkInfo.DetailedState.FAILED
                    || detailedState == NetworkInfo.DetailedState.SUSPENDED))
            {
                connectionState = ConnectionState.DISCONNECTED;
            }

            mLog.debug(TAG, "handleEvent(), detailedState: %s, mConnectionState: %s", detailedState.toString(), connectionState.toString());
            // A failed join goes back to IDLE at once and reports the error with the code's token,
            // or with "" if no code is stored.
            if (connectionState == ConnectionState.DISCONNECTED)
            {
                connectionState = ConnectionState.IDLE;
                dismissProgressDialog();

                if (scannedCode == null)
                {
                    showConnectionErrorDialog("");
                }
                else
                {
                    showConnectionErrorDialog(scannedCode.getToken());
                }
            }
        }
    }

    /**
     * A boolean resource chooses the dialog. One offers "try again", which opens a new scanning
     * screen; the other names the token and offers exit or Wi-Fi settings. Both are kept in
     * alertDialog, owned by this activity.
     */
    protected final void showConnectionErrorDialog(final String token)
    {

        if (getResources().getBoolean(R.bool.restart_scan_on_connection_error))
        {
            final String title = getString(R.string.connection_error_title);
            final String msg = getString(R.string.connection_error_body);

            // Show error message
            final DialogDetails details = new DialogDetails(this, DialogDetails.MessageType.WARNING, title, msg, getString(R.string.try_again),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id)
                        {
                            startActivityOfClass(MCTQRCodeScanning.class);
                        }
                    }, null, null);
            alertDialog = dialogFactory.createDialog(details);
            alertDialog.setOwnerActivity(this);
            alertDialog.show();
        }
        else
        {
            final String title = getString(R.string.wifi_join_error_title);
            // The token fills the format argument of the body text, so an empty token leaves an
            // empty gap.
            final String msg = getString(R.string.wifi_join_error_body, token);

            // Show error message
            final DialogDetails details = new DialogDetails(this, DialogDetails.MessageType.WARNING, title, msg, getString(R.string.exit_button),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id)
                        {
                            // Exit sends the app-wide exit broadcast instead of finishing only
                            // this screen.
                            SyncDrive.sendExitBroadcast(getApplicationContext());
                        }
                    }, getString(R.string.wifi_settings_button), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int id)
                {
                    startActivityOfClass(MctWiFiOptionsActivity.class);
                }
            });
            alertDialog = dialogFactory.createDialog(details);
            alertDialog.setOwnerActivity(this);
            alertDialog.show();
        }
    }

}
