/*
 * Shows the open-hotspot warning layout, whose ok button only dismisses the dialog; nothing is
 * reported back to the caller.
 */
package com.zennora.manager.network.wireless.connection.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.zennora.manager.network.wireless.connection.R;

/**
 * Warns that an OPEN hotspot has no password.
 */
public class HotspotOpenWarningDialog extends Dialog {

    public HotspotOpenWarningDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain a view with the id ok.
        setContentView(R.layout.dialog_open_warning);
        findViewById(R.id.ok).setOnClickListener(v -> dismiss());
    }
}
