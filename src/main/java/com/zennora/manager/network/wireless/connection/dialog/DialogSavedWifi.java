/*
 * Shows a saved network's name and security label with forget and cancel actions. Forget closes
 * the dialog and hands the network id given at construction to the caller's callback, while cancel
 * only closes it.
 */
package com.zennora.manager.network.wireless.connection.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennora.manager.network.wireless.connection.R;

public class DialogSavedWifi extends AlertDialog {
    private String ssid;
    private String security;
    /**
     * A configured-network id that is passed back unchanged through forgetWifi; this dialog never
     * reads or checks it.
     */
    private int id;
    private OnForgetSavedClicked listener;

    public interface OnForgetSavedClicked {
        void forgetWifi(int id);
    }


    public DialogSavedWifi(Context context, String ssid, String security, int id, OnForgetSavedClicked listener) {
        super(context);
        this.ssid = ssid;
        this.security = security;
        this.id = id;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_saved);
        TextView ssidTxt, securityTxt, cancel, forget;
        ssidTxt = findViewById(R.id.ssid);
        securityTxt = findViewById(R.id.security);
        forget = findViewById(R.id.forget);
        cancel = findViewById(R.id.cancel);
        // Every double quote is stripped for display, so a name stored as "Home", quotes included,
        // is shown as Home.
        ssidTxt.setText(ssid.replace("\"", ""));
        securityTxt.setText(security);

        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.forgetWifi(id);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
