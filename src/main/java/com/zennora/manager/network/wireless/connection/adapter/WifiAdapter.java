/*
 * Lists nearby access points from a scan, one row each, showing the name, a security label, a
 * five-dot signal meter and a marker on the network the device is connected to. refreshData swaps
 * new scan results into the same list the constructor received, then redraws. Each bind asks the
 * system Wi-Fi service for the current connection, so the marker follows the live connection on
 * every redraw. Row clicks go to a listener that must be set before any row is clicked.
 */
package com.zennora.manager.network.wireless.connection.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kongqw.wifilibrary.WiFiManager;
import com.zennora.manager.network.wireless.connection.R;

import java.util.List;

public class WifiAdapter extends RecyclerView.Adapter<WifiAdapter.WifiHolder> {

    private static final String TAG = "WifiAdapter";

    private Context mContext;
    private List<ScanResult> scanResults;
    private OnHotspotClickedListener listener;
    /**
     * wifiManager and wifiInfo are refreshed on every bind and are only read within it.
     */
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;

    public WifiAdapter(Context context, List<ScanResult> scanResults) {
        this.mContext = context;
        this.scanResults = scanResults;
    }


    @NonNull
    @Override
    public WifiHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_wifi, parent, false);
        return new WifiHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WifiHolder wifiHolder, int position) {
        ScanResult scanResult = scanResults.get(position);
        // Uses the application context to get the Wi-Fi service, so the manager is not tied to the
        // activity behind mContext.
        wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();

        wifiHolder.txtSSID.setText(scanResult.SSID);

        Log.d(TAG, "onBindViewHolder: " + wifiInfo.getSSID());
        // The connection info reports the SSID wrapped in double quotes, so the scan SSID is
        // quoted before comparing. For example, scan SSID Home matches connection SSID "Home".
        if (("\"" + scanResult.SSID + "\"").equals(wifiInfo.getSSID())){
            wifiHolder.txtState.setVisibility(View.VISIBLE);
        } else {
            // GONE must be set explicitly, because a reused holder may still show the marker from
            // a connected row.
            wifiHolder.txtState.setVisibility(View.GONE);
        }

        String capabilities = scanResult.capabilities;
        // Matched by substring in the capabilities text, with WEP checked first. A string such as
        // [WPA2-PSK-CCMP][ESS] gives WPA/WPA2 PSK, and one with neither token, such as [ESS],
        // gives OPEN.
        if (capabilities.contains("WEP")) {
            wifiHolder.txtSecurity.setText("WEP");
        } else if (capabilities.contains("WPA2") || capabilities.contains("WPA")) {
            wifiHolder.txtSecurity.setText("WPA/WPA2 PSK");
        } else {
            wifiHolder.txtSecurity.setText("OPEN");
        }

        // Buckets the dBm reading into five levels, 0 to 4, which light one to five dots: cases 1-4
        // light that many dots, and the default lights all five. Each case sets all five dots,
        // because holders are reused and keep the previous row's images.
        int level = WifiManager.calculateSignalLevel(scanResult.level, 5) + 1;
        // The + 1 shifts the level to the range 1 to 5, so level 5 lands in default. For example,
        // a reading bucketed at 2 becomes 3 and lights dots one to three.
        switch (level) {
            case 1:
                wifiHolder.dot1.setImageResource(R.drawable.ic_dot_true);
                wifiHolder.dot2.setImageResource(R.drawable.ic_dot_false);
                wifiHolder.dot3.setImageResource(R.drawable.ic_dot_false);
                wifiHolder.dot4.setImageResource(R.drawable.ic_dot_false);
                wifiHolder.dot5.setImageResource(R.drawable.ic_dot_false);
                break;

            case 2:
                wifiHolder.dot1.setImageResource(R.drawable.ic_dot_true);
                wifiHolder.dot2.setImageResource(R.drawable.ic_dot_true);
                wifiHolder.dot3.setImageResource(R.drawable.ic_dot_false);
                wifiHolder.dot4.setImageResource(R.drawable.ic_dot_false);
                wifiHolder.dot5.setImageResource(R.drawable.ic_dot_false);
                break;

            case 3:
                wifiHolder.dot1.setImageResource(R.drawable.ic_dot_true);
                wifiHolder.dot2.setImageResource(R.drawable.ic_dot_true);
                wifiHolder.dot3.setImageResource(R.drawable.ic_dot_true);
                wifiHolder.dot4.setImageResource(R.drawable.ic_dot_false);
                wifiHolder.dot5.setImageResource(R.drawable.ic_dot_false);
                break;
            case 4:
                wifiHolder.dot1.setImageResource(R.drawable.ic_dot_true);
                wifiHolder.dot2.setImageResource(R.drawable.ic_dot_true);
                wifiHolder.dot3.setImageResource(R.drawable.ic_dot_true);
                wifiHolder.dot4.setImageResource(R.drawable.ic_dot_true);
                wifiHolder.dot5.setImageResource(R.drawable.ic_dot_false);
                break;
            default:
                wifiHolder.dot1.setImageResource(R.drawable.ic_dot_true);
                wifiHolder.dot2.setImageResource(R.drawable.ic_dot_true);
                wifiHolder.dot3.setImageResource(R.drawable.ic_dot_true);
                wifiHolder.dot4.setImageResource(R.drawable.ic_dot_true);
                wifiHolder.dot5.setImageResource(R.drawable.ic_dot_true);

        }

        // The lambda keeps the ScanResult from this bind, so a click reports the network shown
        // when the row was last bound.
        wifiHolder.root.setOnClickListener(view -> listener.onHotSpotClickedListener(scanResult));
    }

    @Override
    public int getItemCount() {
        return scanResults.size();
    }

    public void setOnHotspotClickedListener(OnHotspotClickedListener listener) {
        this.listener = listener;
    }

    public interface OnHotspotClickedListener {
        public void onHotSpotClickedListener(ScanResult scanResult);
    }

    class WifiHolder extends RecyclerView.ViewHolder {

        private TextView txtSSID;
        private TextView txtSecurity;
        private TextView txtState;
        private LinearLayout root;
        private ImageView dot1, dot2, dot3, dot4, dot5;

        public WifiHolder(@NonNull View itemView) {
            super(itemView);

            // Every row view is looked up once here, and binding only sets images, text and
            // visibility.
            this.root = itemView.findViewById(R.id.root);
            this.txtSSID = itemView.findViewById(R.id.txt_name);
            this.txtState = itemView.findViewById(R.id.txt_state);
            dot1 = itemView.findViewById(R.id.dot_1);
            dot2 = itemView.findViewById(R.id.dot_2);
            dot3 = itemView.findViewById(R.id.dot_3);
            dot4 = itemView.findViewById(R.id.dot_4);
            dot5 = itemView.findViewById(R.id.dot_5);

            txtSecurity = itemView.findViewById(R.id.txt_security_status);
        }
    }

    /**
     * Refills the list the adapter was built with, clearing and adding in place, so any caller
     * holding that list sees the new contents. A null argument keeps the current rows but still
     * triggers a full redraw.
     */
    public void refreshData(List<ScanResult> listSSID) {
        if (listSSID != null) {
            // Passes the scan through the library's excludeRepetition before the result replaces
            // the rows.
            List<ScanResult> list = WiFiManager.excludeRepetition(listSSID);
            scanResults.clear();
            scanResults.addAll(list);
            Log.d(TAG, "refreshData: " + list.size());
        }
        notifyDataSetChanged();
    }
}
