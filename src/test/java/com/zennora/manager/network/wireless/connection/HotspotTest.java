/*
 * Exercises the Wi-Fi hotspot page, HotspotService and MyHotspotManager under Robolectric. It
 * drives the page's controls and checks the services started, the stored preferences, the dialogs
 * shown and the icon resource. Every test starts from the state set in the @Before method: Wi-Fi
 * off, mobile data on and a saved access point "MyAP"/"secret123", which the page is expected to
 * prefill. The tests follow a hotspot from the button click, through the service intent's extras
 * and the service's foreground notification, to the broadcasts that update the page. The last test
 * checks the client list against the host's ARP table.
 */
package com.zennora.manager.network.wireless.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennora.manager.network.wireless.connection.activity.ListDevicesActivity;
import com.zennora.manager.network.wireless.connection.activity.MainActivity;
import com.zennora.manager.network.wireless.connection.dialog.HotspotOpenWarningDialog;
import com.zennora.manager.network.wireless.connection.dialog.UsedDialog;
import com.zennora.manager.network.wireless.connection.fragment.FragmentWifiHotspot;
import com.zennora.manager.network.wireless.connection.manager.MyHotspotManager;
import com.zennora.manager.network.wireless.connection.service.HotspotService;
import com.zennora.manager.network.wireless.connection.uitl.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HotspotTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the same system services the app code reads, so changes made through their shadows
     * are what the app sees.
     */
    private final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

    /**
     * Runs before each test and sets up the conditions a start needs: Wi-Fi off and mobile data
     * on. The saved access point configuration is what the page reads to fill its SSID and
     * password fields.
     */
    @Before
    public void wifiOffDataOnWithASavedHotspot() {
        wifiManager.setWifiEnabled(false);
        shadowOf(telephonyManager).setDataEnabled(true);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "MyAP";
        config.preSharedKey = "secret123";
        wifiManager.setWifiApConfiguration(config);
    }

    private View hotspotPage() {
        // Page index 4 of MainActivity's pager is the hotspot fragment; the fragment's root view
        // is returned so tests can find its controls.
        return TestApp.page(TestApp.start(), 4, FragmentWifiHotspot.class).getView();
    }

    private static int icon(View page) {
        // Returns the resource id the button's drawable was created from, so the on/off state can
        // be asserted as ic_turn_on or ic_turn_off.
        return shadowOf(((ImageView) page.findViewById(R.id.btn_hotspot)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startRunsTheServiceWithTheSettingsAndStoresThemThenStopStops() {
        View page = hotspotPage();
        assertEquals("MyAP", ((EditText) page.findViewById(R.id.edt_ssid)).getText().toString());
        assertEquals("secret123", ((EditText) page.findViewById(R.id.edt_password)).getText().toString());
        // No access point is running yet, so the page starts in its off state.
        assertEquals(R.drawable.ic_turn_off, icon(page));
        ((Spinner) page.findViewById(R.id.spinner_security)).setSelection(WifiConfiguration.KeyMgmt.WPA2_PSK);

        // With the hotspot off, a click records a start of HotspotService whose extras carry the
        // page's settings.
        page.findViewById(R.id.btn_hotspot).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HotspotService.class.getName(), started.getComponent().getClassName());
        assertEquals("MyAP", started.getStringExtra("EXTRAS_SSID"));
        // The password travels under the EXTRAS_SHARE_PREF_KEY extra, not under a key named for
        // the password.
        assertEquals("secret123", started.getStringExtra("EXTRAS_SHARE_PREF_KEY"));
        // The security spinner position selected above is passed on unchanged as EXTRAS_ALGORITHM.
        assertEquals(WifiConfiguration.KeyMgmt.WPA2_PSK, started.getIntExtra("EXTRAS_ALGORITHM", -1));
        assertEquals(1, started.getIntExtra("EXTRAS_KEY_MGMT", -1));
        assertEquals("MyAP", PreferenceUtils.getSSID(app));
        assertEquals("secret123", PreferenceUtils.getPassword(app));
        assertEquals(R.drawable.ic_turn_on, icon(page));
        assertFalse(page.findViewById(R.id.edt_ssid).isEnabled());
        // The first start also shows UsedDialog and records in preferences that it has been shown.
        assertTrue(ShadowDialog.getLatestDialog() instanceof UsedDialog);
        assertTrue(PreferenceUtils.getHasShowUsedDialog(app));

        // Under Robolectric the click only records the service intent; building the service from
        // that captured intent is what turns the access point on.
        Robolectric.buildService(HotspotService.class, started).create().startCommand(0, 1);
        assertTrue(new MyHotspotManager(app).isAPEnabled());
        // The same button now stops the hotspot because the access point reports enabled.
        page.findViewById(R.id.btn_hotspot).performClick();
        // Lets posted work and broadcasts run, so the page has reacted before its state is
        // checked.
        TestApp.idle();
        assertFalse(new MyHotspotManager(app).isAPEnabled());
        assertEquals(R.drawable.ic_turn_off, icon(page));
        assertTrue(page.findViewById(R.id.edt_ssid).isEnabled());
        assertEquals(HotspotService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // the page opens again with the stored security
        View again = TestApp.page(Robolectric.buildActivity(MainActivity.class).setup().get(), 4, FragmentWifiHotspot.class).getView();
        // A freshly built MainActivity restores the spinner from the stored security choice,
        // position WPA2_PSK here.
        assertEquals(WifiConfiguration.KeyMgmt.WPA2_PSK, ((Spinner) again.findViewById(R.id.spinner_security)).getSelectedItemPosition());
    }

    @Test
    public void startIsRefusedWithWifiOnWithoutMobileDataOrWithAShortSharedPassword() {
        View page = hotspotPage();
        View button = page.findViewById(R.id.btn_hotspot);

        // Wi-Fi being on is enough on its own to block the start.
        wifiManager.setWifiEnabled(true);
        button.performClick();
        assertNull(shadowOf(app).getNextStartedService());

        wifiManager.setWifiEnabled(false);
        shadowOf(telephonyManager).setDataEnabled(false);
        // The stored state is reset to false before each later attempt, so every click is judged
        // from the same stored state.
        PreferenceUtils.setState(app, false);
        button.performClick();
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(telephonyManager).setDataEnabled(true);
        PreferenceUtils.setState(app, false);
        ((EditText) page.findViewById(R.id.edt_password)).setText("1234567");
        button.performClick();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(app.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openAlgorithmWarnsAndClearsThePassword() {
        View page = hotspotPage();
        ((Spinner) page.findViewById(R.id.spinner_algorithm)).setSelection(0);
        TestApp.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof HotspotOpenWarningDialog);
        // An open hotspot takes no password, so the field is emptied and disabled after the
        // warning dialog.
        assertEquals("", ((EditText) page.findViewById(R.id.edt_password)).getText().toString());
        assertFalse(page.findViewById(R.id.edt_password).isEnabled());
    }

    @Test
    public void serviceShowsANotificationThatOpensTheAppAndStopsTheHotspot() throws Exception {
        // Starts the service directly with hand-built extras instead of going through the page.
        Intent intent = new Intent(app, HotspotService.class).putExtra("EXTRAS_SSID", "Shared")
                .putExtra("EXTRAS_SHARE_PREF_KEY", "password1")
                .putExtra("EXTRAS_ALGORITHM", WifiConfiguration.KeyMgmt.WPA2_PSK)
                .putExtra("EXTRAS_KEY_MGMT", WifiConfiguration.AuthAlgorithm.SHARED);
        ServiceController<HotspotService> controller = Robolectric.buildService(HotspotService.class, intent).create().startCommand(0, 1);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.is_running), notification.extras.getString(Notification.EXTRA_TITLE));
        WifiConfiguration config = wifiManager.getWifiApConfiguration();
        assertEquals("Shared", config.SSID);
        // The EXTRAS_ALGORITHM value ends up in allowedKeyManagement, and the EXTRAS_KEY_MGMT
        // value (AuthAlgorithm.SHARED) ends up in allowedAuthAlgorithms.
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA2_PSK));
        assertTrue(config.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED));
        assertTrue(new MyHotspotManager(app).isAPEnabled());

        // The notification's content intent opens MainActivity.
        notification.contentIntent.send();
        TestApp.idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The notification's custom view is inflated into a throwaway FrameLayout so that its stop
        // button can be clicked.
        notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.stop).performClick();
        TestApp.idle();
        assertFalse(new MyHotspotManager(app).isAPEnabled());
        // Stopping from the notification turns the access point off, broadcasts
        // "com.update.ui.stop.hotspot" for the page and stops the service from within.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.update.ui.stop.hotspot".equals(i.getAction())));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void accessPointStartedElsewhereUpdatesTheHotspotPage() {
        View page = hotspotPage();
        // Turns the access point on through the manager rather than through the page; the page has
        // to learn of it from a broadcast.
        new MyHotspotManager(app).setHotspot("Other", "password2", 1, 1);
        TestApp.idle();
        assertEquals(R.drawable.ic_turn_on, icon(page));
        assertFalse(page.findViewById(R.id.edt_ssid).isEnabled());
        // The page reacts by starting HotspotService as well as by switching its icon and locking
        // its fields.
        assertEquals(HotspotService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void moreOpensTheClientListWhichReloadsWhenClientsChange() throws Exception {
        hotspotPage().findViewById(R.id.ic_more).performClick();
        // The "more" control starts ListDevicesActivity; its intent is passed into buildActivity
        // so the activity gets the same extras.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ListDevicesActivity activity = Robolectric.buildActivity(ListDevicesActivity.class, intent).setup().get();
        RecyclerView rows = activity.findViewById(R.id.rv_devices);
        TextView none = activity.findViewById(R.id.tv_no_device);
        // the ARP table's resolved entries (flags 0x2) are the clients
        List<String[]> clients = Files.readAllLines(Paths.get("/proc/net/arp")).stream().skip(1)
                .map(line -> line.trim().split(" +"))
                .filter(f -> (Integer.decode(f[2]) & 2) != 0 && !f[3].equals("00:00:00:00:00:00"))
                .collect(Collectors.toList());
        // The list loads off the main thread, so the test waits up to 5 seconds for either an
        // adapter or the "no device" message.
        TestApp.waitFor(() -> rows.getAdapter() != null || none.getVisibility() == View.VISIBLE, 5_000);
        assertEquals(clients.isEmpty(), none.getVisibility() == View.VISIBLE);
        // Exactly one of the list and the empty message is visible, chosen by whether any clients
        // were found.
        assertEquals(!clients.isEmpty(), rows.getVisibility() == View.VISIBLE);

        // Both views are hidden so that the reload triggered by the broadcast shows up as a
        // visibility change.
        rows.setVisibility(View.INVISIBLE);
        none.setVisibility(View.INVISIBLE);
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_HOTSPOT_CLIENTS_CHANGED"));
        TestApp.waitFor(() -> rows.getVisibility() != View.INVISIBLE, 5_000);
        assertEquals(clients.isEmpty(), none.getVisibility() == View.VISIBLE);
        assertEquals(!clients.isEmpty(), rows.getVisibility() == View.VISIBLE);
        if (!clients.isEmpty()) {
            RecyclerView.Adapter adapter = rows.getAdapter();
            assertEquals(clients.size(), adapter.getItemCount());
            RecyclerView.ViewHolder row = adapter.createViewHolder(rows, 0);
            adapter.bindViewHolder(row, 0);
            // Each row shows the ARP entry's IP address (field 0) and MAC address (field 3) in
            // table order.
            assertEquals(clients.get(0)[0], ((TextView) row.itemView.findViewById(R.id.txt_ip_address)).getText().toString());
            assertEquals(clients.get(0)[3], ((TextView) row.itemView.findViewById(R.id.txt_mac_address)).getText().toString());
        }
    }
}
