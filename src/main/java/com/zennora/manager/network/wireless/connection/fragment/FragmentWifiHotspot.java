/*
 * Shows and edits the device's Wi-Fi hotspot settings (name, password, security and auth
 * algorithm) and turns the hotspot on or off. onViewCreated fills the fields from preferences and
 * from the live hotspot. It then registers a receiver for two custom broadcasts, which keeps the
 * toggle icon, the field lock and HotspotService in step with the real access point. A tap on the
 * toggle checks the stored state, then that Wi-Fi is off and mobile data on, then the password.
 * startHotspotService then launches HotspotService and saves the settings. The stop path calls
 * MyHotspotManager.stopHotspot and broadcasts "com.stop.hotspot".
 */
package com.zennora.manager.network.wireless.connection.fragment;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.zennora.manager.network.wireless.connection.R;
import com.zennora.manager.network.wireless.connection.activity.ListDevicesActivity;
import com.zennora.manager.network.wireless.connection.activity.MainActivity;
import com.zennora.manager.network.wireless.connection.dialog.HotspotOpenWarningDialog;
import com.zennora.manager.network.wireless.connection.dialog.UsedDialog;
import com.zennora.manager.network.wireless.connection.manager.MyHotspotManager;
import com.zennora.manager.network.wireless.connection.service.HotspotService;
import com.zennora.manager.network.wireless.connection.uitl.HotspotUtils;
import com.zennora.manager.network.wireless.connection.uitl.PreferenceUtils;
import com.zennora.manager.network.wireless.connection.uitl.Utils;

import java.lang.reflect.InvocationTargetException;

public class FragmentWifiHotspot extends Fragment implements View.OnClickListener {

    /**
     * Bound in initView from R.layout.fragment_hotspot; ssid and password are disabled while the
     * hotspot runs and enabled when it is off.
     */
    private EditText ssid, password;
    private Spinner security, algorithm;
    private ImageView imgHotspot, more;
    /**
     * Registered on the host activity, so it is kept here to be unregistered on the next
     * onViewCreated and in onDestroy.
     */
    private BroadcastReceiver receiver;
    /**
     * Built once in initData; startHotspotService shows it until the preference flag reports it
     * has been shown.
     */
    private UsedDialog usedDialog;
    private LinearLayout root;
    private static final String TAG = FragmentWifiHotspot.class.getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard visible and resizes the layout around it, so the name and
        // password fields stay reachable.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hotspot, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, since initData writes into the views it looks up.
        initView(view);
        initData();
        IntentFilter filter = new IntentFilter("com.connectivity.change");
        filter.addAction("com.update.ui.stop.hotspot");
        // The receiver of an earlier view is dropped, so it does not act on that view's fields.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "com.connectivity.change":
                        // Only reacts when mobile data has gone off: the hotspot is asked to stop
                        // and the fields unlock; while data is still on, the change is ignored.
                        if (!Utils.checkDataEnabled(getActivity())) {
                            getActivity().sendBroadcast(new Intent("com.stop.hotspot"));
                            imgHotspot.setImageResource(R.drawable.ic_turn_off);
                            ssid.setEnabled(true);
                            password.setEnabled(true);
                        }
                        break;
                    case "com.update.ui.stop.hotspot":
                        // Re-reads the real access point state. If it is on, startHotspotService
                        // runs with the current field values, which also saves them again and may
                        // show the used dialog. If it is off, HotspotService is stopped.
                        MyHotspotManager hotspotManager = new MyHotspotManager(getActivity());
                        if (hotspotManager.isAPEnabled()) {
                            imgHotspot.setImageResource(R.drawable.ic_turn_on);
                            ssid.setEnabled(false);
                            password.setEnabled(false);
                            startHotspotService(getActivity(), ssid.getText().toString(), password.getText().toString(), security.getSelectedItemPosition(), algorithm.getSelectedItemPosition());
                        } else {
                            imgHotspot.setImageResource(R.drawable.ic_turn_off);
                            ssid.setEnabled(true);
                            password.setEnabled(true);
                            getActivity().stopService(new Intent(getActivity(), HotspotService.class));
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Stays registered until onDestroy or until a later view replaces it.
        getActivity().registerReceiver(receiver, filter);
    }

    private void initView(View view) {
        imgHotspot = view.findViewById(R.id.btn_hotspot);
        ssid = view.findViewById(R.id.edt_ssid);
        password = view.findViewById(R.id.edt_password);
        security = view.findViewById(R.id.spinner_security);
        algorithm = view.findViewById(R.id.spinner_algorithm);
        root = view.findViewById(R.id.root);
        more = view.findViewById(R.id.ic_more);
        imgHotspot.setOnClickListener(this);
        more.setOnClickListener(this);
    }

