/*
 * Relays system and app broadcasts as app-internal broadcasts that other components listen for,
 * and restarts the hotspot service on request. A hotspot state change goes out as two UI actions,
 * one for the hotspot and one for the service, while connectivity and client-list changes each map
 * to one action.
 */
package com.zennora.manager.network.wireless.connection.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zennora.manager.network.wireless.connection.service.HotspotService;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            // Sent for any access-point state change, whether the hotspot turned on or off.
            case "android.net.wifi.WIFI_AP_STATE_CHANGED":
                context.sendBroadcast(new Intent("com.update.ui.stop.hotspot"));
                context.sendBroadcast(new Intent("com.update.ui.stop.service"));
                break;
            case "android.net.conn.CONNECTIVITY_CHANGE":
                context.sendBroadcast(new Intent("com.connectivity.change"));
                break;
            case "com.intent.restart.service":
                Log.d("abcde", "Swipe");
                context.startService(new Intent(context, HotspotService.class));
                break;
            case "android.net.wifi.WIFI_HOTSPOT_CLIENTS_CHANGED":
                context.sendBroadcast(new Intent("com.reload.clients"));
                break;
            default:
                break;
        }
    }
}
