/*
 * Starts all upload threads at once, waits for each of them to end, then computes the final rate
 * from the shared counter and the start time.
 */
package com.zennora.manager.network.wireless.connection.test;

import java.net.URL;

/**
 * Runs THREADS HandlerUpload threads against the server's upload URL, each adding what it sent to
 * uploadedKByte, and measures the rate in Mbps.
 */
public class HttpUploadTest extends Thread {
    private static final int THREADS = 4;
    /**
     * Counted in kilobytes and static, so it is shared by every HandlerUpload thread and outlives
     * a single test.
     */
    static int uploadedKByte = 0;

    private final String fileURL;
    private volatile long startTime = 0;
    private volatile double finalUploadRate = 0;
    private volatile boolean finished = false;

    public HttpUploadTest(String fileURL) {
        this.fileURL = fileURL;
    }

    /**
     * The rate so far; 0 before the upload starts.
     */
    public double getInstantUploadRate() {
        // Kilobytes times 1024 give bytes for toMbps: 2560 KB in 2000 ms give about 10.49 Mbps.
        return startTime == 0 ? 0 : HttpDownloadTest.toMbps(uploadedKByte * 1024L, System.currentTimeMillis() - startTime);
    }

    public double getFinalUploadRate() {
        return finalUploadRate;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        try {
            URL url = new URL(fileURL);
            // Reset before the start time is taken, because a previous run's total would otherwise
            // still be counted.
            uploadedKByte = 0;
            startTime = System.currentTimeMillis();
            HandlerUpload[] handlers = new HandlerUpload[THREADS];
            for (int i = 0; i < THREADS; i++) {
                handlers[i] = new HandlerUpload(url);
                handlers[i].start();
            }
            for (HandlerUpload handler : handlers) {
                handler.join();
            }
            finalUploadRate = HttpDownloadTest.toMbps(uploadedKByte * 1024L, System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even after a failure, so a caller polling isFinished stops waiting; the final rate
        // then stays 0.
        finished = true;
    }
}
