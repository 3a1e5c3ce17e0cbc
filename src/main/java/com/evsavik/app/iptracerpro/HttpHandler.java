/*
 * Fetches a URL with a plain GET and returns the reply body decoded as UTF-8. Any IOException
 * becomes a null result, including a failed connect or an error status that getInputStream
 * reports, so callers must treat null as "no reply".
 */
package com.evsavik.app.iptracerpro;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler {

    /** The body of the reply to a GET of url, or null when no reply comes. */
    public String makeServiceCall(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 only at end of stream, and a read may fill only part of the buffer,
            // so just the first n bytes are copied each time.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
