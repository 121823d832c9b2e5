/*
 * Both public getters go through one private lookup, which scans WifiManager's public methods for
 * getWifiApConfiguration, calls it and returns the first non-null configuration; the getters then
 * read its SSID or preSharedKey field.
 */
package com.zennora.manager.network.wireless.connection.uitl;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads the hotspot's current configuration through the hidden WifiManager.getWifiApConfiguration.
 */
public class HotspotUtils {

    public static String getCurrentHotspotSSID(Context context) throws InvocationTargetException, IllegalAccessException {
        return getWifiApConfiguration(context).SSID;
    }

    public static String getCurrentHotspotPassword(Context context) throws InvocationTargetException, IllegalAccessException {
        return getWifiApConfiguration(context).preSharedKey;
    }

    /**
     * Throws IllegalAccessException where the device has no such method or no configuration yet.
     */
    private static WifiConfiguration getWifiApConfiguration(Context context) throws InvocationTargetException, IllegalAccessException {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        for (Method method : wifiManager.getClass().getMethods()) {
            if (method.getName().equals("getWifiApConfiguration")) {
                // Called with no arguments; an exception the method itself throws reaches the
                // caller wrapped in InvocationTargetException.
                WifiConfiguration configuration = (WifiConfiguration) method.invoke(wifiManager);
                if (configuration != null) {
                    return configuration;
                }
            }
        }
        // Reached when no method has that name or every call returned null.
        throw new IllegalAccessException("No hotspot configuration");
    }
}
