/*
 * Main screen. It holds a ViewPager of AppAdapter pages with dot tabs, a Wi-Fi toggle button, and
 * an ad area filled by Ads.b. On API 23 and above the pager gets its adapter only once
 * ACCESS_COARSE_LOCATION is granted, either already or in onRequestPermissionsResult for request
 * 1001, which also calls ZAndroidSystems.init. Pressing back calls Ads.f and shows a DialogRate
 * whose later button performs the real back. Three public methods let other code block paging,
 * show the off icon, or enable and disable the toggle.
 */
package com.zennora.manager.network.wireless.connection.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer;
import com.zennora.manager.network.wireless.connection.R;
import com.zennora.manager.network.wireless.connection.adapter.AppAdapter;
import com.zennora.manager.network.wireless.connection.dialog.DialogRate;
import com.zennora.manager.network.wireless.connection.uitl.Ads;
import com.zennora.manager.network.wireless.connection.uitl.PreferenceUtils;
import com.zennora.manager.network.wireless.connection.uitl.Utils;
import com.zer.android.newsdk.ZAndroidSystems;

public class MainActivity extends AppCompatActivity {
    private ImageView button;
    private ViewPager mPager;
    private RelativeLayout mFrame;
    private RelativeLayout relativeLayout;
    private AppAdapter mAdapter;
    private static final String KEY_SELECTED_PAGE = "KEY_SELECTED_PAGE";
    private static final String KEY_SELECTED_CLASS = "KEY_SELECTED_CLASS";
    private int mSelectedPage;
    private int mSelectedItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The first page is the default; a recreated activity takes the page from the saved
        // bundle, and getInt gives 0 for an absent key.
        mSelectedPage = 0;
        if (savedInstanceState != null) {
            mSelectedItem = savedInstanceState.getInt(KEY_SELECTED_CLASS);
            mSelectedPage = savedInstanceState.getInt(KEY_SELECTED_PAGE);
        }

        relativeLayout = findViewById(R.id.layout_ads);
        initUI();
        // The ad container is hidden when loading fails and shown once an ad loads or opens.
        Ads.b(this, relativeLayout, new Ads.OnAdsListener() {
                    @Override
                    public void onError() {
                        relativeLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        relativeLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdOpened() {
                        relativeLayout.setVisibility(View.VISIBLE);
                    }
                }
        );

    }

    private void initUI() {

        button = findViewById(R.id.button);
        mFrame = findViewById(R.id.frame);
        mPager = findViewById(R.id.pager);
        mAdapter = new AppAdapter(getSupportFragmentManager());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 1001 is matched in onRequestPermissionsResult, which sets the
                // adapter only on a grant; after a denial the pager stays without pages.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1001);
            } else {
                mPager.setAdapter(mAdapter);
            }
        } else {
            mPager.setAdapter(mAdapter);
        }

        mPager.setPageTransformer(true, new ZoomOutSlideTransformer());
        mPager.setCurrentItem(mSelectedPage);
        // The offscreen limit equals the selected page index. ViewPager raises any value below 1
        // to 1, so for page 0 one neighbour on each side stays loaded.
        mPager.setOffscreenPageLimit(mSelectedPage);
        // The starting icon reflects the actual Wi-Fi state, not the stored preference.
        if (Utils.checkWifiEnabled(this)) {
            button.setImageResource(R.drawable.ic_on);
        } else {
            button.setImageResource(R.drawable.ic_off);
        }

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Changing page hides any open soft keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mPager.getWindowToken(), 0);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        TabLayout tlMain = findViewById(R.id.tabDots);
        // Passing true makes the dot tabs rebuild when the adapter changes, which matters because
        // the adapter may be set only after the permission result.
        tlMain.setupWithViewPager(mPager, true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle flips the real Wi-Fi state, as the initial icon shows it, then stores
                // the choice and updates the icon to match.
                if (Utils.checkWifiEnabled(getApplicationContext())) {
                    Utils.remoteWifiState(getApplicationContext(), false);
                    PreferenceUtils.setWifiAccess(getApplicationContext(), false);
                    button.setImageResource(R.drawable.ic_off);
                } else {
                    Utils.remoteWifiState(getApplicationContext(), true);
                    PreferenceUtils.setWifiAccess(getApplicationContext(), true);
                    button.setImageResource(R.drawable.ic_on);
                }
            }
        });
    }

    /**
     * true blocks touch paging through a fake drag; false ends it, if one is in progress, so it
     * may be called more than once.
     */
    public void disablePager(boolean disable) {
        if (disable) {
            mPager.beginFakeDrag();
        } else if (mPager.isFakeDragging()) {
            mPager.endFakeDrag();
        }
    }

    @Override
    public void onBackPressed() {
        // Ads.f runs before the rating dialog appears.
        Ads.f(this);
        DialogRate dialogRate = new DialogRate(this, new DialogRate.OnButtonClicked() {
            @Override
            public void laterClicked() {
                // Only the later button goes through the real back action; rating calls
                // Utils.rateApp and leaves the activity open.
                MainActivity.super.onBackPressed();
            }

            @Override
            public void rateClicked() {
                Utils.rateApp(MainActivity.this);
            }
        });
        // The transparent background and the no-title feature are both set before show.
        dialogRate.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogRate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRate.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes 3001 and 3002 both pass a grant to ZAndroidSystems.onPermissionGranted,
        // judged by the first result only; an empty result array counts as a denial.
        switch (requestCode) {
            case 3001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ZAndroidSystems.onPermissionGranted(this);
                }
                break;
            case 3002:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ZAndroidSystems.onPermissionGranted(this);
                }
                break;
        }
        // A location grant attaches the pager adapter that initUI held back and then calls
        // ZAndroidSystems.init.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPager.setAdapter(mAdapter);
                ZAndroidSystems.init(this);
            }
        }
    }

    /**
     * Changes only the icon, leaving the Wi-Fi state and the stored preference as they are.
     */
    public void turnOffWifi() {
        button.setImageResource(R.drawable.ic_off);
    }

    /**
     * Enables or disables the toggle button only; the icon stays the same.
     */
    public void setWifiButtonEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }
}
