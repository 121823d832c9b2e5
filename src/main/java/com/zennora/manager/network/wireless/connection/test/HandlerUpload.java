/*
 * Measures upload by repeatedly POSTing a fixed zero-filled buffer to one URL for about ten
 * seconds on its own thread, adding each completed upload's size to the static counter
 * HttpUploadTest.uploadedKByte. Each round opens a fresh connection, writes the buffer, waits for
 * the response code and disconnects.
 */
package com.zennora.manager.network.wireless.connection.test;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HandlerUpload extends Thread {
    URL url;
    public HandlerUpload(URL url) {
        this.url = url;
    }
    @Override
    public void run() {
        int buffersize = 10240;
        // 10240 × 15 = 153600 bytes per request, which adds 150 to the counter each round.
        byte[] buffer = new byte[buffersize * 15];
        HttpURLConnection urlConnection = null;
        DataOutputStream requestStream = null;
        long curtime = 0;
        long starttime = System.currentTimeMillis();
        while (true) {
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                requestStream = new DataOutputStream(urlConnection.getOutputStream());
                requestStream.write(buffer, 0, buffer.length);
                requestStream.flush();
                urlConnection.getResponseCode();
                HttpUploadTest.uploadedKByte = (int) (HttpUploadTest.uploadedKByte + (buffer.length/ 1024.0));
                curtime = System.currentTimeMillis();
                requestStream.close();
                urlConnection.disconnect();
                // upload for ten seconds
                if (( curtime -starttime)/1000 >= 10)
                    break;
            } catch (Exception e) {
                e.printStackTrace();
                // The failed attempt's connection is closed before the next one.
                if (urlConnection != null)
                    urlConnection.disconnect();
                // Failed rounds are held to the same ten-second limit, so a URL that keeps failing
                // still ends the loop.
                if ((System.currentTimeMillis() - starttime) / 1000 >= 10)
                    break;
            }
        }
    }
}
