package com.zennora.manager.network.wireless.connection.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the DNS servers of the current connection.
 */
public class DnsServersDetector {
    private final Context context;

    public DnsServersDetector(Context context) {
        this.context = context;
    }

    /**
     * The active network's DNS servers as text; a single empty entry when none is known.
     */
    public String[] getServers() {
        List<String> servers = new ArrayList<>();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties properties = cm.getLinkProperties(cm.getActiveNetwork());
        if (properties != null) {
            for (InetAddress address : properties.getDnsServers()) {
                servers.add(address.getHostAddress());
            }
        }
        if (servers.isEmpty()) {
            servers.add("");
        }
        return servers.toArray(new String[0]);
    }
}
