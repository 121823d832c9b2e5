/*
 * Gives the scan two open networks and checks that the distance page lists them as Near then Far,
 * each with its name and a distance in metres to two decimals.
 */
package com.zennora.manager.network.wireless.connection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zennora.manager.network.wireless.connection.fragment.FragmentWifiMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DistanceListTest {

    @Test
    public void eachNetworkShowsItsFreeSpaceDistanceFromFrequencyAndLevel() {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                TestApp.network("Near", "[ESS]", -60, 2412),
                TestApp.network("Far", "[ESS]", -70, 5180)));
        // Page index 3 is the distance page.
        RecyclerView list = TestApp.layout(TestApp.page(TestApp.start(), 3, FragmentWifiMap.class).getView().findViewById(R.id.list_save));

        // 10 ^ ((27.55 - 20 log10(MHz) + |dBm|) / 20)
        String[][] expected = {{"Near", "9.89m"}, {"Far", "14.56m"}};
        // For Near, 20 log10(2412) is 67.65, so 27.55 − 67.65 + 60 = 19.90; divided by 20 that
        // gives 0.995, and 10 to that power is 9.89.
        for (int row = 0; row < expected.length; row++) {
            assertEquals(expected[row][0], ((TextView) list.getChildAt(row).findViewById(R.id.ssid)).getText().toString());
            assertEquals(expected[row][1], ((TextView) list.getChildAt(row).findViewById(R.id.distance)).getText().toString());
        }
    }
}
