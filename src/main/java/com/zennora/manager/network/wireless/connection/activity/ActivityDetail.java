/*
 * Shows the details of the current Wi-Fi connection. The SSID, IPv4 and MAC come from
 * WifiManager's connection info, and the signal dots, frequency and security text come from the
 * launching intent's extras. The DNS server comes from DnsServersDetector, and the IPv6 address
 * from the device's network interfaces. A runnable posted on the main-thread Handler reruns every
 * second and shows the bytes received and sent since its previous run, until onDestroy removes it.
 * The forget button removes the connected network from the saved configurations and closes the
 * screen; cancel only closes it.
 */
package com.zennora.manager.network.wireless.connection.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.manager.network.wireless.connection.R;
import com.zennora.manager.network.wireless.connection.model.DnsServersDetector;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

public class ActivityDetail extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ActivityDetail";
    private TextView btnForget, btnCancel, download, upload, txtSSID, txtFrequency, txtSecurity, txtIPv4, txtIPv6, txtMAC,
            txtDNS;
    private WifiManager mWifiManager;
    private ScanResult result;
    /**
     * Built with no looper argument while the activity is constructed, so it binds to the main
     * thread's looper and mRunnable may touch views.
     */
    private Handler mHandler = new Handler();
    private WifiInfo mInfo;
    private ImageView dot1, dot2, dot3, dot4, dot5;
    /**
     * Byte totals as of the previous refresh; each run of mRunnable subtracts them from the
     * current totals and then replaces them.
     */
    private long mStartRX = 0;
    private long mStartTX = 0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        initUI();

    }

    @SuppressLint("HardwareIds")
    private void initUI() {
        btnForget = findViewById(R.id.forget);
        btnCancel = findViewById(R.id.cancel);
        download = findViewById(R.id.down_speed);
        upload = findViewById(R.id.up_speed);
        txtSSID = findViewById(R.id.ssid);
        dot1 = findViewById(R.id.dot_1);
        dot2 = findViewById(R.id.dot_2);
        dot3 = findViewById(R.id.dot_3);
        dot4 = findViewById(R.id.dot_4);
        dot5 = findViewById(R.id.dot_5);
        txtFrequency = findViewById(R.id.frequency);
        txtSecurity = findViewById(R.id.security);
        txtMAC = findViewById(R.id.mac);
        txtIPv4 = findViewById(R.id.ipv4);
        txtIPv6 = findViewById(R.id.ipv6);
        txtDNS = findViewById(R.id.dns);
        btnCancel.setOnClickListener(this);
        btnForget.setOnClickListener(this);
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mInfo = mWifiManager.getConnectionInfo();
        Intent intent = getIntent();
        // The extra is passed to calculateSignalLevel below as an RSSI; a missing extra gives 0.
        int signal = intent.getIntExtra("signal_level", 0);
        // getSSID wraps a UTF-8 name in double quotes, so "\"Home\"" is shown as Home.
        txtSSID.setText(mInfo.getSSID().replace("\"", ""));
        // Levels 0 to 4 light one to five dots from the left, so the weakest signal shows one dot
        // and the strongest all five, which the default branch lights.
        switch (WifiManager.calculateSignalLevel(signal, 5) + 1) {
            case 1:
                dot1.setImageResource(R.drawable.ic_dot_true);
                dot2.setImageResource(R.drawable.ic_dot_false);
                dot3.setImageResource(R.drawable.ic_dot_false);
                dot4.setImageResource(R.drawable.ic_dot_false);
                dot5.setImageResource(R.drawable.ic_dot_false);
                break;
            case 2:
                dot1.setImageResource(R.drawable.ic_dot_true);
                dot2.setImageResource(R.drawable.ic_dot_true);
                dot3.setImageResource(R.drawable.ic_dot_false);
                dot4.setImageResource(R.drawable.ic_dot_false);
                dot5.setImageResource(R.drawable.ic_dot_false);
                break;
            case 3:
                dot1.setImageResource(R.drawable.ic_dot_true);
                dot2.setImageResource(R.drawable.ic_dot_true);
                dot3.setImageResource(R.drawable.ic_dot_true);
                dot4.setImageResource(R.drawable.ic_dot_false);
                dot5.setImageResource(R.drawable.ic_dot_false);
                break;
            case 4:
                dot1.setImageResource(R.drawable.ic_dot_true);
                dot2.setImageResource(R.drawable.ic_dot_true);
                dot3.setImageResource(R.drawable.ic_dot_true);
                dot4.setImageResource(R.drawable.ic_dot_true);
                dot5.setImageResource(R.drawable.ic_dot_false);
                break;
            default:
                dot1.setImageResource(R.drawable.ic_dot_true);
                dot2.setImageResource(R.drawable.ic_dot_true);
                dot3.setImageResource(R.drawable.ic_dot_true);
                dot4.setImageResource(R.drawable.ic_dot_true);
                dot5.setImageResource(R.drawable.ic_dot_true);
                break;
        }
        // The frequency and capability strings come from the launching intent, not from mInfo.
        txtFrequency.setText(intent.getIntExtra("freq", 0) + " Mhz");
        txtSecurity.setText(intent.getStringExtra("capabilities"));
        // getIpAddress packs the IPv4 address into an int, and formatIpAddress turns it back into
        // dotted text.
        String ipAddress = Formatter.formatIpAddress(mInfo.getIpAddress());

        DnsServersDetector dns = new DnsServersDetector(ActivityDetail.this);
        String[] servers = dns.getServers();
        // Only the first server returned by the detector is shown.
        txtDNS.setText(servers[0]);
        txtIPv4.setText(ipAddress);
        txtIPv6.setText(getLocalIpV6());
        txtMAC.setText(mInfo.getMacAddress());
        // Starts the once-a-second traffic refresh from the current totals; the first run happens
        // on the next main-loop pass.
        mStartRX = TrafficStats.getTotalRxBytes();
        mStartTX = TrafficStats.getTotalTxBytes();
        mHandler.post(mRunnable);

    }
    @SuppressWarnings("finally")
    public String getLocalIpV6() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    // Each address is printed to standard output as it is checked.
                    System.out.println("ip1--:" + ip);
                    System.out.println("ip2--:" + ip.getHostAddress());
                    if (!ip.isLoopbackAddress() && (ip instanceof Inet6Address)) {
                        return ip.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Each run shows the traffic since the previous run, then moves both start values forward and
     * schedules itself again.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // rxTotal is read before the difference is taken, and it becomes the next start value.
            long rxTotal = TrafficStats.getTotalRxBytes();
            long rxBytes = TrafficStats.getTotalRxBytes() - mStartRX;
            download.setText(Long.toString(rxBytes));
            // The value is divided by 1024 at most three times while it stays at or above 1024,
            // and only the bare number is shown. For example, 3,500,000 bytes becomes 3417 and
            // then 3, and the label reads 3 with no unit.
            if (rxBytes >= 1024) {
                rxBytes = rxBytes / 1024;
                download.setText(Long.toString(rxBytes));
                if (rxBytes >= 1024) {
                    rxBytes = rxBytes / 1024;
                    download.setText(Long.toString(rxBytes));
                    if (rxBytes >= 1024) {
                        rxBytes = rxBytes / 1024;
                        download.setText(Long.toString(rxBytes));
                    }
                }
            }

            mStartRX = rxTotal;
            long txTotal = TrafficStats.getTotalTxBytes();
            long txBytes = TrafficStats.getTotalTxBytes() - mStartTX;
            upload.setText(Long.toString(txBytes));
            // Upload uses the same scaling as download: 2048 bytes shows as 2.
            if (txBytes >= 1024) {
                txBytes = txBytes / 1024;
                upload.setText(Long.toString(txBytes));
                if (txBytes >= 1024) {
                    txBytes = txBytes / 1024;
                    upload.setText(Long.toString(txBytes));
                    if (txBytes >= 1024) {
                        txBytes = txBytes / 1024;
                        upload.setText(Long.toString(txBytes));
                    }
                }
            }
            mStartTX = txTotal;
            // Reposting only after both labels are set gives one update about a second after each
            // run ends.
            mHandler.postDelayed(mRunnable, 1000);
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the refresh, so it no longer reposts itself and holds on to the closed screen.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Forget looks for the connected network's id among the configured networks; on a match it
        // removes that network and saves the configuration. The screen then closes whether or not
        // a match was found.
        if (v.getId() == R.id.forget) {
            List<WifiConfiguration> networks = mWifiManager.getConfiguredNetworks();
            int currentId = mWifiManager.getConnectionInfo().getNetworkId();
            for (int i = 0; i < networks.size(); i++) {
                if (networks.get(i).networkId == currentId) {
                    mWifiManager.removeNetwork(currentId);
                    mWifiManager.saveConfiguration();
                }
            }
            finish();
        } else {
            // Only the forget and cancel buttons register this listener, so this branch handles
            // cancel.
            finish();
        }
    }
}
