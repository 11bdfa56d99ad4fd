/*
 * Runnable that asks a remote endpoint whether the configured appId passes a check and passes the
 * answer to the callback as a boolean. The callback is cast to CheckResultListener when used, so
 * the listener passed in must implement that type. A failed request reports false.
 */
package app.sdk;

import static app.sdk.AppConfig.appId;
import static app.sdk.AppConfig.getJsonString;

import android.util.Log;

import org.json.JSONObject;

// 检查appId
public final class ChannelChecker implements Runnable {
    public final ResultCallback callback;

    @Override
    public void run() {
        String url = "https://ginfo.studio.example/check-wx?appId=" + appId;

        JSONObject jsonObject = HttpClient.getJson(url, false);
        if (jsonObject == null) {
            ((CheckResultListener) callback).onResult(false);
            Log.e("Utils", "checkAppId result = null.");
        } else {
            Log.i("Utils", "checkAppId success.");
            // True only when errcode reads exactly "0".
            ((CheckResultListener) callback).onResult("0".equals(getJsonString(jsonObject, "errcode")));
        }
    }

    public ChannelChecker(ResultCallback listener) {
        callback = listener;
    }
}
