package com.zennora.manager.network.wireless.connection.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.zennora.manager.network.wireless.connection.R;
import com.zennora.manager.network.wireless.connection.uitl.PreferenceUtils;

/**
 * Tells how the hotspot is used. Once it has been shown, the has-shown-used-dialog flag is set so
 * that it is not shown again.
 */
public class UsedDialog extends Dialog {

    public UsedDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_used);
        findViewById(R.id.ok).setOnClickListener(v -> dismiss());
        PreferenceUtils.setHasShowUsedDialog(true, getContext());
    }
}