    /**
     * Runs once per created view, after initView, and sets text, icon, lock state and spinner
     * positions.
     */
    private void initData() {
        // Stored values come first. The current hotspot name and password below replace them when
        // reflection succeeds, and keep them when it throws. The stored security and algorithm are
        // selected once the spinners have their adapters, below.
        ssid.setText(PreferenceUtils.getSSID(getActivity()));
        password.setText(PreferenceUtils.getPassword(getActivity()));
        if (PreferenceUtils.getState(getActivity())) {
            imgHotspot.setImageResource(R.drawable.ic_turn_on);
        } else imgHotspot.setImageResource(R.drawable.ic_turn_off);

        // Transparent background and full window width, so the dialog's own layout supplies its
        // frame.
        usedDialog = new UsedDialog(getActivity());
        usedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wmlpsend = new WindowManager.LayoutParams();
        wmlpsend.width = LinearLayout.LayoutParams.MATCH_PARENT;
        usedDialog.getWindow().setAttributes(wmlpsend);
        try {
            ssid.setText(HotspotUtils.getCurrentHotspotSSID(getActivity()));
            // Puts the cursor after the loaded name; if reflection throws, the stored name and
            // cursor are left as they were.
            ssid.setSelection(ssid.getText().length());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            password.setText(HotspotUtils.getCurrentHotspotPassword(getActivity()));
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // The live access point overrides the icon chosen from the stored state. If the hotspot is
        // already on but HotspotService is not running, the service is started with no extras, so
        // the app picks up a hotspot left on.
        MyHotspotManager hotspotManager = new MyHotspotManager(getActivity());
        if (hotspotManager.isAPEnabled()) {
            imgHotspot.setImageResource(R.drawable.ic_turn_on);
            ssid.setEnabled(false);
            password.setEnabled(false);
            if (!isMyServiceRunning(HotspotService.class)) {
                getActivity().startService(new Intent(getActivity(), HotspotService.class));
            }

        } else {
            imgHotspot.setImageResource(R.drawable.ic_turn_off);
            ssid.setEnabled(true);
            password.setEnabled(true);
        }
        // The position in this list is the int that gets persisted and sent to the service, so
        // reordering changes what stored values mean. Setting the adapter resets the selection,
        // so the stored position is selected again after it.
        String[] spinnerSecurity = {"NONE", "WPA_PSK", "WPA_EAP", "IEEE8021X", "WPA2_PSK"};
        ArrayAdapter<String> arrayAdapterSecurity = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner, spinnerSecurity);
        security.setAdapter(arrayAdapterSecurity);
        security.setSelection(PreferenceUtils.getSecurity(getActivity()));

        String[] spinnerAlgorithm = new String[]{"OPEN", "SHARED"};
        ArrayAdapter<String> arrayAdapterAlgorithm = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner, spinnerAlgorithm);

        // Attached before the adapter. Position 0 ("OPEN") shows the warning dialog, empties the
        // password and locks it; any other position unlocks the password field.
        algorithm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                if (pos == 0) {
                    HotspotOpenWarningDialog hotspotOpenWarningDialog = new HotspotOpenWarningDialog(getActivity());
                    hotspotOpenWarningDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    WindowManager.LayoutParams wmlpsend = new WindowManager.LayoutParams();
                    wmlpsend.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    hotspotOpenWarningDialog.getWindow().setAttributes(wmlpsend);
                    hotspotOpenWarningDialog.show();
                    password.setText(null);
                    password.setEnabled(false);
                } else {
                    password.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        algorithm.setAdapter(arrayAdapterAlgorithm);
        // The stored position, "SHARED" until one is stored, the only position for which onClick
        // enforces the password length.
        algorithm.setSelection(PreferenceUtils.getAlgorithm(getActivity()));
    }

