/*
 * Reads and writes app settings in the default shared preferences of the given Context: hotspot
 * name, password, security and algorithm codes, hotspot on/off state, a Wi-Fi access flag, and two
 * flags recording whether a dialog or notification was already shown. Each setter commits with
 * apply(), which updates the in-memory values at once and writes to disk in the background. A
 * getter called right after a setter sees the new value, but a process that is killed before the
 * write finishes may lose it. When a key is absent, each getter returns its default: false, an
 * empty string, or 1.
 */
package com.zennora.manager.network.wireless.connection.uitl;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    /**
     * These are the key strings in the preferences file. Renaming one leaves values saved under
     * the old key unread, so those settings fall back to their defaults.
     */
    private static final String SSID = "ssid";
    private static final String PASSWORD = "password";
    private static final String SECURITY = "security";
    private static final String ALGORITHM = "algorithm";
    private static final String HOTSPOT_STATE = "state";
    private static final String WIFI_ACCESS = "wifi_access";
    private static final String HAS_SHOW_NOTI = "HAS_SHOW_NOTI";
    private static final String HAS_SHOW_USED_DIALOG = "HAS_SHOW_USED_DIALOG";

    /**
     * Unlike most setters here, this one and setHasShowNoti take the value first and the Context
     * second.
     */
    public static void setHasShowUsedDialog(boolean value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(HAS_SHOW_USED_DIALOG, value)
                .apply();
    }

    public static boolean getHasShowUsedDialog (Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(HAS_SHOW_USED_DIALOG, false);
    }

    public static void setHasShowNoti(boolean value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(HAS_SHOW_NOTI, value)
                .apply();
    }

    public static boolean getHasShowNoti(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(HAS_SHOW_NOTI, false);
    }

    /**
     * This returns false both when the hotspot state was never saved and when false was saved. The
     * two cases cannot be told apart.
     */
    public static boolean getState(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(HOTSPOT_STATE, false);
    }

    public static void setState(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(HOTSPOT_STATE, value)
                .apply();
    }

    /**
     * An unset SSID and a saved empty SSID both come back as the empty string.
     */
    public static String getSSID(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SSID, "");
    }

    /**
     * Passing null removes the key, so the next getSSID returns the empty default.
     */
    public static void setSSID(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(SSID, value)
                .apply();
    }

    public static String getPassword(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PASSWORD, "");
    }

    /**
     * The password is stored as given, with no length or content check.
     */
    public static void setPassword(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(PASSWORD, value)
                .apply();
    }

    /**
     * Any int is accepted as given. No range check ties it to the codes that getSecurity's default
     * assumes.
     */
    public static void setSecurity(Context context, int value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt(SECURITY, value)
                .apply();
    }

    /**
     * Returns 1 (WPA_PSK), the hotspot page's default, when never set.
     */
    public static int getSecurity(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(SECURITY, 1);
    }
    /**
     * Any int is stored without validation. Reads that find no value fall back to 1.
     */
    public static void setAlgorithm(Context context, int value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt(ALGORITHM, value)
                .apply();
    }

    /**
     * Returns 1 (SHARED), the hotspot page's default, when never set.
     */
    public static int getAlgorithm(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(ALGORITHM, 1);
    }

    /**
     * Wi-Fi access is treated as not granted until it is explicitly saved as true.
     */
    public static boolean getWifiAccess(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(WIFI_ACCESS, false);
    }

    public static void setWifiAccess(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(WIFI_ACCESS, value)
                .apply();
    }
}
