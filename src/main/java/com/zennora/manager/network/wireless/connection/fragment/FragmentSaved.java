/*
 * Lists the networks saved on the device and lets the user forget one through a dialog. The list
 * loads only if Wi-Fi is on when the view is created; otherwise a toast appears and the recycler
 * gets no adapter. A tap derives a security label from the saved entry. Forgetting removes the
 * network from the platform, saves the configuration and drops the row at the tapped position.
 */
package com.zennora.manager.network.wireless.connection.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.zennora.manager.network.wireless.connection.R;
import com.zennora.manager.network.wireless.connection.adapter.SavedAdapter;
import com.zennora.manager.network.wireless.connection.dialog.DialogSavedWifi;
import com.zennora.manager.network.wireless.connection.uitl.Utils;

import java.util.ArrayList;
import java.util.List;

public class FragmentSaved extends Fragment {
    private static final String TAG = "FragmentSaved";
    private WifiManager mWifiManager;
    private RecyclerView mRecycler;
    private List<WifiConfiguration> list;
    private SavedAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_saved, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Starts empty, so init still hands the adapter a list if the WifiManager lookup returned
        // null.
        list = new ArrayList<>();
        mRecycler = view.findViewById(R.id.list_save);
        if (Utils.checkWifiEnabled(getActivity())) {
            init();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_wifi), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Replaces list with the platform's configured networks and hands that same list to a new
     * adapter; the click handler and the forget callback later read and edit it by position.
     */
    private void init() {
        if (mWifiManager != null) {
            list = mWifiManager.getConfiguredNetworks();
        }

        mAdapter = new SavedAdapter(getActivity(), list);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity().getApplicationContext());
        mRecycler.setLayoutManager(manager);
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setAdapter(mAdapter);

        mAdapter.setOnItemClickedListener((position, ssid) -> {
            String security;
            // On Android 6 and later, WPA_PSK is tested before WPA_EAP, and anything else reads as
            // OPEN. Below 6, every entry is labelled WPA/PSK without its key management being
            // checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (list.get(position).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                    security = "WPA/PSK";
                } else if (list.get(position).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
                    security = "WPA/EAP";
                } else {
                    security = "OPEN";
                }
            } else {
                security = "WPA/PSK";
            }
            // The id comes from the tapped entry's networkId and returns unchanged through
            // forgetWifi.
            DialogSavedWifi dialog = new DialogSavedWifi(getActivity(), ssid, security, list.get(position).networkId, new DialogSavedWifi.OnForgetSavedClicked() {
                @Override
                public void forgetWifi(int id) {
                    // The network is removed by id, saveConfiguration persists that, and then the
                    // row at the captured position leaves the list. For example, forgetting row 2
                    // of 5 leaves 4 rows, and the old row 3 becomes row 2.
                    mWifiManager.removeNetwork(id);
                    mWifiManager.saveConfiguration();
                    list.remove(position);
                    mAdapter.notifyDataSetChanged();
                }
            });
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(wlp);
            dialog.show();
        });
    }

}
