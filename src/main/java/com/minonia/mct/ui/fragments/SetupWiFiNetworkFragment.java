package com.minonia.mct.ui.fragments;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.gui.fragments.FragmentsReplaceableInterface;
import com.minonia.mct.sdk.R;
import com.minonia.mct.sdk.net.wifi.AccessPoint;

import java.util.List;

/**
 * Joins the Wi-Fi network that the select fragment chose (AP_SSID), then shows the list again.
 */
public class SetupWiFiNetworkFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        final String ssid = getArguments() == null ? null : getArguments().getString("AP_SSID");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(context);
        name.setText(ssid);
        layout.addView(name);
        Button connect = new Button(context);
        connect.setText(R.string.mct_wifi_connect);
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                join(ssid);
                ((FragmentsReplaceableInterface) getActivity()).replaceFragment(null);
            }
        });
        layout.addView(connect);
        return layout;
    }

    final boolean join(String ssid) {
        SelectWiFiNetworkFragment.SelectWiFiNetworkFragmentInterface host =
                (SelectWiFiNetworkFragment.SelectWiFiNetworkFragmentInterface) getActivity();
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
        if (ssid == null || results == null) {
            return false;
        }
        for (ScanResult result : results) {
            if (ssid.equals((result.SSID == null ? "" : result.SSID.replace("\"", "")))) {
                AccessPoint accessPoint = new AccessPoint(getActivity().getApplicationContext(), host.getLog(),
                        host.getWifiPreferences(), getResources().getBoolean(R.bool.enterprise_auth_enabled), result);
                return host.getAutoConnectionHandler().connect(accessPoint);
            }
        }
        return false;
    }
}
