/*
 * Runs as a thread that fetches the listed image sizes in turn through one shared buffer, adding
 * the bytes to a volatile total that getInstantDownloadRate reads from another thread while run is
 * still going. At the end it stores the final rate and only then sets finished.
 */
package com.zennora.manager.network.wireless.connection.test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the server's test images, random350x350.jpg up to random4000x4000.jpg, from its
 * folder for at most TIMEOUT_SECONDS, and measures the rate in Mbps from the bytes received.
 */
public class HttpDownloadTest extends Thread {
    private static final int[] SIZES = {350, 500, 750, 1000, 1500, 2000, 2500, 3000, 3500, 4000};
    private static final int TIMEOUT_SECONDS = 15;

    private final String fileURL;
    private long startTime;
    private volatile long downloadedByte = 0;
    private volatile double finalDownloadRate = 0;
    private volatile boolean finished = false;

    public HttpDownloadTest(String fileURL) {
        this.fileURL = fileURL;
    }

    /**
     * The rate so far; 0 before the first bytes arrive.
     */
    public double getInstantDownloadRate() {
        return downloadedByte == 0 ? 0 : toMbps(downloadedByte, System.currentTimeMillis() - startTime);
    }

    public double getFinalDownloadRate() {
        return finalDownloadRate;
    }

    public boolean isFinished() {
        return finished;
    }

    static double toMbps(long bytes, long millis) {
        // Bits divided by 1000 are kilobits, and kilobits per millisecond equal megabits per
        // second: 1 250 000 bytes in 1000 ms give 10 Mbps. The max keeps a zero interval from
        // dividing by zero.
        return bytes * 8 / 1000.0 / Math.max(millis, 1);
    }

    @Override
    public void run() {
        startTime = System.currentTimeMillis();
        byte[] buffer = new byte[10240];
        outer:
        for (int size : SIZES) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(fileURL + "random" + size + "x" + size + ".jpg").openConnection();
                try (InputStream input = connection.getInputStream()) {
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        downloadedByte += read;
                        // The time limit is checked after each chunk, so the run stops on a chunk
                        // boundary and skips all remaining sizes.
                        if (System.currentTimeMillis() - startTime >= TIMEOUT_SECONDS * 1000) {
                            break outer;
                        }
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                // A failed size is skipped and the next one is tried; if every size fails, the
                // final rate is 0.
                e.printStackTrace();
            }
        }
        finalDownloadRate = toMbps(downloadedByte, System.currentTimeMillis() - startTime);
        finished = true;
    }
}
