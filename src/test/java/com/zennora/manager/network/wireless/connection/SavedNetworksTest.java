/*
 * Saves networks through the shadow WifiManager and checks the saved-networks page (pager page 1).
 * It covers each row's SSID, the per-row dialog with its security label, forgetting a network and
 * the message shown when Wi-Fi is off. Rows follow the order of getConfiguredNetworks.
 */
package com.zennora.manager.network.wireless.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zennora.manager.network.wireless.connection.fragment.FragmentSaved;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SavedNetworksTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

    /**
     * Wraps the SSID in quotes as Android stores it, sets a single key management bit and returns
     * the id assigned by addNetwork.
     */
    private int save(String ssid, int keyManagement) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(keyManagement);
        return wifiManager.addNetwork(config);
    }

    private RecyclerView savedList() {
        // Forces a layout pass so list rows exist as children.
        return TestApp.layout(TestApp.page(TestApp.start(), 1, FragmentSaved.class).getView().findViewById(R.id.list_save));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void tapOpensThatRowsNetworkWithItsSecurityAndForgetRemovesIt() {
        // ids no longer match positions once the first saved network is gone
        int gone = save("Gone", WifiConfiguration.KeyMgmt.NONE);
        int home = save("Home", WifiConfiguration.KeyMgmt.WPA_PSK);
        save("Work", WifiConfiguration.KeyMgmt.WPA_EAP);
        save("Cafe", WifiConfiguration.KeyMgmt.NONE);
        wifiManager.removeNetwork(gone);
        RecyclerView list = savedList();
        // Only the three remaining networks are listed.
        assertEquals(3, list.getAdapter().getItemCount());

        // Key management maps to labels: WPA_PSK gives "WPA/PSK", WPA_EAP gives "WPA/EAP" and NONE
        // gives "OPEN".
        String[][] expected = {{"Home", "WPA/PSK"}, {"Work", "WPA/EAP"}, {"Cafe", "OPEN"}};
        for (int row = 0; row < expected.length; row++) {
            assertEquals(expected[row][0], ((TextView) list.getChildAt(row).findViewById(R.id.ssid)).getText().toString());
            list.getChildAt(row).findViewById(R.id.root).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(expected[row][0], text(dialog, R.id.ssid));
            assertEquals(expected[row][1], text(dialog, R.id.security));
            // Dismissing each dialog makes sure the next getLatestDialog is the one opened by the
            // next row.
            dialog.dismiss();
        }

        // Row 0 is Home, so forget must remove Home's configuration, not the one at position 0 by
        // id.
        list.getChildAt(0).findViewById(R.id.root).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.forget).performClick();
        assertEquals(2, wifiManager.getConfiguredNetworks().size());
        assertEquals(2, list.getAdapter().getItemCount());
        // Both the manager's saved networks and the adapter drop to two entries, and Home's id is
        // gone.
        assertEquals(false, wifiManager.getConfiguredNetworks().stream().anyMatch(c -> c.networkId == home));
    }

    @Test
    public void wifiOffShowsAMessageInsteadOfTheList() {
        wifiManager.setWifiEnabled(false);
        RecyclerView list = savedList();
        // With Wi-Fi off no adapter is set and only the no_wifi toast is shown.
        assertNull(list.getAdapter());
        assertEquals(context.getString(R.string.no_wifi), ShadowToast.getTextOfLatestToast());
    }
}
