/*
 * Runs a network speed test when the start button is tapped and Wi-Fi is on. A background thread
 * waits for a host handler to finish loading its server list, then picks the nearest server that
 * is not in the blacklist, measuring from the coordinates the handler reports. It then runs ping,
 * download and upload tests in that order. One polling loop starts each test only after the one
 * before it reports finished, and posts live and final rates to the gauge and text views. The
 * start button, the pager and the activity's Wi-Fi button stay disabled until the run times out,
 * completes or loses Wi-Fi.
 */
package com.zennora.manager.network.wireless.connection.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zennora.manager.network.wireless.connection.R;
import com.zennora.manager.network.wireless.connection.activity.MainActivity;
import com.zennora.manager.network.wireless.connection.model.ArcProgress;
import com.zennora.manager.network.wireless.connection.model.ProgressBarAnimation;
import com.zennora.manager.network.wireless.connection.test.GetSpeedTestHostsHandler;
import com.zennora.manager.network.wireless.connection.test.HttpDownloadTest;
import com.zennora.manager.network.wireless.connection.test.HttpUploadTest;
import com.zennora.manager.network.wireless.connection.test.PingTest;
import com.zennora.manager.network.wireless.connection.uitl.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class FragmentTestSpeed extends Fragment {

    TextView txtDown, txtUp;
    TextView btnStart;
    /**
     * Loads the server list in the background. Both the UI thread and the test thread can replace
     * this field, and the test thread sets it to null after a timeout so that the next tap builds
     * a new one.
     */
    private GetSpeedTestHostsHandler handler = null;
    /**
     * Holds server values that are compared with element 5 of each server's info list; a matching
     * server is skipped when choosing the nearest one.
     */
    private HashSet<String> tempBlackList;

    static final String TAG = FragmentTestSpeed.class.getSimpleName();
    ArcProgress progress;
    /**
     * Prints rates with at most two decimals and no trailing zeros, so 7.5 prints as "7.5" and
     * 40.0 prints as "40".
     */
    DecimalFormat dec = new DecimalFormat("#.##");
    /**
     * Static, so every instance of this fragment shares this field. Only the test thread writes
     * it, with a gauge angle from getPositionByRate.
     */
    private static int position;
    private static int lastPosition;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a new handler and drops the reference to the old one. On first
        // display this runs after onViewCreated, so it replaces the handler started there.
        handler = new GetSpeedTestHostsHandler();
        handler.start();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_speed, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtDown = view.findViewById(R.id.txt_down);
        txtUp = view.findViewById(R.id.txt_up);
        progress = view.findViewById(R.id.progress);
        btnStart = view.findViewById(R.id.btn_test);

        handler = new GetSpeedTestHostsHandler();
        handler.start();
        tempBlackList = new HashSet<>();
        // Without Wi-Fi the tap only shows a toast. Otherwise the controls are locked first, so a
        // second tap cannot start a second test thread while this one runs.
        btnStart.setOnClickListener(view1 -> {
            if (Utils.checkWifiEnabled(getActivity())) {
                btnStart.setEnabled(false);
                ((MainActivity) getActivity()).setWifiButtonEnabled(false);
                ((MainActivity) getActivity()).disablePager(true);
                // Covers the case where an earlier run timed out and set the handler to null.
                if (handler == null) {
                    handler = new GetSpeedTestHostsHandler();
                    handler.start();
                }
                // Polling and the tests block with sleeps, so they run off the UI thread. Every
                // view change is posted back through runOnUiThread.
                // The thread keeps the activity it was started from, since getActivity() gives
                // null once the user has left the screen.
                MainActivity activity = (MainActivity) getActivity();
                new Thread(() -> {
                    activity.runOnUiThread(() -> {
                        btnStart.setBackground(activity.getResources().getDrawable(R.drawable.button_forget));
                        // Short toasts are queued and shown one after another, so repeating the
                        // message five times keeps it on screen about five times as long.
                        for (int i = 0; i < 5; i++) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.wait), Toast.LENGTH_SHORT).show();
                        }
                    });

                    // The handler is checked again because the UI thread can replace or clear the
                    // field between the tap and the moment this thread runs.
                    if (handler == null) {
                        handler = new GetSpeedTestHostsHandler();
                        handler.start();
                    }
                    int timeCount = 600; // 1min

                    while (true) {
                        if (handler.isFinished()) {
                            break;
                        }

                        // Each pass waits about 100 ms, so 600 passes give the handler about 60
                        // seconds to finish.
                        timeCount--;

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }

                        // On timeout the thread restores all controls and exits before the server
                        // lists are read, so no test is started.
                        if (timeCount <= 0) {
                            activity.runOnUiThread(() -> {
                                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.no_wifi), Toast.LENGTH_LONG).show();
                                btnStart.setEnabled(true);
                                activity.disablePager(false);
                                activity.setWifiButtonEnabled(true);
                                btnStart.setBackground(activity.getResources().getDrawable(R.drawable.button_forget));
                            });
                            // Clearing the handler makes the next tap start a fresh one instead of
                            // reusing one that never finished.
                            handler = null;
                            return;
                        }
                    }

                    HashMap<Integer, String> mapKey = handler.getMapKey();
                    HashMap<Integer, List<String>> mapValue = handler.getMapValue();
                    double selfLat = handler.getSelfLat();
                    double selfLon = handler.getSelfLon();
                    // Starting bound for the search: a server is chosen only if it is closer than
                    // this value.
                    double minDistance = 19349458;
                    double dist = 0.0;
                    // Stays 0 when every server is blacklisted or none is closer than the bound,
                    // so key 0 is then looked up in both maps.
                    int findServerIndex = 0;

                    // pick the nearest server that is not blacklisted
                    for (int index : mapKey.keySet()) {
                        // In each server's info list, element 5 is the value checked against the
                        // blacklist, elements 0 and 1 hold latitude and longitude, and element 6
                        // holds the ping host.
                        if (tempBlackList.contains(mapValue.get(index).get(5))) {
                            continue;
                        }

                        // The source location is rebuilt on every pass with the same coordinates.
                        Location loc1 = new Location("Source");
                        loc1.setLatitude(selfLat);
                        loc1.setLongitude(selfLon);

                        List<String> coord = mapValue.get(index);

                        String lat = coord.get(0);
                        String lon = coord.get(1);

                        Location loc2 = new Location("Dest");
                        loc2.setLatitude(Double.parseDouble(lat));
                        loc2.setLongitude(Double.parseDouble(lon));

                        // Location.distanceTo returns meters, so minDistance is also in meters.
                        dist = loc1.distanceTo(loc2);

                        // The comparison is strict, so when two servers are equally close, the one
                        // met first in the HashMap's key order is kept.
                        if (minDistance > dist) {
                            Log.d(TAG, "findServerIndex: " + index);
                            minDistance = dist;
                            findServerIndex = index;
                        }
                    }

                    // The key map gives the server's file URL, which is the upload target and the
                    // base of the download path.
                    String downloadFile = mapKey.get(findServerIndex);
                    List<String> info = mapValue.get(findServerIndex);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setProgress(0);
                            progress.setBottomText("0.0");
                        }
                    });

                    List<Double> pingRateList = new ArrayList<>();
                    List<Double> downloadRateList = new ArrayList<Double>();
                    List<Double> uploadRateList = new ArrayList<Double>();

                    // start ping, download, upload test
                    Boolean pingTask = false;
                    // The xTask flags record that a test was started. The xTaskFinished flags copy
                    // each test's isFinished at the end of a pass, so the next test starts on the
                    // following pass.
                    Boolean pingTaskFinished = false;
                    Boolean downloadTask = false;
                    Boolean downloadTaskFinished = false;
                    Boolean uploadTask = false;
                    Boolean uploadTaskFinished = false;

                    // The ping target is the host from info element 6 with any ":8080" removed.
                    PingTest pingTest = new PingTest(info.get(6).replace(":8080", ""), 6);

                    String downloadFilePath = downloadFile.replace(
                            downloadFile.split("/")[downloadFile.split("/").length - 1], "");
                    HttpDownloadTest downloadTest = new HttpDownloadTest(downloadFilePath);
                    HttpUploadTest uploadTest = new HttpUploadTest(downloadFile);

                    while (true) {

                        // start ping test
                        if (!pingTask) {
                            pingTest.start();
                            pingTask = true;
                        }

                        // start download test
                        if (pingTaskFinished && !downloadTask) {
                            // Runs at most once, because downloadTask stays true after this line.
                            downloadTest.start();
                            downloadTask = true;
                        }

                        // start upload test
                        if (downloadTaskFinished && !uploadTask) {
                            uploadTest.start();
                            uploadTask = true;
                        }

                        // print ping result or intermediate ping result
                        if (pingTaskFinished) {
                            // An average round-trip time of 0 means the ping failed. Either way
                            // the test goes on to the download phase.
                            if (pingTest.getAvgRtt() == 0) {
                                System.out.println("Ping error...");
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        } else {
                            // While the ping runs, each pass stores one instant round-trip sample.
                            pingRateList.add(pingTest.getInstantRtt());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }

                        // print download result or intermediate download result
                        if (pingTaskFinished) {
                            if (downloadTaskFinished) {
                                // After the download finishes, this branch runs again on every
                                // later pass, so the final rate is written repeatedly until the
                                // loop ends.
                                if (downloadTest.getFinalDownloadRate() != 0) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            txtDown.setText(dec.format(downloadTest.getFinalDownloadRate()) + " Mbps");
                                        }
                                    });
                                }
                            } else {

                                // The rate is read once into a final local, so the gauge animation
                                // uses the same value across thread hops. The text lines below
                                // read the rate again.
                                final double instantDownloadRate = downloadTest.getInstantDownloadRate();
                                downloadRateList.add(instantDownloadRate);

                                // For example, 20 Mbps maps to 90 + (20 - 10) × 3 = 120.
                                position = getPositionByRate(instantDownloadRate);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // If Wi-Fi went off mid-test, the controls are released
                                        // here. The loop's own Wi-Fi check then ends the run.
                                        if (!Utils.checkWifiEnabled(activity)) {
                                            btnStart.setEnabled(true);
                                            activity.disablePager(false);
                                            btnStart.setBackground(activity.getResources().getDrawable(R.drawable.button_cancel));
                                        } else {
                                            Log.d(TAG, "Progress_bar_position: " + instantDownloadRate);
                                            // Every sample animates from 0 to the whole-number
                                            // part of the rate, so 12.7 Mbps fills the gauge to 12
                                            // in 50 ms.
                                            ProgressBarAnimation anim = new ProgressBarAnimation(progress, 0, (int) instantDownloadRate);
                                            anim.setDuration(50);
                                            progress.startAnimation(anim);
                                            txtDown.setText(dec.format(downloadTest.getInstantDownloadRate()) + " Mbps");
                                            progress.setBottomText(dec.format(downloadTest.getInstantDownloadRate()));
                                        }
                                    }
                                });
                                lastPosition = position;
                            }
                        }

                        // print upload result or intermediate upload result
                        if (downloadTaskFinished) {
                            // Upload results are shown only after the download finishes, which
                            // keeps the gauge on download figures until then.
                            if (uploadTaskFinished) {
                                progress.setProgress(0);
                                if (uploadTest.getFinalUploadRate() == 0) {
                                    System.out.println("Upload error...");
                                } else {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            txtUp.setText(dec.format(uploadTest.getFinalUploadRate()) + " Mbps");
                                        }
                                    });
                                }
                            } else {
                                // The upload follows the same pattern as the download: sample, map
                                // to an angle, then update the gauge and text on the UI thread.
                                final double instantUploadRate = uploadTest.getInstantUploadRate();
                                uploadRateList.add(instantUploadRate);
                                position = getPositionByRate(instantUploadRate);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!Utils.checkWifiEnabled(activity)) {
                                            btnStart.setEnabled(true);
                                            activity.disablePager(false);
                                            btnStart.setBackground(activity.getResources().getDrawable(R.drawable.button_cancel));
                                        } else {
                                            ProgressBarAnimation anim = new ProgressBarAnimation(progress, 0, (int) instantUploadRate);
                                            anim.setDuration(50);
                                            progress.startAnimation(anim);
                                            txtUp.setText(dec.format(uploadTest.getInstantUploadRate()) + " Mbps");
                                            progress.setBottomText(dec.format(uploadTest.getInstantUploadRate()));
                                        }
                                    }
                                });
                                lastPosition = position;
                            }
                        }

                        // check if ping, download, and upload tasks have all finished, or if Wi-Fi
                        // went off, which ends the test here
                        if (pingTaskFinished && downloadTaskFinished && uploadTaskFinished
                                || !Utils.checkWifiEnabled(activity)) {
                            // This check runs before the finished flags are refreshed, so a test
                            // that finishes in this pass still gets one more pass to show its
                            // final rate before the loop exits.
                            break;
                        }

                        // check if ping test has finished
                        if (pingTest.isFinished()) {
                            // The finished flags are only ever set to true. Once a test is done,
                            // its phase stays done.
                            pingTaskFinished = true;
                        }

                        // check if download test has finished
                        if (downloadTest.isFinished()) {
                            downloadTaskFinished = true;
                        }

                        // check if upload test has finished
                        if (uploadTest.isFinished()) {
                            uploadTaskFinished = true;
                        }

                        // Passes wait 300 ms while the ping runs and 100 ms otherwise, so download
                        // and upload samples arrive more often.
                        if (pingTask && !pingTaskFinished) {
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                            }
                        } else {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                            }
                        }
                    }

                    // Runs after both normal completion and Wi-Fi loss, and restores every control
                    // locked at the tap.
                    activity.runOnUiThread(() -> {
                        btnStart.setEnabled(true);
                        activity.disablePager(false);
                        activity.setWifiButtonEnabled(true);
                        btnStart.setBackground(activity.getResources().getDrawable(R.drawable.button_cancel));
                    });
                }).start();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_wifi), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Maps a rate in Mbps to a gauge position with one straight-line scale per band. The bands get
     * flatter as rates grow, so low rates take up more of the dial.
     */
    public int getPositionByRate(double rate) {

        if (rate <= 1) {
            // Covers 0 to 1 Mbps: 0.5 gives 15 and 1 gives 30. A negative rate would give a
            // negative position.
            return (int) (30 * rate);
        } else if (rate <= 10) {
            // Covers rates above 1 and up to 10 Mbps: 5 gives 60 and 10 gives 90.
            return (int) (30 + (rate * 6));
        } else if (rate <= 30) {
            return (int) (90 + ((rate - 10) * 3));
        } else if (rate <= 50) {
            // Covers rates above 30 and up to 50 Mbps: 40 gives 150 + 10 × 1.5 = 165.
            return (int) (150 + ((rate - 30) * 1.5));
        } else if (rate <= 100) {
            // Covers rates above 50 and up to 100 Mbps: 100 gives 180 + 50 × 1.2 = 240, the
            // largest value this method returns.
            return (int) (180 + ((rate - 50) * 1.2));
        }

        // Any rate above 100 Mbps, or NaN, fails every band and gives 0.
        return 0;
    }
}