    /**
     * Compares class names against every running service the ActivityManager reports
     * (Integer.MAX_VALUE asks for all of them). It returns false when none matches.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Intent extras carry the name, password and the two spinner positions. The same four values
     * are then written to preferences, so they are saved only when a start is attempted.
     */
    private void startHotspotService(Context context, String mSSID, String mPass, int mSecurity, int mAlgo) {
        if (!PreferenceUtils.getHasShowUsedDialog(getActivity())) {
            if (!usedDialog.isShowing()) {
                usedDialog.show();
            }
        }
        Intent intent = new Intent(context, HotspotService.class);
        intent.putExtra("EXTRAS_SSID", mSSID);
        intent.putExtra("EXTRAS_SHARE_PREF_KEY", mPass);
        intent.putExtra("EXTRAS_ALGORITHM", mSecurity);
        intent.putExtra("EXTRAS_KEY_MGMT", mAlgo);
        getActivity().startService(intent);
        PreferenceUtils.setSSID(getActivity(), mSSID);
        PreferenceUtils.setPassword(getActivity(), mPass);
        PreferenceUtils.setSecurity(getActivity(), mSecurity);
        PreferenceUtils.setAlgorithm(getActivity(), mAlgo);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the activity it was registered on; the field is not cleared afterwards.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_hotspot) {
            // The stored state, not the real access point, picks the direction of the toggle. It
            // becomes true only once the hotspot is started or found running, so after a refused
            // start the next tap tries to start again.
            if (!PreferenceUtils.getState(getActivity())) {
                // A start needs Wi-Fi off and mobile data on. Each failing case only shows a
                // snackbar and leaves the stored state false.
                if (!Utils.checkWifiEnabled(getActivity())) {
                    if (Utils.checkDataEnabled(getActivity())) {
                        Log.d(TAG, "onClick: WIFI");
                        // The state is set to true before validation and set back to false at the
                        // password check. If the access point is already enabled, the state stays
                        // true and nothing is started.
                        PreferenceUtils.setState(getActivity(), true);
                        MyHotspotManager hotspotManager = new MyHotspotManager(getActivity());
                        if (!hotspotManager.isAPEnabled()) {
                            // Example: the password "abc123" (6 characters) with SHARED gives the
                            // toast and rolls the state back. The same password with OPEN passes,
                            // because the field was emptied and locked when OPEN was picked.
                            if (password.getText().toString().length() < 8 && algorithm.getSelectedItemPosition() == 1) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.password_error), Toast.LENGTH_SHORT).show();
                                PreferenceUtils.setState(getActivity(), false);
                            } else {
                                ssid.setEnabled(false);
                                password.setEnabled(false);
                                startHotspotService(getActivity(), ssid.getText().toString(), password.getText().toString(), security.getSelectedItemPosition(), algorithm.getSelectedItemPosition());
                                imgHotspot.setImageResource(R.drawable.ic_turn_on);
                                Log.d(TAG, "PASSWORD: set");
                            }
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(root, getResources().getString(R.string.can_not_start_hotspot_when_3g_4g_is_not_activated_would_you_like_to_enable_3g_4g), Snackbar.LENGTH_LONG);
                        snackbar.setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                        snackbar.setActionTextColor(Color.YELLOW);
                        snackbar.show();
                    }
                } else {
                    // The action turns Wi-Fi off through Utils and through MainActivity; the cast
                    // requires the host activity to be MainActivity.
                    Snackbar snackbar = Snackbar.make(root, getResources().getString(R.string.kh_ng_th_kh_i_ng_hotspot_khi_wifi_ang_c_truy_c_p_b_n_c_mu_n_t_t_wifi_v_k_ch_ho_t_l_i_hotspot), Snackbar.LENGTH_LONG);
                    snackbar.setAction(getResources().getString(R.string.off_wifi), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.remoteWifiState(getActivity(), false);
                            ((MainActivity) getActivity()).turnOffWifi();
                        }
                    });
                    // Keeps the icon at "off", since nothing was started.
                    imgHotspot.setImageResource(R.drawable.ic_turn_off);
                    snackbar.setActionTextColor(Color.YELLOW);
                    snackbar.show();
                }
            } else {
                // The UI and stored state are reset before the hotspot is stopped. The broadcast
                // sent afterwards is the same stop signal the receiver sends when mobile data goes
                // off.
                imgHotspot.setImageResource(R.drawable.ic_turn_off);
                PreferenceUtils.setState(getActivity(), false);
                ssid.setEnabled(true);
                password.setEnabled(true);
                MyHotspotManager hotspotManager = new MyHotspotManager(getActivity());
                hotspotManager.stopHotspot();
                getActivity().sendBroadcast(new Intent("com.stop.hotspot"));
            }
        } else {
            // Only btn_hotspot and the "more" icon have this listener, so this branch opens the
            // connected-devices list from the "more" icon.
            startActivity(new Intent(getActivity(), ListDevicesActivity.class));
        }
    }

}
