/*
 * Fetches a JSON array of rows, each with an "id" and a "rate". It picks the rate for the current
 * channel, stores it in EventTracker.randomRate and in preferences, and then calls rollRandom. A
 * matching channelPrefix row comes first, then the lastChannel row, then the gmRateId row. When
 * both channelPrefix and lastChannel are empty, only the gmRateId row counts. A failed download
 * sets randomRate to 1.0 and returns without calling rollRandom.
 */
package app.sdk;

import static app.sdk.AppConfig.gmRateId;
import static app.sdk.AppConfig.putPref;
import static app.sdk.EventTracker.channelPrefix;
import static app.sdk.EventTracker.lastChannel;
import static app.sdk.EventTracker.localRateRandom;
import static app.sdk.EventTracker.randomRate;
import static app.sdk.EventTracker.rollRandom;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RunningRateFetcher implements Runnable {
    @Override
    public void run() {
        JSONArray json = null;

        try {
            URL url = new URL("https://oss.studio.example/runningRateTT/runningRateNative.json");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set, so reading the body uses the connection's default
            // read timeout.
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");

            int code = conn.getResponseCode();

            // The body is read only for status codes 200 to 399, and any other code leaves json
            // null.
            if (code >= 200 && code < 400) {
                InputStream is = conn.getInputStream();
                json = HttpClient.readJsonArray(is);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            json = null;
        } catch (ProtocolException e) {
            e.printStackTrace();
            json = null;
        } catch (IOException e) {
            e.printStackTrace();
            json = null;
        }

        if (json == null) {
            Log.e("ShieldAndLog", "getRunningRate result = null.");
            randomRate = 1.0F;
            return;
        }

        int size = json.length();
        boolean isSuccess = false;
        String defaultVal = "";
        String lastChannelVal = "";

        for(int i = 0; i < size; i++) {
            try {
                JSONObject object = (JSONObject) json.get(i);
                String id = object.getString("id");

                if ("".equals(channelPrefix)) {
                    // With no prefix and no last channel, the gmRateId row is taken directly as
                    // the chosen rate.
                    if ("".equals(lastChannel)) {
                        if (gmRateId.equals(id)) {
                            localRateRandom = object.getString("rate");
                            isSuccess = true;
                            break;
                        } else {
                            continue;
                        }
                    }
                    // A lastChannel row found first wins at once. A gmRateId row seen before it is
                    // kept only as a fallback.
                    if (lastChannel.equals(id)) {
                        localRateRandom = object.getString("rate");
                        isSuccess = true;
                        break;
                    }
                    if (gmRateId.equals(id)) {
                        defaultVal = object.getString("rate");
                    }
                } else {
                    // With a prefix, an exact match wins. For example, if the prefix "p" has no
                    // row, lastChannel is "last" at "0.5" and gmRateId is "g" at "0.2", the
                    // fallback below picks "0.5".
                    if (channelPrefix.equals(id)) {
                        localRateRandom = object.getString("rate");
                        isSuccess = true;
                        break;
                    }

                    if (lastChannel.equals(id)) {
                        lastChannelVal = object.getString("rate");
                    }
                    if (gmRateId.equals(id)) {
                        defaultVal = object.getString("rate");
                    }
                }
            } catch (JSONException e)  {
                // A row missing "id" or "rate" sets 1.0 and the loop moves on, so a later match
                // still replaces it.
                Log.e("ShieldAndLog", "getRunningRate: " + gmRateId + " result = null.");
                randomRate = 1.0F;
            }
        }

        try {
            if(isSuccess) {
                putPref("randomRateKey", localRateRandom);
                randomRate = Float.parseFloat(localRateRandom);
                Log.e("ShieldAndLog", "getRunningRate: " + " randomRate = " + localRateRandom);
            } else if (!"".equals(lastChannelVal)){
                // The lastChannel fallback is filled only in the prefix branch. Without a prefix,
                // a lastChannel match counts as a direct success.
                localRateRandom = lastChannelVal;
                putPref("randomRateKey", localRateRandom);
                randomRate = Float.parseFloat(localRateRandom);
                Log.e("ShieldAndLog", "getRunningRate: " + gmRateId + " randomRate = " + localRateRandom);
            } else if ("".equals(defaultVal)){
                // When no rate is found at all, nothing is written to preferences before rolling.
                randomRate = 1.0F;
                rollRandom();
                return;
            } else {
                localRateRandom = defaultVal;
                putPref("randomRateKey", localRateRandom);
                randomRate = Float.parseFloat(localRateRandom);
                Log.e("ShieldAndLog", "getRunningRate: " + gmRateId + " randomRate = " + localRateRandom);
            }
        } catch (NumberFormatException e) {
            // A rate that is not a number falls back to 1.0, as a failed lookup does.
            randomRate = 1.0F;
        }

        // rollRandom samples only on its second call, so this call alone may just increase the
        // counter.
        rollRandom();
    }
}
