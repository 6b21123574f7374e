/*
 * Runnable that POSTs one ready-made form body to a server URL over HttpURLConnection. run() does
 * blocking network I/O, so it must not run on the Android main thread.
 */
package com.branoro.mideacountlysdk;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 发送一条埋点数据：以表单（msgJson=...&topic=...）POST 到埋点服务地址
 */
class CountlySender implements Runnable {
    private final String data;
    private final String serverUrl;

    CountlySender(String data, String serverUrl) {
        this.data = data;
        this.serverUrl = serverUrl;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            // Ten-second limits apply to connecting and to each read. A timeout surfaces as an
            // exception, which is only logged.
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                // The body is written as the UTF-8 bytes of data, exactly as given, so the caller
                // must already have URL-encoded it.
                out.write(data.getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response code completes the exchange. The code is only logged, in debug
            // mode, and no status is treated as a failure.
            int code = connection.getResponseCode();
            if (Countly.isDebug) {
                Log.d("USER_ACTION", "发送结果:" + code);
            }
        } catch (Exception e) {
            // Any failure is logged and dropped, including a malformed URL or null data, and the
            // event is not resent.
            Log.e("USER_ACTION", "发送失败:" + e);
        } finally {
            // Runs on both success and failure to release the connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
