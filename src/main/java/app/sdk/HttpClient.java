/*
 * Wraps HttpURLConnection for JSON GETs, JSON POSTs and parsing a JSON array from any stream. Both
 * network calls go open, then readBody, then readText. open sets the timeouts. readBody turns a
 * status outside 2xx into an IOException before readText drains the stream as UTF-8. Each public
 * method catches its own exceptions, logs them under the tag Utils and answers null, so callers
 * check for null rather than catch.
 */
package app.sdk;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking HTTP(S) calls of the SDK, so they must run off the main thread. Every failure, a
 * network error, a status outside 2xx or a body that is not JSON, answers null.
 */
public final class HttpClient {

    /**
     * noCache asks for a fresh copy past any cache, as the remote config on its CDN needs.
     */
    public static JSONObject getJson(String url, boolean noCache) {
        try {
            HttpURLConnection conn = open(url);
            // setUseCaches(false) skips the local response cache, and the Cache-Control header
            // below also asks caches along the way to revalidate.
            conn.setUseCaches(!noCache);
            if (noCache) {
                conn.setRequestProperty("Cache-Control", "no-cache");
            }
            // A body that is valid JSON but not an object, such as an array, throws JSONException
            // and so also answers null.
            return new JSONObject(readBody(conn));
        } catch (IOException | JSONException e) {
            Log.e("Utils", "getJson " + url + " err: " + e);
            return null;
        }
    }

    /**
     * Sends body as JSON and answers the response text.
     */
    public static String post(String url, String body) {
        try {
            HttpURLConnection conn = open(url);
            conn.setRequestMethod("POST");
            // getOutputStream throws unless doOutput is set first, so this must come before the
            // write.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream os = conn.getOutputStream();
            // Encoded as UTF-8 to match the charset named in the Content-Type header.
            os.write(body.getBytes("UTF-8"));
            os.close();
            // The status is read only after the body is written and the stream closed, so the
            // whole request is sent before the reply is awaited.
            return readBody(conn);
        } catch (IOException e) {
            Log.e("Utils", "post " + url + " err: " + e);
            return null;
        }
    }

    /**
     * Reads the whole stream as UTF-8 and parses it as an array; a read or parse error answers
     * null and is only logged.
     */
    public static JSONArray readJsonArray(InputStream is) {
        try {
            return new JSONArray(readText(is));
        } catch (IOException | JSONException e) {
            Log.e("Utils", "readJsonArray err: " + e);
            return null;
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 5000 ms for each, so an unreachable host fails after about five seconds to connect, and
        // a stalled reply after five seconds without data.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        return conn;
    }

    private static String readBody(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // A 3xx, 4xx or 5xx becomes an IOException, so callers see it as the same null as a
        // network failure.
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP " + code);
        }
        return readText(conn.getInputStream());
    }

    private static String readText(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 only at end of stream and may fill fewer than 4096 bytes, so only the n
        // bytes read are copied.
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        is.close();
        // Decoding once at the end keeps a multibyte UTF-8 character intact even when a buffer
        // boundary splits it.
        return out.toString("UTF-8");
    }
}
