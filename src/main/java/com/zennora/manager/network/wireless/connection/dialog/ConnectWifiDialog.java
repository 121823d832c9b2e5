/*
 * Shows a dialog with a network name, a password field and a show/hide check box, and passes the
 * typed password to a callback when the connect text is tapped. The name and the callback are
 * fixed in the constructor, while the views are looked up in onCreate, so they exist only once the
 * dialog has been shown.
 */
package com.zennora.manager.network.wireless.connection.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zennora.manager.network.wireless.connection.R;

public class ConnectWifiDialog extends Dialog {
    private Context context;
    private String ssid;

    private TextView txtSSID;
    private TextView txtConnect;
    private EditText editPass;
    private AppCompatCheckBox check;

    private OnConnectClicked listener;

    public ConnectWifiDialog(@NonNull Context context, String ssid, OnConnectClicked listener) {
        super(context);
        this.ssid = ssid;
        this.listener = listener;
    }


    /**
     * Receives the password text exactly as typed, an empty string when the field was left blank;
     * by then the dialog has already been dismissed.
     */
    public interface OnConnectClicked {
        void connect(String pass);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_connect);
        txtSSID = findViewById(R.id.ssid);
        txtConnect = findViewById(R.id.connect);
        editPass = findViewById(R.id.password);
        check = findViewById(R.id.check);
        txtSSID.setText(ssid);
        // Unchecked sets the text class together with the password variation, which masks the
        // input; checked sets the password variation bits alone. In both branches the cursor is
        // put back after the last character.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    editPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    editPass.setSelection(editPass.getText().length());
                } else{
                    editPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    editPass.setSelection(editPass.getText().length());
                }
            }
        });

        txtConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.connect(editPass.getText().toString());
            }
        });

    }
}
