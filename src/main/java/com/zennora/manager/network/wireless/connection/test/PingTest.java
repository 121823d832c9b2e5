/*
 * Runs the system ping as a child process and reads its output line by line, updating the latest
 * round-trip time on each reply and the average from the summary line; finished is set last
 * whatever happened.
 */
package com.zennora.manager.network.wireless.connection.test;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Pings a host count times with the system's ping, keeping the last reply's round-trip time and
 * the average of all (0 when the ping failed).
 */
public class PingTest extends Thread {
    private final String server;
    private final int count;
    private volatile double instantRtt = 0;
    private volatile double avgRtt = 0;
    private volatile boolean finished = false;

    public PingTest(String serverIpAddress, int pingTryCount) {
        this.server = serverIpAddress;
        this.count = pingTryCount;
    }

    public double getInstantRtt() {
        return instantRtt;
    }

    public double getAvgRtt() {
        return avgRtt;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        try {
            // Errors are merged into the output stream, so one reader drains everything and the
            // child cannot stall on a full error pipe.
            Process process = new ProcessBuilder("ping", "-c", String.valueOf(count), server)
                    .redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // For a reply line, the text between time= and the next space is the
                    // round-trip time in milliseconds, 0.045 in the example below; the summary
                    // line is split at =, then at slashes, and its second field, the average, is
                    // kept: 0.045 there.
                    if (line.contains("icmp_seq") && line.contains("time=")) {
                        // "64 bytes from ...: icmp_seq=1 ttl=64 time=0.045 ms"
                        instantRtt = Double.parseDouble(line.split("time=")[1].split(" ")[0]);
                    } else if (line.contains("min/avg/max")) {
                        // "rtt min/avg/max/mdev = 0.031/0.045/0.060/0.010 ms"
                        avgRtt = Double.parseDouble(line.split("=")[1].trim().split("/")[1]);
                    }
                }
            }
            // Waits for the process to exit once its output has been read to the end.
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finished = true;
    }
}
