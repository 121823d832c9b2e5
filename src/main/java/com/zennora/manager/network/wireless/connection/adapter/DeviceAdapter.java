/*
 * Shows a list of client devices, one row per entry, with the device name, IP address and MAC
 * address as text. The adapter holds the caller's list itself, so edits to that list appear once
 * the caller notifies the adapter.
 */
package com.zennora.manager.network.wireless.connection.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennora.manager.network.wireless.connection.R;
import com.zennora.manager.network.wireless.connection.model.ClientScanResult;

import java.util.ArrayList;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The constructor replaces this empty default with the caller's list.
     */
    private ArrayList<ClientScanResult> clients = new ArrayList<>();


    public DeviceAdapter(Context context, ArrayList<ClientScanResult> clientsContact) {
        this.mContext = context;
        this.clients = clientsContact;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with the parent's context and without attaching, since the RecyclerView adds
        // the row itself.
        View v = inflater.inflate(R.layout.item_device, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every bind sets all three fields, so a reused holder never keeps another client's text.
        holder.tv_client_name.setText(clients.get(position).getDevice());
        holder.tv_ip.setText(clients.get(position).getIpAddr());
        holder.tv_mac.setText(clients.get(position).getHWAddr());
    }

    @Override
    public int getItemCount() {
        return clients.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_client_name, tv_ip, tv_mac;

        public ViewHolder(View v) {
            super(v);
            // Looks up the row's three text views once, so binding does not search the layout
            // again.
            tv_client_name = v.findViewById(R.id.txt_name);
            tv_ip = v.findViewById(R.id.txt_ip_address);
            tv_mac = v.findViewById(R.id.txt_mac_address);
        }
    }

}
