/*
 * Shows each scanned network's name with a rough distance in metres, derived from its frequency
 * and signal level. The estimate is computed fresh on every bind from the ScanResult at that
 * position, and nothing is cached.
 */
package com.zennora.manager.network.wireless.connection.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennora.manager.network.wireless.connection.R;

import java.text.DecimalFormat;
import java.util.List;

public class WifiDistanceAdapter extends RecyclerView.Adapter<WifiDistanceAdapter.DistanceHolder> {

    private Context mContext;
    private List<ScanResult> scanResults;

    public WifiDistanceAdapter(Context context, List<ScanResult> scanResults) {
        this.mContext = context;
        this.scanResults = scanResults;
    }

    @NonNull
    @Override
    public DistanceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_wifi_distance, parent, false);
        return new DistanceHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DistanceHolder distanceHolder, int position) {

        ScanResult scanResult = scanResults.get(position);

        distanceHolder.ssid.setText(scanResult.SSID);

        int freq = scanResult.frequency;
        int dB = scanResult.level;

        // free-space path loss: distance in metres from frequency (MHz) and signal level (dBm)
        double exp = (27.55 - (20 * Math.log10(freq)) + Math.abs(dB)) / 20.0;
        // Math.abs makes the formula use the magnitude of the dBm value. For example, at 2412 MHz
        // and -60 dBm, 20*log10(2412) is about 67.65, so exp = (27.55 - 67.65 + 60) / 20, about
        // 0.995, and distance = 10^0.995, about 9.89 m. Each further 20 dB of weakness raises exp
        // by one and so multiplies the distance by ten.
        double distance = Math.pow(10.0, exp);

        // Formats with two decimals and at least one integer digit, so 0.5 shows as 0.50m.
        DecimalFormat format = new DecimalFormat("0.00");
        distanceHolder.txtDistance.setText(format.format(distance) + "m");
    }

    @Override
    public int getItemCount() {
        return scanResults.size();
    }

    class DistanceHolder extends RecyclerView.ViewHolder {
        private TextView ssid;
        private TextView txtDistance;

        public DistanceHolder(@NonNull View itemView) {
            super(itemView);
            ssid = itemView.findViewById(R.id.ssid);
            txtDistance = itemView.findViewById(R.id.distance);
        }
    }
}
