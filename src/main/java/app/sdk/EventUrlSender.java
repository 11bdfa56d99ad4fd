/*
 * Holds one URL from construction and, when run, fetches it once with HttpClient.getJson with
 * caching allowed.
 */
package app.sdk;

import android.util.Log;

/**
 * Requests a conversion callback URL on its own thread. The answer is only logged.
 */
public class EventUrlSender implements Runnable {
    private final String url;

    public EventUrlSender(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        // getJson answers null on any failure, so a failed request logs "result = null" and is not
        // retried.
        Log.i("ShieldAndLog", "send " + url + " result = " + HttpClient.getJson(url, false));
    }
}
