/*
 * Wraps a JSON body and, when run, posts its text once through HttpClient.post, logging the
 * response text or null.
 */
package app.sdk;

import android.util.Log;

import org.json.JSONObject;

/**
 * Posts the gdt actions body to the click's callback URL, EventTracker.callbackUrl.
 */
public final class GdtActionSender implements Runnable {
    private final JSONObject data;

    public GdtActionSender(JSONObject data) {
        this.data = data;
    }

    @Override
    public void run() {
        // callbackUrl is read when run, not when constructed, so a change between the two sends
        // the body to the newer URL.
        Log.i("ShieldAndLog", "doGdtSendPost result = " + HttpClient.post(EventTracker.callbackUrl, data.toString()));
    }
}
