/*
 * Thin wrappers over HttpURLConnection: the public methods build a URL or a form body and all go
 * through send. send writes the optional body, reads the whole reply as UTF-8, and returns "" on
 * any IOException.
 */
package com.quavatec.android.client.openapi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * GET and form-encoded POST requests; each returns the response body ("" when no answer came).
 */
public class HttpRequest {

    public static String sendGet(String url, String params) {
        // params must already be encoded, because it is appended after '?' as given.
        return send(url + "?" + params, "GET", null);
    }

    public static String sendPost(String url, String params) {
        return send(url, "POST", params);
    }

    public static String sendPost(String url, Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each pair is written with a leading '&' and only the value is URL-encoded, so
                // {date="2 1"} becomes "&date=2+1".
                body.append('&').append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendPost(url, body.toString());
    }

    private static String send(String url, String method, String body) {
        String result = "";
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            // Connecting waits up to 5 s and each read up to 10 s. A timeout is an IOException and
            // yields "".
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Status codes of 400 and above are read from the error stream, so an error reply's
            // body is returned like a normal one.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reading stops when read returns 0 or -1. The collected bytes are decoded as UTF-8
            // only after the stream is fully read.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            result = bytes.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
