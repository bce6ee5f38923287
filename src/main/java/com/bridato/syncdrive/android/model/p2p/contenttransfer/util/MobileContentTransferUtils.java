/*
 * Singleton utility for the content transfer feature. It returns the download and ping
 * directories, creating them when absent. It reports Wi-Fi and local IPv4 details, measures free
 * space, and formats byte counts and durations for display. It derives a device identifier from
 * the phone number, a Google account name or the uptime. Network and space lookups fall back to an
 * empty string or zero on failure.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.bridato.syncdrive.android.model.R;
import com.minonia.storage.factory.FileFactory;
import com.minonia.util.Log;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.conn.util.InetAddressUtils;

@Singleton
public class MobileContentTransferUtils implements IMobileContentTransferUtils {
    private static final String TAG = MobileContentTransferUtils.class.getSimpleName();
    private final Context context;
    private final Log log;
    private final FileFactory fileFactory;

    @Inject
    public MobileContentTransferUtils(Context context, Log log,
            FileFactory fileFactory) {
        this.context = context;
        this.log = log;
        this.fileFactory = fileFactory;
    }

    @Override
    public final File getDownloadDirectory() {
        // Points to a ContentTransfer folder inside the public Downloads directory.
        String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath() + "/ContentTransfer/";

        File dir = fileFactory.create(downloadDir);
        if (!dir.exists()) {
            // The mkdirs result is ignored, so the directory is returned even if creating it
            // failed.
            dir.mkdirs();
        }

        return dir;
    }

    public static String formatBytes(long numBytes) {

        // Zero and negative counts return "0" with no unit.
        if (numBytes <= 0)
            return "0";
        else {
            String[] unit = {"B", "KB", "MB", "GB", "TB"};
            // The unit index is the floor of log base 1024, e.g. 1536 gives 1.058, so index 1 and
            // "1.5 KB"; 1023 gives index 0 and "1,023 B".
            int mantissa = (int) (Math.log10(numBytes) / Math.log10(1024));
            return new DecimalFormat("#,##0.#").format(numBytes
                    / Math.pow(1024, mantissa)) + " " + unit[mantissa];
        }
    }

    public static String getWifiInfo(Context context) {
        String info = "";

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connection = wifiManager.getConnectionInfo();
        if (connection != null) {
            String link;
            // The link speed is appended only when the show_link_speed resource is true, e.g.
            // "SSID(72 Mbps)".
            if (context.getResources().getBoolean(R.bool.show_link_speed)) {
                link = "(" + connection.getLinkSpeed() + " Mbps)";
            } else {
                link = "";
            }
            // The SSID is used exactly as WifiInfo reports it.
            info = connection.getSSID() + link;
        }
        return info;
    }

    public static String getWifiSsid(Context context) {
        String ssid = "";

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connection = wifiManager.getConnectionInfo();
        if (connection != null) {
            ssid = connection.getSSID();
        }
        return ssid;
    }

    public final String getLocalIpAddress() {
        try {
            // Interfaces and their addresses are scanned in enumeration order, and the first
            // non-loopback IPv4 address wins.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        // Upper-casing changes only hex letters, and an IPv4 string has none.
                        String sAddr = addr.getHostAddress().toUpperCase();
                        if (InetAddressUtils.isIPv4Address(sAddr)) {
                            log.d(TAG, "The IP Address from P2p is %s", sAddr);
                            return sAddr;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, and the case with no match, both end in an empty string.
            ex.printStackTrace();
        }
        return "";
    }

    @Override
    public final String getIpAddress() {
        return getLocalIpAddress();
    }

    @Override
    public final File getPingDirectory() {
        File dir = fileFactory.create(context.getCacheDir().getAbsolutePath() + "/ping");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public final long getAvailableSpace(File directory) {
        long available;
        try {
            StatFs stat = new StatFs(directory.getAbsolutePath());
            // Both factors are widened to long before multiplying, e.g. 1,000,000 blocks of 4096
            // bytes give 4,096,000,000, which exceeds the int range.
            available = ((long) (stat.getAvailableBlocks()) * (long) (stat.getBlockSize()));
        } catch (Exception e) {
            this.log.error(TAG, "Failed to get available space");
            e.printStackTrace();
            // A failed StatFs lookup is reported as zero available bytes.
            available = 0;
        }
        return available;
    }

    public final String formatDuration(final long milisec) {
        StringBuilder result = new StringBuilder();
        long seconds = (milisec / 1000) % 60;
        long minutes = (milisec / (1000 * 60)) % 60;
        // Hours are taken modulo 24, so whole days are dropped, e.g. 90,000,000 ms (25 hours)
        // shows as 1 hour.
        long hours = (milisec / (1000 * 60 * 60)) % 24;

        if (hours != 0) {
            result.append(hours + " ");
            result.append(context.getResources().getString(hours > 1 ? R.string.hours : R.string.hour) + " ");
        }

        if ((minutes > 0)) {
            result.append(minutes + " ");
            result.append(context.getResources().getString(minutes > 1 ? R.string.minutes : R.string.minute) + " ");
        }

        // Seconds appear only without hours and under 5 minutes, e.g. 125,000 ms gives "2 minutes
        // 5 seconds " and 3,725,000 ms gives "1 hour 2 minutes ".
        if ((seconds > 0) && (hours == 0) && (minutes < 5)) {
            result.append(seconds + " ");
            result.append(context.getResources().getString(seconds > 1 ? R.string.seconds : R.string.second) + " ");
        }

        // The result keeps a trailing space, and any input under one second gives an empty string.
        return result.toString();
    }

    @SuppressWarnings("deprecation")
    public final String getDeviceIdentifier(Context context) {
        TelephonyManager telemamanger = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNum = telemamanger.getLine1Number();
        // An empty phone number is treated the same as a missing one.
        if ((phoneNum != null) && (phoneNum.length() == 0)) {
            phoneNum = null;
        }
        String length = null;
        if (phoneNum == null) {
            Account[] accounts = AccountManager.get(context).getAccounts();
            for (Account account : accounts) {
                // The first account whose type is "com.google" supplies its name.
                if (account.type.equals("com.google")) {
                    length = account.name;
                    break;
                }
            }
            if (length == null) {
                final int PAD_LEN = 5;
                // Uptime is reduced modulo 10^6 and zero-padded to at least 5 digits, e.g.
                // 1,234,567 ms gives "234567" and 42 ms gives "00042".
                long uptime = SystemClock.uptimeMillis() % (int) Math.pow(10, PAD_LEN + 1);
                length = String.format("%0" + String.valueOf(PAD_LEN) + "d", uptime);
            }
            phoneNum = length;
        }
        return phoneNum;
    }
}
