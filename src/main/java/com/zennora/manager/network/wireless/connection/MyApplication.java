/*
 * Application subclass that sets up MultiDex while its base context is attached, then passes
 * itself and its package name to ZAndroidSystems.initApplication when it is created.
 */
package com.zennora.manager.network.wireless.connection;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.zer.android.newsdk.ZAndroidSystems;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ZAndroidSystems.initApplication(this, getApplicationContext().getPackageName());

    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs in attachBaseContext, before onCreate, so classes kept in secondary dex files
        // can load by the time the app starts.
        MultiDex.install(this);
    }
}
