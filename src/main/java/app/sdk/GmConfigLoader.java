/*
 * Downloads the remote configuration for appId and copies each non-empty value into AppConfig's
 * static fields, so defaults stay in place for absent or empty keys. Only when the response has a
 * gameConfig object does it go on to start the analytics SDK and call initSdk. initSdk starts ads
 * once the topOn ids are filled. The loop makes up to three attempts: a null response shows a
 * toast and waits 3 s, and a parsed response breaks out of the loop.
 */
package app.sdk;

import static app.sdk.AppConfig.*;

import android.util.Log;
import android.widget.Toast;

import com.cyvavel.tlsdk.TLSDK;

import org.json.JSONObject;

public final class GmConfigLoader implements Runnable {

    @Override
    public void run() {
        int i = 0;
        // Null results and exceptions both count toward the three attempts. An exception retries
        // after 1 s.
        while (i <= 2) {
            try {
                // The URL is rebuilt on each attempt, so it uses the current appId.
                String url = "https://ossconfigcdn.studio.example/uploads/configs/" + appId + "/allShare.json";

                JSONObject jsonObject = HttpClient.getJson(url, true);
                if (jsonObject == null) {
                    // Toast.makeText needs a thread with a prepared Looper. On a thread without
                    // one it throws, and the catch below counts the attempt with a 1 s wait
                    // instead of 3 s.
                    Toast.makeText(context, "TLSDK初始化失败", Toast.LENGTH_LONG).show();
                    Log.e("Utils", "getGmConfig result = null.");
                    i++;
                    Thread.sleep(3000);
                    continue;
                }

                Log.i("Utils", "getGmConfig success.");

                String value;
                // projectName is read from the top level of the response, and every other setting
                // comes from inside gameConfig.
                value = getJsonString(jsonObject, "projectName");
                if (!"".equals(value)) {
                    projectName = value;
                }

                try {
                    // A missing or non-object gameConfig leaves it null. Then no field below is
                    // applied, tdInit and initSdk are skipped, and the loop still ends as a
                    // success.
                    gameConfig = jsonObject.getJSONObject("gameConfig");
                } catch (Exception e) {
                    gameConfig = null;
                }

                if (gameConfig != null) {
                    // RunningRateFetcher reads gmRateId when it runs, so a value applied here only
                    // counts if it arrives first.
                    value = getJsonString(gameConfig, "gmRateId");
                    if (!"".equals(value)) {
                        gmRateId = value;
                    }
                    value = getJsonString(gameConfig, "talkingDataAppId");
                    if (!"".equals(value)) {
                        talkingDataAppId = value;
                    }
                    value = getJsonString(gameConfig, "nativeAdAppId");
                    if (!"".equals(value)) {
                        // read but not applied
                    }
                    value = getJsonString(gameConfig, "nativeAdPosId");
                    if (!"".equals(value)) {
                        // read but not applied
                    }
                    // These three ids are the ones initSdk requires before it calls adInit.
                    value = getJsonString(gameConfig, "topOnAppId");
                    if (!"".equals(value)) {
                        topOnAppId = value;
                    }
                    value = getJsonString(gameConfig, "topOnAppKey");
                    if (!"".equals(value)) {
                        topOnAppKey = value;
                    }
                    value = getJsonString(gameConfig, "topOnNativeAdPosId");
                    if (!"".equals(value)) {
                        topOnNativeAdPosId = value;
                    }
                    value = getJsonString(gameConfig, "topOnSplashAdPosId");
                    if (!"".equals(value)) {
                        topOnSplashAdPosId = value;
                    }
                    value = getJsonString(gameConfig, "topOnBottomBannerPosId");
                    if (!"".equals(value)) {
                        topOnBottomBannerPosId = value;
                    }
                    value = getJsonString(gameConfig, "topOnPangleBannerPosId");
                    if (!"".equals(value)) {
                        topOnPangleBannerPosId = value;
                    }
                    // Note the key name differs from the field: "showBannerAfterTime" is stored in
                    // showLimit.
                    value = getJsonString(gameConfig, "showBannerAfterTime");
                    if (!"".equals(value)) {
                        // Integer fields use parseInt. A value such as "1.5" throws and restarts
                        // the whole fetch as a new attempt, and fields already assigned keep their
                        // new values.
                        showLimit = Integer.parseInt(value);
                    }
                    value = getJsonString(gameConfig, "interstitialShowInterval");
                    if (!"".equals(value)) {
                        interstitialShowInterval = Integer.parseInt(value);
                    }
                    value = getJsonString(gameConfig, "splashShowInterval");
                    if (!"".equals(value)) {
                        splashShowInterval = Integer.parseInt(value);
                    }
                    value = getJsonString(gameConfig, "fullInterstitialInterval");
                    if (!"".equals(value)) {
                        fullInterstitialInterval = Integer.parseInt(value);
                    }
                    value = getJsonString(gameConfig, "nativeInterstitialConfig");
                    if (!"".equals(value)) {
                        nativeInterstitialConfig = Integer.parseInt(value);
                    }
                    value = getJsonString(gameConfig, "reportLimitTimes");
                    if (!"".equals(value)) {
                        reportLimitTimes = Integer.parseInt(value);
                    }
                    value = getJsonString(gameConfig, "reportLevelSuccessTimes");
                    if (!"".equals(value)) {
                        reportLevelSuccessTimes = Integer.parseInt(value);
                    }
                    // Text fields are assigned after several numeric ones, so if a parse fails
                    // above, these keep their earlier values for that attempt.
                    value = getJsonString(gameConfig, "topOnFullInterstitialPosId");
                    if (!"".equals(value)) {
                        topOnFullInterstitialPosId = value;
                    }
                    value = getJsonString(gameConfig, "topOnRewardVideoPosId");
                    if (!"".equals(value)) {
                        topOnRewardVideoPosId = value;
                    }
                    value = getJsonString(gameConfig, "topOnInterstitialPosId");
                    if (!"".equals(value)) {
                        topOnInterstitialPosId = value;
                    }
                    value = getJsonString(gameConfig, "showInterstitial");
                    if (!"".equals(value)) {
                        showInterstitial = Integer.parseInt(value);
                    }
                    value = getJsonString(gameConfig, "realNameAppKey");
                    if (!"".equals(value)) {
                        realNameAppKey = value;
                    }
                    value = getJsonString(gameConfig, "realNameChannels");
                    if (!"".equals(value)) {
                        realNameChannels = value;
                    }
                    value = getJsonString(gameConfig, "realNameAuth");
                    if (!"".equals(value)) {
                        realNameAuth = Integer.parseInt(value);
                    }
                    value = getJsonString(gameConfig, "realNameInCode2");
                    if (!"".equals(value)) {
                        realNameInCode2 = Integer.parseInt(value);
                    }
                    value = getJsonString(gameConfig, "showBigBanner");
                    if (!"".equals(value)) {
                        showBigBanner = Integer.parseInt(value);
                    }
                    value = getJsonString(gameConfig, "showBigBannerFakeClose");
                    if (!"".equals(value)) {
                        showBigBannerFakeClose = Integer.parseInt(value);
                    }
                    value = getJsonString(gameConfig, "refreshTime");
                    if (!"".equals(value)) {
                        refreshTime = Integer.parseInt(value);
                    }
                    value = getJsonString(gameConfig, "refreshTimeBanner");
                    if (!"".equals(value)) {
                        refreshTimeBanner = Integer.parseInt(value);
                    }
                    value = getJsonString(gameConfig, "showBottomBanner");
                    if (!"".equals(value)) {
                        showBottomBanner = Integer.parseInt(value);
                    }
                    value = getJsonString(gameConfig, "refreshBottomBanner");
                    if (!"".equals(value)) {
                        refreshBottomBanner = Integer.parseInt(value);
                    }
                    // Kept as a raw string and not parsed here.
                    value = getJsonString(gameConfig, "customParams");
                    if (!"".equals(value)) {
                        customParams = value;
                    }

                    // If tdInit or initSdk throws, the catch repeats the whole fetch, and tdInit
                    // can then run again on the next attempt.
                    if (!"".equals(talkingDataAppId)) {
                        TLSDK.tdInit();
                    } else {
                        Log.e("Utils", "talkingDataAppId = null.");
                    }

                    // Called after every field is assigned, so the topOn ids are already in place
                    // when initSdk checks them. The call may defer itself until TLSDK.act is set.
                    initSdk();
                }

                break;
            } catch (Exception e) {
                // The exception path waits 1 s, which is shorter than the 3 s wait after a null
                // response.
                try {
                    //隔1秒后再调用一次。
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                e.printStackTrace();

                Log.e("Utils", "getGmConfig err.");

                // After the third failed attempt the loop ends without further notice, and all
                // defaults stay in effect.
                i++;
                continue;
            }
        }
    }
}
