/*
 * Stand-in for the hotspot radio, which Robolectric's WifiManager does not keep at SDK 35: it
 * keeps the access point's on/off state for the hidden soft-AP methods that MyHotspotManager
 * calls, and announces each change to the application with WIFI_AP_STATE_CHANGED, as a device
 * does. Named in src/test/resources/robolectric.properties, so it is in force wherever the app
 * runs here.
 */
package stubs;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class ShadowHotspotWifiManager extends ShadowWifiManager {
    private boolean apEnabled;

    @Implementation
    protected boolean isWifiApEnabled() {
        return apEnabled;
    }

    @Implementation
    protected boolean startSoftAp(WifiConfiguration configuration) {
        setApEnabled(true);
        return true;
    }

    @Implementation
    protected boolean stopSoftAp() {
        setApEnabled(false);
        return true;
    }

    private void setApEnabled(boolean enabled) {
        if (apEnabled != enabled) {
            apEnabled = enabled;
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED"));
        }
    }
}
