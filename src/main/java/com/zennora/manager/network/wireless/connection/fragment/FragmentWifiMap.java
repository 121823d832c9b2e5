/*
 * Lists nearby Wi-Fi access points in a vertical RecyclerView through WifiDistanceAdapter. The
 * list is built once in onViewCreated from the scan results held by the WiFiManager singleton, and
 * this fragment does not refresh it.
 */
package com.zennora.manager.network.wireless.connection.fragment;

import android.net.wifi.ScanResult;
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

import com.kongqw.wifilibrary.WiFiManager;
import com.zennora.manager.network.wireless.connection.R;
import com.zennora.manager.network.wireless.connection.adapter.WifiDistanceAdapter;

import java.util.List;

public class FragmentWifiMap extends Fragment {
    private RecyclerView mRecycler;
    private WifiDistanceAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wifi_map, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecycler = view.findViewById(R.id.list_save);
        // A snapshot of the library's last scan, fetched with the application context; a later
        // scan is not reflected until the view is created again.
        List<ScanResult> scanResults = WiFiManager.getInstance(getActivity().getApplicationContext()).getScanResults();
        mAdapter = new WifiDistanceAdapter(getActivity(), scanResults);
        // The default LinearLayoutManager lays the rows out vertically, one access point per row.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        mRecycler.setLayoutManager(llm);
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setAdapter(mAdapter);

    }
}
