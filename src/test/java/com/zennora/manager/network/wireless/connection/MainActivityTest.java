/*
 * Launches MainActivity through TestApp and checks its five-page pager with matching dot tabs, the
 * Wi-Fi switch and the rating dialog shown on back. The Wi-Fi switch test drives the shadow
 * WifiManager and checks three things in step: the radio state, the stored access choice and the
 * switch icon.
 */
package com.zennora.manager.network.wireless.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zennora.manager.network.wireless.connection.activity.MainActivity;
import com.zennora.manager.network.wireless.connection.dialog.DialogRate;
import com.zennora.manager.network.wireless.connection.uitl.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsFivePagesWithDotsOnceLocationIsGranted() {
        MainActivity activity = TestApp.start();
        ViewPager pager = activity.findViewById(R.id.pager);
        // The pager adapter and the dot indicator must agree: five pages and five tabs.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, ((TabLayout) activity.findViewById(R.id.tabDots)).getTabCount());
        // The ad container is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_ads).getVisibility());
        // Launch writes a log line starting with "init " under the app's log tag.
        assertTrue(ShadowLog.getLogsForTag("ZAndroidSystems").stream().anyMatch(log -> log.msg.startsWith("init ")));
    }

    @Test
    public void wifiSwitchTurnsWifiOnAndOffAndStoresTheChoice() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is turned off before launch so the activity reads the off state and shows ic_off.
        wifiManager.setWifiEnabled(false);
        MainActivity activity = TestApp.start();
        ImageView button = activity.findViewById(R.id.button);
        assertEquals(R.drawable.ic_off, shadowOf(button.getDrawable()).getCreatedFromResId());

        // One click turns Wi-Fi on, stores true as the access choice and swaps the icon; the
        // second click reverses all three.
        button.performClick();
        assertTrue(wifiManager.isWifiEnabled());
        assertTrue(PreferenceUtils.getWifiAccess(context));
        assertEquals(R.drawable.ic_on, shadowOf(button.getDrawable()).getCreatedFromResId());

        button.performClick();
        assertFalse(wifiManager.isWifiEnabled());
        assertFalse(PreferenceUtils.getWifiAccess(context));
        assertEquals(R.drawable.ic_off, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backAsksForARatingThenLaterClosesAndRateOpensTheStorePage() {
        MainActivity activity = TestApp.start();
        // The first back press shows DialogRate instead of finishing.
        activity.onBackPressed();
        DialogRate dialog = (DialogRate) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        dialog.findViewById(R.id.rate).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rate opens the store's details page for this app's own package name and leaves the
        // activity running.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Back is pressed again to bring the dialog back; "later" then finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.later).performClick();
        assertTrue(activity.isFinishing());
    }
}
