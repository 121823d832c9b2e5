/*
 * Stand-in for the speed-test servers, which these machines can't reach: a small HTTP server on
 * this machine's loopback answering the requests the app makes. speedtest-config.php gives the
 * client's position, speedtest-servers-static.php a server list that names this server alone,
 * /speedtest/randomNxN.jpg sends N*N random bytes and a POST to /speedtest/upload.php reads the
 * whole body. No rate is made up: the app measures the bytes moved.
 * Start: java -cp target/classes stubs.SpeedTestServer [port [lat lon]] (8080, 0 0 by default),
 * then point the app at it with -Dspeedtest.url=http://localhost:PORT/
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeedTestServer {
    private static final Pattern IMAGE = Pattern.compile("random(\\d+)x(\\d+)\\.jpg$");

    public static HttpServer start(int port, String lat, String lon) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String host = "localhost:" + server.getAddress().getPort();
        server.createContext("/speedtest-config.php", exchange -> reply(exchange,
                "<settings>\n<client ip=\"127.0.0.1\" lat=\"" + lat + "\" lon=\"" + lon + "\" />\n</settings>\n"));
        server.createContext("/speedtest-servers-static.php", exchange -> reply(exchange,
                "<settings>\n<servers>\n<server url=\"http://" + host + "/speedtest/upload.php\" lat=\"" + lat
                        + "\" lon=\"" + lon + "\" name=\"localhost\" country=\"-\" cc=\"-\" sponsor=\"SpeedTestServer\""
                        + " id=\"1\" host=\"" + host + "\" />\n</servers>\n</settings>\n"));
        byte[] chunk = new byte[65536];
        new Random().nextBytes(chunk);
        server.createContext("/speedtest/", exchange -> {
            Matcher image = IMAGE.matcher(exchange.getRequestURI().getPath());
            if ("POST".equals(exchange.getRequestMethod())) {
                long size = 0;
                byte[] buffer = new byte[65536];
                try (InputStream body = exchange.getRequestBody()) {
                    for (int read; (read = body.read(buffer)) != -1; ) {
                        size += read;
                    }
                }
                reply(exchange, "size=" + size);
            } else if (image.find()) {
                long size = Long.parseLong(image.group(1)) * Long.parseLong(image.group(2));
                exchange.sendResponseHeaders(200, size);
                try (OutputStream out = exchange.getResponseBody()) {
                    for (long left = size; left > 0; left -= chunk.length) {
                        out.write(chunk, 0, (int) Math.min(left, chunk.length));
                    }
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    /** Answers 200 with the text as UTF-8. */
    public static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port, args.length > 2 ? args[1] : "0", args.length > 2 ? args[2] : "0");
        System.out.println("Speed-test stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }
}
