/*
 * Shows a toast on each Wi-Fi network state change and reports established connections to a
 * registered listener. A caller sets the listener with setListener before broadcasts arrive;
 * onReceive calls it only on the connected path and always passes true.
 */
package com.zennora.manager.network.wireless.connection.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.zennora.manager.network.wireless.connection.R;

public class WifiChangedReceiver extends BroadcastReceiver {
    private ChangeWifiListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            boolean isConnected = info.isConnected();
            if (isConnected) {
                Toast.makeText(context, context.getResources().getString(R.string.connected), Toast.LENGTH_LONG).show();
                // Reached only when connected, so the listener never sees false, and it must
                // already be set by this point.
                listener.wifiChanged(isConnected);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.connecting), Toast.LENGTH_LONG).show();
            }
        }
    }
    public void setListener(ChangeWifiListener listener) {
        this.listener = listener;
    }

    /**
     * Compares the current connection's BSSID with a fixed string and returns false when no
     * connection info is available.
     */
    private boolean checkConnectedToDesiredWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo =   wifiManager.getConnectionInfo();
        if (wifiInfo != null)
            return "router mac address".equals(wifiInfo.getBSSID());
        else
            return false;
    }
    public interface ChangeWifiListener {
        void wifiChanged(boolean isConnected);
    }
}
