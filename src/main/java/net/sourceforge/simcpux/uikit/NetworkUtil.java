/*
 * Runs one HTTP GET per call on a new thread and passes the body, decoded as UTF-8, to the
 * caller's Handler, so the result arrives on that handler's thread. A message is always sent, and
 * a failed request and an empty body both arrive as an empty result.
 */
package net.sourceforge.simcpux.uikit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP calls to the WeChat token service, made off the main thread.
 */
public class NetworkUtil {

    /**
     * GETs the url on a new thread and sends its body to the handler as message `what`, with the
     * body under "result" in the message's data. A failed request sends an empty result.
     */
    public static void sendWxAPI(final Handler handler, final String url, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays empty on any failure, including an error status, because getInputStream
                // throws for HTTP 400 and above.
                String result = "";
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Both limits are 10 s: one for connecting, and one for each wait during a
                    // read.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int n;
                        // Reads in 4 KB chunks until end of stream and decodes only at the end, so
                        // multi-byte characters are never split across chunks.
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                        result = new String(out.toByteArray(), StandardCharsets.UTF_8);
                    } finally {
                        // Runs even when getInputStream throws, so the connection is released
                        // either way.
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // handler must be non-null. The caller reads getData().getString("result") in
                // handleMessage for this what value.
                Message msg = handler.obtainMessage(what);
                Bundle data = new Bundle();
                data.putString("result", result);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }).start();
    }
}
