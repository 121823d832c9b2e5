/*
 * Runs as a thread that makes two HTTP requests in order: the configuration, whose first client
 * line gives this device's latitude and longitude, then the server list, whose server lines fill
 * two maps under the same index. Callers poll isFinished() and read the maps and coordinates only
 * after it turns true.
 */
package com.zennora.manager.network.wireless.connection.test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches this client's position and the speed-test servers' list. isFinished stays false when
 * either request fails or the list names no server.
 */
public class GetSpeedTestHostsHandler extends Thread {
    /**
     * Where both lists are fetched, unless the system property speedtest.url points elsewhere.
     */
    private static final String DEFAULT_URL = "http://www.speedtest.net/";

    /**
     * Keyed 0, 1, 2 and so on, in the order the server lines appear; mapValue uses the same keys.
     */
    private final HashMap<Integer, String> mapKey = new HashMap<>();
    private final HashMap<Integer, List<String>> mapValue = new HashMap<>();
    private double selfLat = 0.0;
    private double selfLon = 0.0;
    /**
     * The maps and coordinates are written before this volatile flag, so a thread that reads it as
     * true also sees them filled.
     */
    private volatile boolean finished = false;

    public HashMap<Integer, String> getMapKey() {
        return mapKey;
    }

    public HashMap<Integer, List<String>> getMapValue() {
        return mapValue;
    }

    public double getSelfLat() {
        return selfLat;
    }

    public double getSelfLon() {
        return selfLon;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        // A speedtest.url system property replaces the base address; it must end with a slash
        // because the file names are appended to it directly.
        String baseUrl = System.getProperty("speedtest.url", DEFAULT_URL);
        try {
            for (String line : readLines(baseUrl + "speedtest-config.php")) {
                if (line.contains("<client ")) {
                    // attribute returns an empty string when lat or lon is missing, and
                    // parseDouble then throws, which ends the run with isFinished still false.
                    selfLat = Double.parseDouble(attribute(line, "lat"));
                    selfLon = Double.parseDouble(attribute(line, "lon"));
                    break;
                }
            }
            int count = 0;
            for (String line : readLines(baseUrl + "speedtest-servers-static.php")) {
                if (line.contains("<server ")) {
                    // mapKey: the upload URL; mapValue: lat, lon, name, country, cc, sponsor, host
                    mapKey.put(count, attribute(line, "url"));
                    mapValue.put(count, new ArrayList<>(Arrays.asList(attribute(line, "lat"),
                            attribute(line, "lon"), attribute(line, "name"), attribute(line, "country"),
                            attribute(line, "cc"), attribute(line, "sponsor"), attribute(line, "host"))));
                    count++;
                }
            }
        } catch (Exception e) {
            // Any failure, in either request or in parsing, returns here before the flag is set.
            e.printStackTrace();
            return;
        }
        finished = !mapKey.isEmpty();
    }

    private static List<String> readLines(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            // The connection is released even when reading throws partway through.
            connection.disconnect();
        }
        return lines;
    }

    private static String attribute(String line, String name) {
        // The required whitespace before the name means it must start an attribute, so a search
        // for host skips an attribute whose name merely ends in host; only the first match is
        // used.
        Matcher matcher = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(line);
        return matcher.find() ? matcher.group(1) : "";
    }
}
