/*
 * Lists the client devices reported by MyHotspotManager.getClientList. It shows them in a
 * RecyclerView through DeviceAdapter, or shows a no-device text when the list is empty. The scan
 * runs once on creation and again each time a "com.reload.clients" broadcast arrives. The receiver
 * that listens for it is registered in onCreate and unregistered in onDestroy, so rescans happen
 * only while the activity exists.
 */
package com.zennora.manager.network.wireless.connection.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.manager.network.wireless.connection.R;
import com.zennora.manager.network.wireless.connection.adapter.DeviceAdapter;
import com.zennora.manager.network.wireless.connection.manager.MyHotspotManager;
import com.zennora.manager.network.wireless.connection.manager.listener.FinishScanListener;
import com.zennora.manager.network.wireless.connection.model.ClientScanResult;

import java.util.ArrayList;

public class ListDevicesActivity extends AppCompatActivity {
    private RecyclerView rv_devices;
    private TextView tv_no_device;
    private ImageView im_back;
    /**
     * Starts a rescan when the reload broadcast arrives; it is kept in this field so onDestroy can
     * unregister it.
     */
    private BroadcastReceiver mReceiver;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);
        im_back = findViewById(R.id.im_back);
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //Recyclerview
        rv_devices = findViewById(R.id.rv_devices);
        tv_no_device = findViewById(R.id.tv_no_device);
        rv_devices.setLayoutManager(new LinearLayoutManager(this));
        // The first scan runs before the receiver exists, so the list fills without waiting for
        // any broadcast.
        scanClient();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter registered below admits only the reload action, so this case is the
                // only one reached.
                switch (intent.getAction()) {
                    case "com.reload.clients":
                        scanClient();
                        break;
                }
            }

        };
        registerReceiver(mReceiver, new IntentFilter("com.reload.clients"));

    }

    /**
     * Each call builds a new MyHotspotManager and, when results come back, a new adapter, which
     * replaces the whole previous list rather than updating it.
     */
    private void scanClient() {
        new MyHotspotManager(this)
                .getClientList(true, new FinishScanListener() {
                    @Override
                    public void onFinishScan(ArrayList<ClientScanResult> clients) {
                        // An empty result hides the list and shows the no-device text, so the two
                        // views are never visible together.
                        if (clients.size() > 0) {
                            rv_devices.setVisibility(View.VISIBLE);
                            tv_no_device.setVisibility(View.GONE);
                            DeviceAdapter deviceAdapter = new DeviceAdapter(ListDevicesActivity.this, clients);
                            rv_devices.setHasFixedSize(true);
                            rv_devices.setAdapter(deviceAdapter);

                        } else {
                            rv_devices.setVisibility(View.GONE);
                            tv_no_device.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unregister receiver
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }
}
