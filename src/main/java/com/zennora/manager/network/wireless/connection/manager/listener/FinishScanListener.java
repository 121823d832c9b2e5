package com.zennora.manager.network.wireless.connection.manager.listener;

import com.zennora.manager.network.wireless.connection.model.ClientScanResult;

import java.util.ArrayList;

public interface FinishScanListener {

    /**
     * Called on the main thread with the hotspot's clients, empty when there are none.
     */
    void onFinishScan(ArrayList<ClientScanResult> clients);
}
