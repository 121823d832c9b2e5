/*
 * Plain stand-in for the ad service: it serves no ad. b (banner into the given layout) reports
 * onError, so the caller keeps its ad area hidden; f (ad on leaving) shows nothing.
 */
package com.zennora.manager.network.wireless.connection.uitl;

import android.app.Activity;
import android.widget.RelativeLayout;

public class Ads {

    public interface OnAdsListener {
        void onError();

        void onAdLoaded();

        void onAdOpened();
    }

    public static void b(Activity activity, RelativeLayout layout, OnAdsListener listener) {
        listener.onError();
    }

    public static void f(Activity activity) {
    }
}
