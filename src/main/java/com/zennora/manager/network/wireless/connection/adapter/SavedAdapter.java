/*
 * Binds saved network configurations to rows that show each network's name, and forwards row
 * clicks to one listener set from outside. The caller's list is held directly. The listener must
 * be set through setOnItemClickedListener before any row is clicked, since the click handler calls
 * it without a check.
 */
package com.zennora.manager.network.wireless.connection.adapter;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.manager.network.wireless.connection.R;

import java.util.List;

/**
 * Lists saved network configurations. A row click reports that row's position and SSID.
 */
public class SavedAdapter extends RecyclerView.Adapter<SavedAdapter.SavedHolder> {

    private Context mContext;
    private List<WifiConfiguration> list;
    private OnItemClickedListener listener;

    public SavedAdapter(Context context, List<WifiConfiguration> list) {
        this.mContext = context;
        this.list = list;
    }

    @NonNull
    @Override
    public SavedHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_saved, parent, false);
        return new SavedHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SavedHolder savedHolder, int position) {
        WifiConfiguration config = list.get(position);
        // Saved SSIDs are stored inside double quotes, and every quote character is removed for
        // display, so "Home" shows as Home.
        savedHolder.ssid.setText(config.SSID.replace("\"", ""));

        savedHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at click time rather than the bound position, so a
                // row that has moved reports where it is now. The SSID passed on is the raw stored
                // one, quotes included.
                listener.onWifiClick(savedHolder.getAdapterPosition(), list.get(savedHolder.getAdapterPosition()).SSID);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class SavedHolder extends RecyclerView.ViewHolder {
        private TextView ssid;
        private LinearLayout root;

        public SavedHolder(@NonNull View itemView) {
            super(itemView);

            ssid = itemView.findViewById(R.id.ssid);
            root = itemView.findViewById(R.id.root);
        }
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickedListener {
        public void onWifiClick(int position, String ssid);
    }
}
