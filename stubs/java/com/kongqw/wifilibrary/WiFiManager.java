/*
 * Stand-in for the Wi-Fi helper library com.kongqw.wifilibrary, which these machines can't fetch.
 * Only the members the app calls, backed by the system WifiManager.
 */
package com.kongqw.wifilibrary;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WiFiManager {

    public enum SecurityMode {
        OPEN, WEP, WPA, WPA2
    }

    private static WiFiManager instance;
    private final Context application;
    private final WifiManager wifiManager;

    private WiFiManager(Context application) {
        this.application = application;
        wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * One instance for the application.
     */
    public static synchronized WiFiManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new WiFiManager(application);
        }
        return instance;
    }

    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }

    /**
     * Reads the security from the capabilities string, e.g. "[WPA2-PSK-CCMP][ESS]" is WPA2.
     */
    public SecurityMode getSecurityMode(ScanResult scanResult) {
        String capabilities = scanResult.capabilities;
        if (capabilities.contains("WEP")) {
            return SecurityMode.WEP;
        } else if (capabilities.contains("WPA2")) {
            return SecurityMode.WPA2;
        } else if (capabilities.contains("WPA")) {
            return SecurityMode.WPA;
        }
        return SecurityMode.OPEN;
    }

    /**
     * Keeps one result per SSID, the first one seen, in scan order.
     */
    public static List<ScanResult> excludeRepetition(List<ScanResult> scanResults) {
        Map<String, ScanResult> bySsid = new LinkedHashMap<>();
        for (ScanResult scanResult : scanResults) {
            if (!bySsid.containsKey(scanResult.SSID)) {
                bySsid.put(scanResult.SSID, scanResult);
            }
        }
        return new ArrayList<>(bySsid.values());
    }
}
