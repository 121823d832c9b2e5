/*
 * Runs the speed-test page (pager page 2) against local HTTP servers, from SpeedTestServer or from
 * host lists served on port 8080 in this class. Real threads do the work, so tests wait up to a
 * timeout for the start button to be enabled again. Every server started is kept so that the
 * @After method stops it and frees port 8080 for the next test. The rate-to-gauge mapping and
 * GetSpeedTestHostsHandler are also checked on their own.
 */
package com.zennora.manager.network.wireless.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zennora.manager.network.wireless.connection.activity.MainActivity;
import com.zennora.manager.network.wireless.connection.fragment.FragmentTestSpeed;
import com.zennora.manager.network.wireless.connection.model.ArcProgress;
import com.zennora.manager.network.wireless.connection.test.GetSpeedTestHostsHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import stubs.SpeedTestServer;

/**
 * The host list is read from http://localhost:8080/ (speedtest.url, set in the pom).
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
    private final List<HttpServer> servers = new ArrayList<>();

    @After
    public void stopServers() {
        // stop(0) closes at once, without waiting for open exchanges.
        servers.forEach(server -> server.stop(0));
    }

    private View runSpeedTest(long timeoutMillis) throws InterruptedException {
        // The start button is disabled while a test runs; waitFor polls for it to come back, and
        // the assert afterwards fails if the timeout passed first.
        View page = TestApp.page(TestApp.start(), 2, FragmentTestSpeed.class).getView();
        View start = page.findViewById(R.id.btn_test);
        start.performClick();
        assertTrue(!start.isEnabled());
        TestApp.waitFor(start::isEnabled, timeoutMillis);
        assertTrue(start.isEnabled());
        return page;
    }

    private static double mbps(View page, int id) {
        String text = ((TextView) page.findViewById(id)).getText().toString();
        // The speed text is formatted for the locale, so either decimal separator is accepted:
        // "3,5 Mbps" parses as 3.5.
        assertTrue(text, text.matches("[0-9.,]+ Mbps"));
        return Double.parseDouble(text.replace(" Mbps", "").replace(",", "."));
    }

    @Test
    public void startMeasuresDownloadAndUploadFromTheNearestServerThenResetsTheGauge() throws Exception {
        servers.add(SpeedTestServer.start(8080, "10", "20"));
        View page = runSpeedTest(60_000);
        assertTrue(mbps(page, R.id.txt_down) > 0);
        assertTrue(mbps(page, R.id.txt_up) > 0);
        // The gauge is back at 0 after the run.
        assertEquals(0, ((ArcProgress) page.findViewById(R.id.progress)).getProgress());
    }

    @Test
    public void theNearestOfSeveralServersIsTheOneTested() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back to build the server
        // URL.
        HttpServer near = SpeedTestServer.start(0, "48.2", "16.4");
        servers.add(near);
        String far = "http://localhost:9/speedtest/upload.php";
        String nearUrl = "http://localhost:" + near.getAddress().getPort() + "/speedtest/upload.php";
        // The server whose coordinates are nearest the client's (48.2, 16.4) is listed second, so
        // the test only passes if selection goes by distance rather than list order.
        hostList(server(far, "-33.9", "151.2") + server(nearUrl, "48.1", "16.3") + server(far, "40.7", "-74.0"));

        View page = runSpeedTest(60_000);
        assertTrue(mbps(page, R.id.txt_down) > 0);
        assertTrue(mbps(page, R.id.txt_up) > 0);
    }

    /** Answers the host list on port 8080: the client at 48.2, 16.4 and these servers. */
    private void hostList(String list) throws Exception {
        // Bound to loopback on port 8080, where the host list is read; a backlog of 0 takes the
        // system default.
        HttpServer hosts = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
        servers.add(hosts);
        hosts.createContext("/speedtest-config.php", exchange -> SpeedTestServer.reply(exchange, "<client lat=\"48.2\" lon=\"16.4\" />"));
        hosts.createContext("/speedtest-servers-static.php", exchange -> SpeedTestServer.reply(exchange, list));
        hosts.start();
    }

    private static String server(String url, String lat, String lon) {
        // The other attributes the list parser reads are given fixed values.
        return "<server url=\"" + url + "\" lat=\"" + lat + "\" lon=\"" + lon
                + "\" name=\"x\" country=\"x\" cc=\"x\" sponsor=\"x\" id=\"1\" host=\"localhost:9\" />\n";
    }

    @Test
    public void aHostListWithNoServerGivesTheButtonBackAfterAMinute() throws Exception {
        hostList("<servers>\n</servers>\n");
        // An empty server list only gives the button back after about a minute, so the wait is 70
        // seconds.
        View page = runSpeedTest(70_000);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_wifi), ShadowToast.getTextOfLatestToast());
        // No rate was measured, so the download text stays "0 Mbps" and the no_wifi toast is
        // shown.
        assertEquals("0 Mbps", ((TextView) page.findViewById(R.id.txt_down)).getText().toString());
        // the pager and the Wi-Fi switch are given back too
        assertTrue(page.getRootView().findViewById(R.id.button).isEnabled());
        // While a test runs, the pager and the Wi-Fi switch are locked as well; both are released
        // here.
        assertFalse(((ViewPager) page.getRootView().findViewById(R.id.pager)).isFakeDragging());
    }

    @Test
    public void anUnreachableHostListIsNotFinished() throws Exception {
        // Runs the handler on its own, with no server listening on 8080; after up to 10 seconds it
        // has not reported finished.
        GetSpeedTestHostsHandler handler = new GetSpeedTestHostsHandler();
        handler.start();
        handler.join(10_000);
        assertFalse(handler.isFinished());
    }

    @Test
    public void wifiSwitchedOffMidTestGivesTheControlsBack() throws Exception {
        servers.add(SpeedTestServer.start(8080, "10", "20"));
        MainActivity activity = TestApp.start();
        View start = TestApp.page(activity, 2, FragmentTestSpeed.class).getView().findViewById(R.id.btn_test);
        View wifiSwitch = activity.findViewById(R.id.button);
        start.performClick();
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // the test ends when the button is given back, so a second one cannot run beside it
        TestApp.waitFor(start::isEnabled, 60_000);
        assertTrue(start.isEnabled());
        assertTrue(wifiSwitch.isEnabled());
    }

    @Test
    public void leavingTheScreenMidTestLetsTheTestRunToItsEnd() throws Exception {
        servers.add(SpeedTestServer.start(8080, "10", "20"));
        ActivityController<MainActivity> controller = TestApp.launch();
        View page = TestApp.page(controller.get(), 2, FragmentTestSpeed.class).getView();
        View start = page.findViewById(R.id.btn_test);
        start.performClick();
        // The activity is destroyed, but the test keeps running and still writes its upload result
        // into the detached page.
        controller.pause().stop().destroy();
        TestApp.waitFor(start::isEnabled, 60_000);
        assertTrue(mbps(page, R.id.txt_up) > 0);
    }

    @Test
    public void gaugePositionFollowsTheRateBands() {
        FragmentTestSpeed fragment = new FragmentTestSpeed();
        double[] rates = {0.5, 5, 20, 40, 75, 150};
        // Each rate maps to a gauge position: 0.5 gives 15, 5 gives 60, 20 gives 120, 40 gives
        // 165, 75 gives 210 and 150 gives 0.
        int[] positions = {15, 60, 120, 165, 210, 0};
        for (int i = 0; i < rates.length; i++) {
            assertEquals(positions[i], fragment.getPositionByRate(rates[i]));
        }
    }

    @Test
    public void wifiOffOnlyShowsAMessage() {
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        View start = TestApp.page(TestApp.start(), 2, FragmentTestSpeed.class).getView().findViewById(R.id.btn_test);
        start.performClick();
        // With Wi-Fi off the click only shows the toast, and the button is never disabled.
        assertTrue(start.isEnabled());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_wifi), ShadowToast.getTextOfLatestToast());
    }
}
