package com.zennora.manager.network.wireless.connection.model;

/**
 * One hotspot client, as the ARP table lists it: its IP and MAC address and the network interface
 * it was seen on.
 */
public class ClientScanResult {
    private final String ipAddr;
    private final String hWAddr;
    private final String device;

    public ClientScanResult(String ipAddr, String hWAddr, String device) {
        this.ipAddr = ipAddr;
        this.hWAddr = hWAddr;
        this.device = device;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public String getHWAddr() {
        return hWAddr;
    }

    public String getDevice() {
        return device;
    }
}
