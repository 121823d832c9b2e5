/*
 * Supplies the five pages of a view pager, one fragment per tab (recent networks, saved networks,
 * speed test, map, hotspot), each built fresh by getItem for the index the pager asks for. As a
 * state pager adapter it lets the framework destroy off-screen pages and recreate them through
 * getItem, so no fragment instance is kept here.
 */
package com.zennora.manager.network.wireless.connection.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zennora.manager.network.wireless.connection.fragment.FragmentRecentWifi;
import com.zennora.manager.network.wireless.connection.fragment.FragmentSaved;
import com.zennora.manager.network.wireless.connection.fragment.FragmentTestSpeed;
import com.zennora.manager.network.wireless.connection.fragment.FragmentWifiHotspot;
import com.zennora.manager.network.wireless.connection.fragment.FragmentWifiMap;

public class AppAdapter extends FragmentStatePagerAdapter {

    public AppAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int i) {

        // Index 4 and any index outside 0 to 3 both yield the hotspot page.
        switch (i) {
            case 0:
                return new FragmentRecentWifi();
            case 1:
                return new FragmentSaved();
            case 2:
                return new FragmentTestSpeed();
            case 3:
                return new FragmentWifiMap();
            case 4:
            default:
                return new FragmentWifiHotspot();
        }
    }

    @Override
    public int getCount() {
        // Must match the number of pages getItem handles; index 4 is the last one.
        return 5;
    }
}
