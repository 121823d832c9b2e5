/*
 * Inflates the rate layout and routes its later and rate buttons to the listener given at
 * construction; the dialog keeps no other state.
 */
package com.zennora.manager.network.wireless.connection.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.zennora.manager.network.wireless.connection.R;

/**
 * Asks the leaving user to rate the app; both buttons close the dialog before telling the listener.
 */
public class DialogRate extends Dialog {
    private OnButtonClicked listener;

    public interface OnButtonClicked {
        void laterClicked();

        void rateClicked();
    }

    /**
     * The listener is called without a null check, so passing null fails on the first button
     * click.
     */
    public DialogRate(Activity activity, OnButtonClicked listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold views with the ids later and rate, or findViewById returns null
        // here.
        setContentView(R.layout.dialog_rate);
        findViewById(R.id.later).setOnClickListener(v -> {
            dismiss();
            listener.laterClicked();
        });
        findViewById(R.id.rate).setOnClickListener(v -> {
            dismiss();
            listener.rateClicked();
        });
    }
}
