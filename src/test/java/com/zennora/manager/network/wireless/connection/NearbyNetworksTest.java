/*
 * Tests the nearby-networks page (pager page 0), the connect dialog, the network detail screen and
 * the configurations saved through WifiManager, all against Robolectric's shadow Wi-Fi. The
 * @Before method sets four scan results and marks "Home" as the connected, saved network at a 50%
 * signal level. Tests tap rows by position, and the positions follow the scan order set there: 0
 * Home, 1 Cafe, 2 Old, 3 Office. Connecting goes through ConnectWifiDialog to addNetwork and
 * enableNetwork. A tap on the connected network opens ActivityDetail, which refreshes its traffic
 * figures once a second until it is destroyed.
 */
package com.zennora.manager.network.wireless.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.manager.network.wireless.connection.activity.ActivityDetail;
import com.zennora.manager.network.wireless.connection.activity.MainActivity;
import com.zennora.manager.network.wireless.connection.dialog.ConnectWifiDialog;
import com.zennora.manager.network.wireless.connection.fragment.FragmentRecentWifi;
import com.zennora.manager.network.wireless.connection.receiver.WifiChangedReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NearbyNetworksTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

    @Before
    public void connectToHome() {
        // Each entry gives SSID, capabilities string, signal in dBm and frequency in MHz; the
        // capabilities string decides the security label shown.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                TestApp.network("Home", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
                TestApp.network("Cafe", "[ESS]", -70, 5180),
                TestApp.network("Old", "[WEP][ESS]", -80, 2437),
                TestApp.network("Office", "[WPA2-PSK-CCMP][ESS]", -60, 2462)));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        // The saved configuration uses the quoted SSID form, while WifiInfo gets the bare name.
        // Taking the network id from addNetwork ties the connection to a saved configuration.
        shadowOf(info).setNetworkId(wifiManager.addNetwork(config("\"Home\"")));
        shadowOf(wifiManager).setConnectionInfo(info);
        // A static shadow setting, so it fixes the computed signal level for every network in the
        // test.
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
    }

    private static WifiConfiguration config(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        return config;
    }

    private RecyclerView scannedList(MainActivity activity) {
        // Forces a layout pass so that getChildAt returns bound rows.
        return TestApp.layout(TestApp.page(activity, 0, FragmentRecentWifi.class).getView().findViewById(R.id.rc_view));
    }

    private WifiConfiguration saved(String ssid) {
        // Matches the quoted SSID form; get() throws if no such network is saved, which fails the
        // test.
        return wifiManager.getConfiguredNetworks().stream().filter(c -> c.SSID.equals(ssid)).findFirst().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scanListsEachNetworkWithConnectedMarkSecurityAndSignalDots() {
        // 0% maps to the lowest level, which lights one dot.
        ShadowWifiManager.setSignalLevelInPercent(0f);
        RecyclerView list = scannedList(TestApp.start());
        assertEquals(4, list.getAdapter().getItemCount());
        View home = list.getChildAt(0);
        View cafe = list.getChildAt(1);
        assertEquals("Home", text(home, R.id.txt_name));
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_state).getVisibility());
        assertEquals(View.GONE, cafe.findViewById(R.id.txt_state).getVisibility());
        // Capabilities map to labels: "[WPA2-PSK-CCMP][ESS]" gives "WPA/WPA2 PSK", "[ESS]" alone
        // gives "OPEN" and "[WEP][ESS]" gives "WEP".
        assertEquals("WPA/WPA2 PSK", text(home, R.id.txt_security_status));
        assertEquals("OPEN", text(cafe, R.id.txt_security_status));
        assertEquals("WEP", text(list.getChildAt(2), R.id.txt_security_status));
        // the weakest signal, level 0 of 0..4, lights one dot
        int[] dots = {R.id.dot_1, R.id.dot_2, R.id.dot_3, R.id.dot_4, R.id.dot_5};
        int[] expected = {R.drawable.ic_dot_true, R.drawable.ic_dot_false, R.drawable.ic_dot_false,
                R.drawable.ic_dot_false, R.drawable.ic_dot_false};
        for (int i = 0; i < dots.length; i++) {
            ImageView dot = home.findViewById(dots[i]);
            assertEquals(expected[i], shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void emptyScanShowsTheMessageAndPullToRefreshScansAgain() throws Exception {
        shadowOf(wifiManager).setScanResults(Collections.emptyList());
        MainActivity activity = TestApp.start();
        View page = TestApp.page(activity, 0, FragmentRecentWifi.class).getView();
        // The page reloads its list when this broadcast arrives; with no results it shows the
        // no_wifi view and hides the list.
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        TestApp.idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_wifi).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rc_view).getVisibility());

        shadowOf(wifiManager).setScanResults(Collections.singletonList(TestApp.network("Home", "[ESS]", -50, 2412)));
        // SwipeRefreshLayout has no public getter for its listener, so the private mListener field
        // is read by reflection and onRefresh is called as the pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.refresh_layout))).onRefresh();
        TestApp.idle();
        assertEquals(View.GONE, page.findViewById(R.id.no_wifi).getVisibility());
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.rc_view)).getAdapter().getItemCount());
    }

    @Test
    public void openAndWepNetworksAreAddedWithTheirKeySettings() {
        RecyclerView list = scannedList(TestApp.start());
        // Rows 1 and 2 are Cafe (open) and Old (WEP), and both get the same typed key.
        for (int row = 1; row <= 2; row++) {
            list.getChildAt(row).performClick();
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.password)).setText("old-key");
            ShadowDialog.getLatestDialog().findViewById(R.id.connect).performClick();
        }
        WifiConfiguration open = saved("\"Cafe\"");
        // For the open network the typed key is ignored: NONE key management and no WEP key are
        // saved.
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertNull(open.wepKeys[0]);
        // The WEP key is stored wrapped in quotes.
        assertEquals("\"old-key\"", saved("\"Old\"").wepKeys[0]);
    }

    @Test
    public void tapOnAnotherNetworkAsksForThePasswordAndConnects() {
        // saved before with another password
        wifiManager.addNetwork(config("\"Office\""));
        RecyclerView list = scannedList(TestApp.start());
        list.getChildAt(3).performClick();

        ConnectWifiDialog dialog = (ConnectWifiDialog) ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.password);
        password.setText("office-pass");
        // The password starts masked, and the check box toggles masking off.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        dialog.findViewById(R.id.check).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        dialog.findViewById(R.id.connect).performClick();

        WifiConfiguration added = saved("\"Office\"");
        // The pre-shared key is saved quoted.
        assertEquals("\"office-pass\"", added.preSharedKey);
        // The network enabled last is the one just added.
        assertEquals(added.networkId, (int) shadowOf(wifiManager).getLastEnabledNetwork().first);

        // A connected Wi-Fi NETWORK_STATE_CHANGED broadcast is what makes the registered receiver
        // show the "connected" toast.
        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        context.sendBroadcast(connected);
        TestApp.idle();
        assertEquals(context.getString(R.string.connected), ShadowToast.getTextOfLatestToast());

        // the connection has moved to Cafe since the list was shown: a tap on it shows its details
        WifiInfo cafe = ShadowWifiInfo.newInstance();
        shadowOf(cafe).setSSID("Cafe");
        shadowOf(wifiManager).setConnectionInfo(cafe);
        // Whether a row opens details or the dialog is decided at tap time from the current
        // connection, not when the list was built.
        TestApp.layout(list).getChildAt(1).performClick();
        assertEquals(ActivityDetail.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // another connection attempt replaces the state receiver of the first
        list.getChildAt(3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.connect).performClick();
        // After the second attempt exactly one WifiChangedReceiver is registered.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.broadcastReceiver instanceof WifiChangedReceiver).count());
    }

    @Test
    public void tapOnTheConnectedNetworkShowsItsDetailsAndForgetRemovesIt() throws Exception {
        // 100% maps to the top level, 4, which lights all five dots.
        ShadowWifiManager.setSignalLevelInPercent(1f);
        RecyclerView list = scannedList(TestApp.start());
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityDetail.class.getName(), detail.getComponent().getClassName());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties properties = new LinkProperties();
        // The detail screen shows the DNS servers from the active network's link properties.
        properties.setDnsServers(Collections.singletonList(InetAddress.getByName("127.0.0.53")));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), properties);
        // These totals are the baseline read when the screen opens.
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(1000);
        ActivityController<ActivityDetail> controller = Robolectric.buildActivity(ActivityDetail.class, detail).setup();
        ActivityDetail activity = controller.get();
        TestApp.idle();

        assertEquals("Home", text(activity.getWindow().getDecorView(), R.id.ssid));
        assertEquals("2412 Mhz", text(activity.getWindow().getDecorView(), R.id.frequency));
        assertEquals("WPA/WPA2 PSK", text(activity.getWindow().getDecorView(), R.id.security));
        assertEquals("127.0.0.53", text(activity.getWindow().getDecorView(), R.id.dns));
        // the strongest signal, level 4 of 0..4, lights all five dots
        assertEquals(R.drawable.ic_dot_true, shadowOf(((ImageView) activity.findViewById(R.id.dot_5)).getDrawable()).getCreatedFromResId());
        // only what came in since the screen opened shows
        assertEquals("0", text(activity.getWindow().getDecorView(), R.id.down_speed));
        // a second later 3,500,000 more bytes received show as 3 (MB), 2048 more sent as 2 (KB)
        ShadowTrafficStats.setTotalRxBytes(3_501_000);
        ShadowTrafficStats.setTotalTxBytes(3048);
        // Advancing the main looper one second runs the periodic refresh once, which shows the
        // difference from the baseline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("3", text(activity.getWindow().getDecorView(), R.id.down_speed));
        assertEquals("2", text(activity.getWindow().getDecorView(), R.id.up_speed));

        activity.findViewById(R.id.forget).performClick();
        // Forget removes the saved configuration and closes the screen.
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
        assertTrue(activity.isFinishing());
        // closed, the screen is no longer refreshed
        controller.pause().stop().destroy();
        ShadowTrafficStats.setTotalRxBytes(3_601_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Received bytes grow by 100,000 after destroy, but the text stays "3" because no refresh
        // runs any more.
        assertEquals("3", text(activity.getWindow().getDecorView(), R.id.down_speed));
    }
}
