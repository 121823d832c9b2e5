/*
 * Lists nearby Wi-Fi networks from a scan and lets the user connect to one or open details for the
 * one already joined. A scan starts once coarse location is held: at view creation, on a
 * permission grant, or on pull to refresh. The inner receiver then fills the list, switches
 * between the list and the empty message, and unregisters itself. A tap on any network other than
 * the joined one opens a password dialog, whose result becomes a saved configuration that is
 * enabled and watched by a second receiver until it reports true, which triggers a rescan.
 */
package com.zennora.manager.network.wireless.connection.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.kongqw.permissionslibrary.PermissionsManager;
import com.kongqw.wifilibrary.WiFiManager;
import com.zennora.manager.network.wireless.connection.R;
import com.zennora.manager.network.wireless.connection.activity.ActivityDetail;
import com.zennora.manager.network.wireless.connection.adapter.WifiAdapter;
import com.zennora.manager.network.wireless.connection.dialog.ConnectWifiDialog;
import com.zennora.manager.network.wireless.connection.receiver.WifiChangedReceiver;
import com.zennora.manager.network.wireless.connection.uitl.Utils;

import java.util.List;

public class FragmentRecentWifi extends Fragment {

    private final int GET_WIFI_LIST_REQUEST_CODE = 0;
    private static final String TAG = "FragmentRecentWifi";
    private WifiAdapter mAdapter;
    private PermissionsManager mPermissionsManager;
    private WiFiManager mWiFiManager;
    private TextView txtNoWifi;
    private RecyclerView mRecycler;
    private List<ScanResult> scanResults;
    private ScanReceiver scanReceiver;
    private WifiChangedReceiver wifiChangedReceiver;
    private WifiManager aWifiManager;
    private SwipeRefreshLayout mRefresh;
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for coarse location early on Android 6 and later; the answer arrives in
        // onRequestPermissionsResult under the same code, 1001.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    1001);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wifi, container, false);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The library wrapper is used only to classify a scan result's security mode; the platform
        // WifiManager supplies scan results and connection info.
        mWiFiManager = WiFiManager.getInstance(getActivity().getApplicationContext());
        aWifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        txtNoWifi = view.findViewById(R.id.no_wifi);
        mRecycler = view.findViewById(R.id.rc_view);
        mRefresh = view.findViewById(R.id.refresh_layout);
        scanReceiver = new ScanReceiver(getActivity());
        // The scan starts here only when the permission is already held, and otherwise waits for
        // onRequestPermissionsResult. Below Android 6 the check is skipped and the scan starts at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    1001);
        }else {
            scanReceiver.startReceiver(getActivity());
        }

        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                scanReceiver.startReceiver(getActivity());
            }
        });

    }

    /**
     * Expects a scan to have completed first, since mAdapter is only assigned in
     * ScanReceiver.onReceive.
     */
    public void refreshData(List<ScanResult> results) {
        mRefresh.setRefreshing(false);
        mAdapter.refreshData(results);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            // Only the first result is checked, matching the single permission requested. After a
            // denial, no scan starts until a pull to refresh calls startReceiver.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanReceiver.startReceiver(getActivity());
            }
        }
    }

    /**
     * The dialog title shows the SSID with its quotes removed, while the configuration is built
     * from the raw scan SSID.
     */
    private void connectToWifi(ScanResult scanResult) {
        Dialog dialog = new ConnectWifiDialog(getActivity(), scanResult.SSID.replace("\"", ""), pass -> {

            String ssid = scanResult.SSID;

            WifiConfiguration wifiConfiguration = new WifiConfiguration();
            // Quote SSID
            wifiConfiguration.SSID = "\"" + ssid + "\"";

            // The mode decides where the password goes. OPEN only sets key management to NONE. WEP
            // puts the quoted password in key slot 0 and uses the 40-bit WEP group cipher. WPA and
            // WPA2 put it in preSharedKey, so secret123 becomes "secret123" with quotes. Any other
            // mode leaves only the SSID set.
            switch (mWiFiManager.getSecurityMode(scanResult)) {
                case OPEN:
                    wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    break;
                case WEP:
                    wifiConfiguration.wepKeys[0] = "\"" + pass + "\"";
                    wifiConfiguration.wepTxKeyIndex = 0;
                    wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    break;
                case WPA:
                case WPA2:
                    // Quote password
                    Log.d(TAG, "onClick: TOUCH");
                    wifiConfiguration.preSharedKey = "\"" + pass + "\"";
                    break;
                default:
                    break;
            }

            WifiManager wifiManager;
            // Nothing is saved or enabled while Wi-Fi is off; a toast tells the user instead.
            if (Utils.checkWifiEnabled(getActivity())) {
                wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // An entry saved earlier for this SSID is removed, so its old password is not kept
                // beside the new one. Configured SSIDs carry quotes, e.g. Home is stored as "Home".
                for (WifiConfiguration old : wifiManager.getConfiguredNetworks()) {
                    if (wifiConfiguration.SSID.equals(old.SSID)) {
                        wifiManager.removeNetwork(old.networkId);
                    }
                }
                // The new entry is found through the id that addNetwork returns.
                int networkId = wifiManager.addNetwork(wifiConfiguration);
                List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                for (WifiConfiguration i : list) {
                    if (i.networkId == networkId) {
                        // Calling enableNetwork with true also disables the other configured
                        // networks, so the reconnect that follows picks this one.
                        wifiManager.disconnect();
                        wifiManager.enableNetwork(i.networkId, true);
                        wifiManager.reconnect();
                        // The receiver of an earlier connect attempt is replaced; a true status
                        // starts a fresh scan so the list reflects the new connection.
                        if (wifiChangedReceiver != null) {
                            getActivity().unregisterReceiver(wifiChangedReceiver);
                        }
                        // Registered on the activity, so both onDestroy and the next connect
                        // attempt unregister it through getActivity().
                        WifiChangedReceiver receiver = new WifiChangedReceiver();
                        wifiChangedReceiver = receiver;
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                        getActivity().registerReceiver(receiver, intentFilter);
                        receiver.setListener(status -> {
                            if (status) {
                                scanReceiver.startReceiver(getActivity());
                            }
                        });
                        // Stops at the match, so only the new entry is enabled.
                        break;
                    }
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_wifi), Toast.LENGTH_SHORT).show();
            }
        });
        // A transparent window background and full-width layout params are applied before show, so
        // the dialog's own layout supplies its look.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(wlp);
        dialog.show();

    }


    @Override
    public void onDestroy() {
        // Only the network-state receiver of the latest connect attempt is unregistered here; the
        // scan receiver unregisters itself after each result.
        if (wifiChangedReceiver != null) {
            getActivity().unregisterReceiver(wifiChangedReceiver);
        }
        super.onDestroy();
    }

    /**
     * Handles one scan at a time: startReceiver registers it for scan-result broadcasts and starts
     * a scan, and onReceive processes one result and then unregisters it. As an inner class, it
     * writes the fragment's list, adapter and views directly.
     */
    public class ScanReceiver extends BroadcastReceiver {
        private Context context;
        private WifiManager wifiManager;

        public ScanReceiver(Context context) {
            this.context = context;
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

        /**
         * Registers on the application context, the same context stopReceiver unregisters from,
         * then shows the spinner and requests a scan.
         */
        public void startReceiver(Context context) {
            synchronized (this) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    context.getApplicationContext().registerReceiver(this,
                            new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                else
                    context.getApplicationContext().registerReceiver(this,
                            new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            }
            Log.d(TAG, "startReceiver: Start");
            mRefresh.setRefreshing(true);
            wifiManager.startScan();
        }

        public void stopReceiver() {
            synchronized (this) {
                context.getApplicationContext().unregisterReceiver(this);
            }
        }

        @Override
        public void onReceive(Context c, Intent intent) {
            Log.d(TAG, "onReceiveA: " + intent.getAction());
            // Results are read through the fragment's own WifiManager, and each scan builds a
            // fresh adapter rather than updating the old one.
            scanResults = aWifiManager.getScanResults();
            Log.d(TAG, "onReceiveA: " + scanResults.size());
            if (scanResults != null) {
                mAdapter = new WifiAdapter(getActivity(), scanResults);
                LinearLayoutManager manager = new LinearLayoutManager(c.getApplicationContext());
                mRecycler.setLayoutManager(manager);
                mRecycler.setItemAnimator(new DefaultItemAnimator());
                mRecycler.setAdapter(mAdapter);
            }


            // An empty scan, or Wi-Fi off, shows the empty message in place of the list; with
            // Wi-Fi off the scan results are still read, but stay hidden.
            if (scanResults.size() == 0 || !Utils.checkWifiEnabled(c)) {
                mRecycler.setVisibility(View.GONE);
                txtNoWifi.setVisibility(View.VISIBLE);
            } else {
                mRecycler.setVisibility(View.VISIBLE);
                txtNoWifi.setVisibility(View.GONE);
            }

            // Because every scan replaces the adapter, the click listener is attached again each
            // time.
            mAdapter.setOnHotspotClickedListener(scanResult -> {
                // Read on each tap, so the check uses the current connection. getSSID() returns a
                // UTF-8 name in double quotes, so the scan SSID is quoted before comparing.
                WifiInfo wifiInfo = aWifiManager.getConnectionInfo();
                if (("\"" + scanResult.SSID + "\"").equals(wifiInfo.getSSID())) {
                    String security;
                    int signalLevel = scanResult.level;
                    int freq = scanResult.frequency;
                    String capabilities = scanResult.capabilities;
                    // WEP is tested before WPA, and the WPA2 test is covered by the WPA one. So
                    // [WPA2-PSK-CCMP][ESS] becomes WPA/WPA2 PSK, [WEP][ESS] becomes WEP PSK, and
                    // [ESS] alone becomes OPEN.
                    if (capabilities.contains("WEP")) {
                        security = "WEP PSK";
                    } else if (capabilities.contains("WPA2") || capabilities.contains("WPA")) {
                        security = "WPA/WPA2 PSK";
                    } else {
                        security = "OPEN";
                    }
                    // The detail screen receives the signal level in dBm and the frequency in MHz;
                    // under capabilities it gets the derived label, not the raw capabilities
                    // string.
                    Intent detailIntent = new Intent(getActivity(), ActivityDetail.class);
                    detailIntent.putExtra("signal_level", signalLevel);
                    detailIntent.putExtra("freq", freq);
                    detailIntent.putExtra("capabilities", security);
                    startActivity(detailIntent);

                } else {
                    connectToWifi(scanResult);
                }
            });
            // Ends the scan cycle by turning off the spinner and unregistering the receiver, so
            // the next startReceiver can register it again.
            mRefresh.setRefreshing(false);
            stopReceiver();
        }


    }
}
