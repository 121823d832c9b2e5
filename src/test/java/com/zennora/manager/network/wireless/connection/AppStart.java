/*
 * Sets up Robolectric's Wi-Fi shadows and a local speed-test server, launches MainActivity, runs
 * the speed test on its page and then prints the visible content of each of the five pages in
 * turn. describe walks each page's view tree depth first and writes one entry per visible text,
 * image, gauge or spinner, folding each list row onto a single line.
 */
package com.zennora.manager.network.wireless.connection;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zennora.manager.network.wireless.connection.activity.MainActivity;
import com.zennora.manager.network.wireless.connection.fragment.FragmentRecentWifi;
import com.zennora.manager.network.wireless.connection.fragment.FragmentSaved;
import com.zennora.manager.network.wireless.connection.fragment.FragmentTestSpeed;
import com.zennora.manager.network.wireless.connection.fragment.FragmentWifiHotspot;
import com.zennora.manager.network.wireless.connection.fragment.FragmentWifiMap;
import com.zennora.manager.network.wireless.connection.model.ArcProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

import stubs.SpeedTestServer;

/**
 * The start command (README): the app under Robolectric as Android starts it, on a host whose
 * Wi-Fi sees two networks and is connected to one, with a saved hotspot configuration, and with
 * the speed-test stand-in on port 8080.
 * Prints what each of the five pages shows, after a run of the speed test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Two scan results: a secured network at -55 dBm on 2437 MHz and an open one at -75 dBm on
        // 5180 MHz.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                TestApp.network("Home", "[WPA2-PSK-CCMP][ESS]", -55, 2437),
                TestApp.network("Cafe", "[ESS]", -75, 5180)));
        WifiConfiguration home = new WifiConfiguration();
        // WifiConfiguration keeps a plain-text SSID inside double quotes, while the connection
        // info below is given the bare name.
        home.SSID = "\"Home\"";
        home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        // The id that addNetwork returns ties the current connection to the saved Home
        // configuration.
        shadowOf(info).setNetworkId(wifiManager.addNetwork(home));
        shadowOf(wifiManager).setConnectionInfo(info);
        WifiConfiguration hotspot = new WifiConfiguration();
        hotspot.SSID = "AndroidAP";
        hotspot.preSharedKey = "hotspot-password";
        // Gives getWifiApConfiguration a configuration to return, with this SSID and password.
        wifiManager.setWifiApConfiguration(hotspot);
        HttpServer speedTestServer = SpeedTestServer.start(8080, "0", "0");

        MainActivity activity = TestApp.start();
        print("Nearby networks", TestApp.page(activity, 0, FragmentRecentWifi.class));
        print("Saved networks", TestApp.page(activity, 1, FragmentSaved.class));
        Fragment speed = TestApp.page(activity, 2, FragmentTestSpeed.class);
        // The start button is clicked, and the test waits until it is enabled again, with a limit
        // of 70 000 ms, before the page is printed.
        View start = speed.getView().findViewById(R.id.btn_test);
        start.performClick();
        TestApp.waitFor(start::isEnabled, 70_000);
        print("Speed test", speed);
        print("Distance", TestApp.page(activity, 3, FragmentWifiMap.class));
        print("Hotspot", TestApp.page(activity, 4, FragmentWifiHotspot.class));
        // Stopped with no delay once every page has been printed.
        speedTestServer.stop(0);
    }

    private static void print(String title, Fragment page) {
        StringBuilder out = new StringBuilder("== " + title + "\n");
        describe(TestApp.layout(page.getView()), out, "");
        System.out.print(out);
    }

    /** Visible texts and images, a line each; each list row on one line. */
    private static void describe(View view, StringBuilder out, String row) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line = ((TextView) view).getText().toString();
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // The resource id the drawable was created from; when it is 0 or less, nothing is
            // printed for the image.
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            line = id <= 0 ? null : "[" + view.getResources().getResourceEntryName(id) + "]";
        } else if (view instanceof ArcProgress) {
            line = "(gauge " + ((ArcProgress) view).getProgress() + ")";
        } else if (view instanceof Spinner && ((Spinner) view).getSelectedItem() != null) {
            line = "<" + ((Spinner) view).getSelectedItem() + ">";
        }
        if (line != null) {
            // Outside a list row each entry gets its own indented line; inside one it is appended
            // after a space with no line break.
            out.append(row.isEmpty() ? "  " : " ").append(line).append(row.isEmpty() ? "\n" : "");
        }
        // A Spinner's children are not walked, since its selection has already been printed.
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each RecyclerView child is one row: it starts with "  -", collects its
                // descendants' entries on that line and ends with a newline, so a row with the
                // texts Home and -55 prints "  - Home -55".
                if (view instanceof RecyclerView) {
                    out.append("  -");
                    describe(group.getChildAt(i), out, "row");
                    out.append("\n");
                } else {
                    describe(group.getChildAt(i), out, row);
                }
            }
        }
    }
}
