/*
 * Sends HTTP requests through HttpURLConnection and returns the response body as a UTF-8 string.
 * get, post and request all go through send, which uses POST with a JSON body when a body is given
 * and the default GET otherwise. Any status other than 200, and any exception on the way, give
 * null, so callers check for one failure value.
 */
package com.belteza.timelock.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Plain HTTP calls of the app: the reply text, or null when the call fails.
 */
public class HttpUtil {

    public static String get(String url) {
        // A null body makes send keep the connection's default method, GET.
        return send(url, null);
    }

    public static String post(String url, String body) {
        // A null body here also sends a GET, because send decides by the body alone.
        return send(url, body);
    }

    public static String request(String url, String body) {
        return post(url, body);
    }

    private static String send(String url, String body) {
        HttpURLConnection conn = null;
        try {
            // Characters a URL can't carry, such as the JSON in a query, go out percent-encoded.
            int colon = url.indexOf(':');
            // The URL is split at its first colon into the scheme and the rest, e.g. "http" and
            // "//host/p?q={...}", and the three-argument URI constructor quotes characters a URI
            // can't hold. A URL with no colon makes substring throw, which ends in the catch block
            // and null.
            URL target = new URI(url.substring(0, colon), url.substring(colon + 1), null).toURL();
            conn = (HttpURLConnection) target.openConnection();
            // Connecting and each read give up after 10 s; the timeout surfaces as an exception
            // and so as null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // The header declares UTF-8, matching the bytes written below.
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Only 200 counts as success: 201 or 204 also return null, and the body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads in 4 KB chunks until read returns -1, and decodes only once every byte is in,
            // so a multi-byte character split across chunks still decodes whole.
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // URL, I/O and encoding failures all end here the same way.
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early null returns.
                conn.disconnect();
            }
        }
    }
}
