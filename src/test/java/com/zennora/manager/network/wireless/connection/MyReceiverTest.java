/*
 * Sends system broadcasts to the app and records which app-specific actions its receiver
 * broadcasts in turn. The restart action relays nothing, but after it a start of HotspotService is
 * recorded.
 */
package com.zennora.manager.network.wireless.connection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zennora.manager.network.wireless.connection.service.HotspotService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<String> relayed(String action) {
        // Clears earlier intents so that only what this one broadcast causes is collected.
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(action));
        TestApp.idle();
        // skip(1) drops the broadcast the test itself sent, which is recorded first; idle() lets
        // the receiver run before the list is read.
        return shadowOf(app).getBroadcastIntents().stream().skip(1).map(Intent::getAction).collect(Collectors.toList());
    }

    @Test
    public void systemActionsAreRelayedAsTheAppsOwn() {
        // An access point state change is relayed as two actions, in this order.
        assertEquals(Arrays.asList("com.update.ui.stop.hotspot", "com.update.ui.stop.service"),
                relayed("android.net.wifi.WIFI_AP_STATE_CHANGED"));
        assertEquals(Arrays.asList("com.connectivity.change"), relayed("android.net.conn.CONNECTIVITY_CHANGE"));
        assertEquals(Arrays.asList("com.reload.clients"), relayed("android.net.wifi.WIFI_HOTSPOT_CLIENTS_CHANGED"));
        assertEquals(Arrays.asList(), relayed("com.intent.restart.service"));
        assertEquals(HotspotService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
