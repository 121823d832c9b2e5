package com.zennora.manager.network.wireless.connection.manager;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zennora.manager.network.wireless.connection.manager.listener.FinishScanListener;
import com.zennora.manager.network.wireless.connection.model.ClientScanResult;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Turns the hotspot on and off and lists its clients, through WifiManager's hidden soft-AP methods.
 */
public class MyHotspotManager {
    private static final String TAG = "MyHotspotManager";
    /**
     * ATF_COM in the ARP table's flags: the client's MAC address was resolved.
     */
    private static final int ARP_FLAG_COMPLETE = 0x2;

    private final WifiManager mWifiManager;

    public MyHotspotManager(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * security is a WifiConfiguration.KeyMgmt index, algorithm a WifiConfiguration.AuthAlgorithm
     * index. The configuration is saved as the hotspot's own, then the hotspot starts with it.
     */
    public boolean setHotspot(String ssid, String key, int security, int algorithm) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.preSharedKey = key;
        config.allowedKeyManagement.set(security);
        config.allowedAuthAlgorithms.set(algorithm);
        invoke("setWifiApConfiguration", config);
        return Boolean.TRUE.equals(invoke("startSoftAp", config));
    }

    public boolean isAPEnabled() {
        return Boolean.TRUE.equals(invoke("isWifiApEnabled"));
    }

    public void stopHotspot() {
        invoke("stopSoftAp");
    }

    /**
     * Reads the clients from the ARP table on a worker thread and answers on the main thread.
     * onlyReachables keeps the entries whose address the system has resolved.
     */
    public void getClientList(boolean onlyReachables, FinishScanListener finishListener) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ArrayList<ClientScanResult> clients = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // IP address, HW type, Flags, HW address, Mask, Device
                    String[] fields = line.trim().split(" +");
                    if (fields.length < 6 || !fields[3].matches("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}")
                            || fields[3].equals("00:00:00:00:00:00")) {
                        continue;
                    }
                    boolean reachable = (Integer.decode(fields[2]) & ARP_FLAG_COMPLETE) != 0;
                    if (!onlyReachables || reachable) {
                        clients.add(new ClientScanResult(fields[0], fields[3], fields[5]));
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "getClientList", e);
            }
            mainHandler.post(() -> finishListener.onFinishScan(clients));
        }).start();
    }

    /**
     * Calls a WifiManager method by name; null when it is missing or fails.
     */
    private Object invoke(String name, Object... args) {
        for (Method method : mWifiManager.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                try {
                    return method.invoke(mWifiManager, args);
                } catch (Exception e) {
                    Log.e(TAG, name, e);
                    return null;
                }
            }
        }
        return null;
    }
}
