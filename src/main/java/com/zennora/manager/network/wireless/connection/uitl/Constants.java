/*
 * Holds shared string constants: keys for intent extras and names of custom broadcast actions. The
 * class is abstract and has only static fields, so it is used through its members and cannot be
 * instantiated directly.
 */
package com.zennora.manager.network.wireless.connection.uitl;

public abstract class Constants {

    /**
     * Each extra key's value is the same as its own field name.
     */
    public static final String EXTRAS_SSID = "EXTRAS_SSID";
    public static final String EXTRAS_ALGORITHM = "EXTRAS_ALGORITHM";
    public static final String EXTRAS_KEY_MGMT = "EXTRAS_KEY_MGMT";
    public static final String EXTRAS_SHARE_PREF_KEY = "EXTRAS_SHARE_PREF_KEY";

    /**
     * Intent actions match by exact string, so a sender and its receiver's filter must use the
     * same constant.
     */
    public static final String ACTION_RELOAD_CLIENTS = "com.reload.clients";
    public static final String ACTION_CONNECTIVITY_CHANGE = "com.connectivity.change";
    public static final String ACTION_UPDATE_UI_STOP_SERVICE = "com.update.ui.stop.service";
    public static final String ACTION_UPDATE_UI_STOP_HOTSPOT = "com.update.ui.stop.hotspot";
    public static final String ACTION_STOP_HOTSPOT = "com.stop.hotspot";
    public static final String ACTION_OPEN_SETTING_AP = "com.open.setting.ap";
}
