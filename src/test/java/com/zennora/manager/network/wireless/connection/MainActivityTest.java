package com.zennora.manager.network.wireless.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zennora.manager.network.wireless.connection.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsFivePagesWithDotsOnceLocationIsGranted() {
        MainActivity activity = TestApp.start();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, ((TabLayout) activity.findViewById(R.id.tabDots)).getTabCount());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_ads).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("ZAndroidSystems").stream().anyMatch(l -> l.msg.startsWith("init ")));
    }
}
