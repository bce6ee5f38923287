package com.minonia.mct.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.gui.fragments.FragmentsReplaceableInterface;
import com.minonia.mct.sdk.R;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Wi-Fi networks in reach; choosing one hands its SSID to the host's replaceFragment,
 * Next goes on with the transfer and Scan looks again.
 */
public class SelectWiFiNetworkFragment extends Fragment {
    private final List<String> ssids = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, ssids);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("AP_SSID", ssids.get(position));
                ((FragmentsReplaceableInterface) getActivity()).replaceFragment(bundle);
            }
        });
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Bundle arguments = getArguments();
        if (arguments != null && arguments.getBoolean("mct_wifi_scan_button_enable", false)) {
            Button scan = new Button(context);
            scan.setText(R.string.mct_wifi_scan);
            scan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                }
            });
            layout.addView(scan);
        }
        Button next = new Button(context);
        next.setText(R.string.mct_wifi_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SelectWiFiNetworkFragmentInterface) getActivity()).onNextSelected();
            }
        });
        layout.addView(next);
        refresh();
        return layout;
    }

    final void refresh() {
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ssids.clear();
        List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
        if (results != null) {
            RoutersList routersList = ((SelectWiFiNetworkFragmentInterface) getActivity()).getRoutersList();
            for (ScanResult result : results) {
                String ssid = (result.SSID == null ? "" : result.SSID.replace("\"", ""));
                if (ssid.length() > 0 && !ssids.contains(ssid) && !routersList.isBlacklisted(ssid)) {
                    ssids.add(ssid);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** What the hosting activity gives the Wi-Fi fragments. */
    public interface SelectWiFiNetworkFragmentInterface {
        Log getLog();

        AutoConnectionHandler getAutoConnectionHandler();

        SharedPreferences getWifiPreferences();

        RoutersList getRoutersList();

        void onNextSelected();
    }
}
