/*
 * Runs a foreground service that turns on a hotspot from extras in the start intent and keeps a
 * notification with stop and settings actions. onCreate builds the notification once. Each
 * onStartCommand promotes the service to foreground, starts the hotspot unless one is already on,
 * and registers a receiver for the notification's broadcasts. The stop broadcast shuts the hotspot
 * and calls stopSelf, and onDestroy unregisters that receiver and clears the static serviceEnabled
 * flag.
 */
package com.zennora.manager.network.wireless.connection.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.zennora.manager.network.wireless.connection.R;
import com.zennora.manager.network.wireless.connection.activity.MainActivity;
import com.zennora.manager.network.wireless.connection.manager.MyHotspotManager;

public class HotspotService extends Service {

    private WifiManager wifiManager;
    private Context mContext;
    private Notification foregroundNoti;
    private NotificationCompat.Builder nBuilder;
    private BroadcastReceiver mReceiver;
    /**
     * Static, so it is shared across instances: true from onStartCommand until onDestroy.
     */
    public static boolean serviceEnabled;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressLint("WifiManagerPotentialLeak")
    public void onCreate() {
        super.onCreate();
        mContext = getBaseContext();
        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Both PendingIntents are broadcasts, handled by the receiver registered in
        // onStartCommand; the settings one becomes the content intent, and the stop one is bound
        // to the stop view of the custom layout.
        PendingIntent settingBrIntent = PendingIntent.getBroadcast(this, 0,
                new Intent("com.open.setting.ap"), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent stopBrIntent = PendingIntent.getBroadcast(this, 1,
                new Intent("com.stop.hotspot"), PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.layout_notification);
        contentView.setOnClickPendingIntent(R.id.stop, stopBrIntent);
        // Channels exist from Android O; below it the builder ignores the channel id, so the same
        // string is passed only to satisfy the constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "com.example.simpleapp";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "My Background Service",
                    NotificationManager.IMPORTANCE_NONE);

            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            nBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        } else {
            nBuilder = new NotificationCompat.Builder(mContext, "com.example.simpleapp");
        }
        foregroundNoti = nBuilder
                .setContentTitle(mContext.getString(R.string.is_running))
                .setContentText(mContext.getString(R.string.touch_to_config))
                .setSmallIcon(R.drawable.ic_noti)
                .setLargeIcon(null)
                .setContentIntent(settingBrIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .build();
        // Replaces the built layout with the custom view that carries the stop button.
        foregroundNoti.contentView = contentView;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Promotes to foreground before any extra is read, so the notification is up even when the
        // start below fails.
        startForeground(2, foregroundNoti);
        serviceEnabled = true;
        try {
            String ssid = intent.getStringExtra("EXTRAS_SSID");
            String key = intent.getStringExtra("EXTRAS_SHARE_PREF_KEY");
            // Missing algorithm or key-management extras default to -1 and are passed on to
            // setHotspot unchanged.
            int all_ciph = intent.getIntExtra("EXTRAS_ALGORITHM", -1);
            int all_key = intent.getIntExtra("EXTRAS_KEY_MGMT", -1);
            Log.d("ServiceObject", ssid);
            Log.d("ServiceObject", key);
            Log.d("ServiceObject", all_ciph + "");
            Log.d("ServiceObject", all_key + "");
            if (!new MyHotspotManager(mContext).isAPEnabled()) {
                startHotspot(ssid, key, all_ciph, all_key, mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the service stops itself only when no access point is on; if one is
            // already running, the service stays to offer the stop action.
            if (!new MyHotspotManager(mContext).isAPEnabled()) {
                stopSelf();
            }
        }

        IntentFilter intentFilter = new IntentFilter("com.stop.hotspot");
        intentFilter.addAction("com.open.setting.ap");
        intentFilter.addAction("com.update.ui.stop.service");
        // drop the receiver of an earlier start so it is not registered twice
        if (mReceiver != null)
            mContext.unregisterReceiver(mReceiver);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Built for every action but sent only to collapse the notification shade before
                // opening the app or stopping the hotspot.
                Intent closeNoti = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                switch (intent.getAction()) {
                    case "com.open.setting.ap":
                        context.sendBroadcast(closeNoti);
                        Intent mainIntent = new Intent(mContext, MainActivity.class);
                        // NEW_TASK is needed to start an activity from this non-activity context;
                        // CLEAR_TASK replaces whatever task the app already had.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(mainIntent);
                        break;
                    case "com.stop.hotspot":
                        // Does nothing when no access point is on; otherwise stopSelf leads to
                        // onDestroy, which unregisters this receiver.
                        if (new MyHotspotManager(mContext).isAPEnabled()) {
                            context.sendBroadcast(closeNoti);
                            new MyHotspotManager(mContext).stopHotspot();
                            context.sendBroadcast(new Intent("com.update.ui.stop.hotspot"));
                            stopSelf();
                        }
                        break;
                    case "com.update.ui.stop.service":
                        context.sendBroadcast(new Intent("com.update.ui.stop.hotspot"));
                        break;
                    default:
                        break;
                }
            }
        };
        mContext.registerReceiver(mReceiver, intentFilter);
        // The system does not recreate the service after killing it, so running again needs a new
        // start intent carrying the extras.
        return START_NOT_STICKY;
    }

    private void startHotspot(String ssid, String key, int all_ciph, int all_key, Context context) {
        new MyHotspotManager(context).setHotspot(ssid, key, all_ciph, all_key);
    }

    @Override
    public void onDestroy() {
        // Null when onStartCommand never ran, since the receiver is only created there.
        if (mReceiver != null)
            mContext.unregisterReceiver(mReceiver);
        serviceEnabled = false;
        super.onDestroy();
    }
}
