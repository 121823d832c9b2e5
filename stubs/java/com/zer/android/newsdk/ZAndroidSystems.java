/*
 * Plain stand-in for an outside SDK that the app initialises. It does no work of its own; each
 * call is logged under the tag "ZAndroidSystems".
 */
package com.zer.android.newsdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

public class ZAndroidSystems {

    private static final String TAG = "ZAndroidSystems";

    public static void initApplication(Application application, String packageName) {
        Log.i(TAG, "initApplication " + packageName);
    }

    public static void init(Activity activity) {
        Log.i(TAG, "init " + activity.getClass().getSimpleName());
    }

    public static void onPermissionGranted(Activity activity) {
        Log.i(TAG, "onPermissionGranted " + activity.getClass().getSimpleName());
    }
}
