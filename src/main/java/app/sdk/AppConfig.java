/*
 * Holds process-wide settings as static fields, plus small helpers that the other classes in the
 * package use. The fields start with defaults, and a remote config loader overwrites them. Code
 * must assign prefs and context before calling getPref, putPref or isAppInstalled, because each of
 * these uses them directly. initSdk waits until TLSDK.act is set and then starts ad and SDK
 * initialization. getJsonString turns any failed lookup into an empty string, and callers read
 * that as "not configured".
 */
package app.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.cyvavel.tlsdk.TLSDK;

import org.json.JSONObject;

public class AppConfig {
    //remote config
    public static Context context;
    /**
     * Read when the config and check URLs are built, so it must be set before either runnable
     * starts.
     */
    public static String appId = "";
    public static JSONObject gameConfig;
    public static String projectName = "";
    public static String gmRateId = "6677";
    public static String talkingDataAppId = "";
    public static int refreshBottomBanner = 1;
    public static int refreshTimeBanner = 6;
    public static int refreshTime = 6;
    public static int showLimit = 999;
    public static int interstitialShowInterval = 999;
    public static int splashShowInterval = 10;
    public static int fullInterstitialInterval = 99;
    public static int nativeInterstitialConfig = 99;
    public static int reportLimitTimes = 5;
    public static int reportLevelSuccessTimes = 0;
    public static String customParams = "";

    //topon ad ids
    public static String topOnAppId = "";
    public static String topOnAppKey = "";
    public static String topOnNativeAdPosId = "";
    public static String topOnSplashAdPosId = "";
    public static String topOnFullInterstitialPosId = "";
    public static String topOnRewardVideoPosId = "";
    public static String topOnInterstitialPosId = "";
    public static int showInterstitial = 1;
    public static String realNameChannels = "";
    public static String realNameAppKey = "";
    public static int realNameAuth = 1;
    public static int realNameInCode2 = 0;
    public static int showBigBanner = 1;
    public static int showBigBannerFakeClose = 1;
    public static String topOnBottomBannerPosId = "";
    public static String topOnPangleBannerPosId = "";
    public static int showBottomBanner = 1;

    public static SharedPreferences prefs;
    public static StringBuffer logBuffer = new StringBuffer();
    public static StringBuffer errorBuffer = new StringBuffer();

    /**
     * Missing keys come back as "", so callers test for "not stored" with "".equals rather than
     * null.
     */
    public static String getPref(String key) {
        return prefs.getString(key, "");
    }

    /**
     * Every exception becomes "", including a missing key or a null jsonObject.
     * JSONObject.getString also turns a number into text, so a config value 5 reads as "5", and
     * that is why the loader can pass it to Integer.parseInt.
     */
    public static String getJsonString(JSONObject jsonObject, String key) {
        String val = "";

        try {
            val = jsonObject.getString(key);
        } catch (Exception e) {
            val = "";
        }

        return val;
    }

    public static void initSdk() {
        // While no Activity is registered, this call returns without initializing anything. A new
        // thread sleeps 1 s and calls initSdk again, and there is no cap on the number of retries.
        if (TLSDK.act == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        initSdk();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            return;
        }

        // Ad init is skipped if any one of these three ids is empty, but sdkInit below still runs.
        if ("".equals(topOnAppId) || "".equals(topOnAppKey) || "".equals(topOnNativeAdPosId)) {
            Log.e("Utils", "need topOn ad params.");
        } else {
            TLSDK.adInit();
        }

        TLSDK.sdkInit();
    }

    public static void putPref(String key, String val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        // commit writes synchronously, so the calling thread blocks until the value is stored.
        editor.commit();
    }

    /**
     * Returns true only when the package has a launch intent. An installed package with no
     * launcher entry reports false, and a null or empty name returns false at once.
     */
    public static boolean isAppInstalled(String packageName) {

        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);

        return intent != null;
    }
}
