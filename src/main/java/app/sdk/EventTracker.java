/*
 * Sends conversion events for the current promotion channel and posts sampling results to a
 * logging endpoint, sharing all state through static fields. sendEvent turns an event type into
 * either an event_type query parameter appended to callbackUrl or a JSON action body, and then
 * does the network call on a new thread. checkNextDay fires event 6 when today is the calendar day
 * after the stored login time. rollRandom samples only on its second call, once randomRate has
 * been set, and then reports through reportNative.
 */
package app.sdk;

import android.app.Activity;
import android.util.Log;

import com.cyvavel.tlsdk.TLSDK;
import com.anythink.core.api.ATSDK;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {
    public static int stateFlag = 1;
    public static String purchaseFlag = "";
    /**
     * reportNative adds the attribution fields only when this object has entries, and keys that
     * are missing are sent as "".
     */
    public static JSONObject callbackParams = new JSONObject();
    public static int randomCount;
    public static double rate;
    public static Float baseRate = 1.0F;
    public static Activity act;
    public static String localRandom = "";
    public static String oneRandom = "";
    /**
     * Stays null until RunningRateFetcher assigns it, and rollRandom unboxes it, so it must be set
     * before the second rollRandom call.
     */
    public static Float randomRate = null;
    public static String localRateRandom = "";
    public static String localRate = "";
    public static boolean gotoRandom = false;
    public static String callbackUrl = "";
    public static String sendUrl = "";
    public static String userAgent = "";
    public static int eventType = 0;
    /**
     * When this is empty, applyChannel does nothing and RunningRateFetcher falls back to
     * lastChannel and gmRateId.
     */
    public static String channelPrefix = "";
    public static String lastChannel = "";

    public static void sendEvent(final int type) {
        if ("".equals(callbackUrl)) {
            Log.e("ShieldAndLog", "callback_url is empty.");
            return;
        }

        // Type 25 is dropped before eventType is touched, so the previous value stays.
        if (type == 25) {
            return;
        } else {
            // eventType is static and shared, so concurrent calls overwrite each other's value.
            eventType = type;
        }

        String channelId = TLSDK.getPromotionChannelId();
        String actionType = "";

        // A switch on a String throws NullPointerException if the channel id is null.
        switch (channelId) {
            // Only this case sets actionType, and only for types 0, 1 and 6. Any other type leaves
            // actionType empty and goes down the URL path with its raw number.
            case "gdt": {
                if (EventTracker.eventType == 0) {
                    actionType = "ACTIVATE_APP";
                } else if (EventTracker.eventType == 1) {
                    actionType = "REGISTER";
                } else if (EventTracker.eventType == 6) {
                    actionType = "ONE_DAY_LEAVE";
                }
                break;
            }
            // Renumbers before the number is appended to the URL. For example, sendEvent(6) on
            // this channel appends "&event_type=7".
            case "kuaishou": {
                if (EventTracker.eventType == 0) {
                    EventTracker.eventType = 1;//激活
                } else if (EventTracker.eventType == 1) {
                    EventTracker.eventType = 2;//注册
                } else if (EventTracker.eventType == 6) {
                    EventTracker.eventType = 7;//次晚留存
                }
                break;
            }
            // Only type 6 is remapped, to 3. Every other type is sent with its raw number.
            case "aiqiyi": {
                if (EventTracker.eventType == 6) {
                    EventTracker.eventType = 3;//次晚留存
                }
                break;
            }
            default:
                break;
        }

        if ("".equals(actionType)) {
            EventTracker.sendUrl = EventTracker.callbackUrl;
            // The parameter is joined with "&", so callbackUrl is expected to carry a query string
            // already.
            EventTracker.sendUrl = EventTracker.sendUrl + "&event_type=" + EventTracker.eventType;

            new Thread(new EventUrlSender(EventTracker.sendUrl)).start();
        } else {
            // 广点通
            final JSONObject data = new JSONObject();

            try {
                JSONObject action = new JSONObject();
                // Converts milliseconds to whole seconds since the epoch.
                action.put("action_time", new Date().getTime() / 1000);
                JSONObject user_id = new JSONObject();
                user_id.put("hash_imei", AppConfig.getJsonString(callbackParams, "imei_md5"));
                user_id.put("hash_idfa", "");
                user_id.put("hash_android_id", "");
                user_id.put("wechat_openid", "");
                user_id.put("wechat_app_id", "");

                String oaid = "";

                // A null or empty OAID is sent as "".
                if (TLSDK.getOaid() != null && TLSDK.getOaid().length() > 0) {
                    oaid = TLSDK.getOaid();
                }

                user_id.put("oaid", oaid);
                action.put("user_id", user_id);
                action.put("action_type", actionType);

                JSONArray actionArray = new JSONArray();
                actionArray.put(action);
                data.put("actions", actionArray);

            } catch (JSONException e) {
                Log.e("ShieldAndLog", "doGdtSendPost error.");
                return;
            }

            new Thread(new GdtActionSender(data)).start();
        }
    }

    /**
     * Reads the callback URL from preferences rather than the static field and sends event type 2
     * only while purchaseFlag is empty. purchaseFlag is not loaded from preferences here, so the
     * once-only rule across restarts depends on a caller restoring it.
     */
    public static void sendPurchaseEvent() {
        String callbackUrl = AppConfig.getPref("callbackUrlKey");

        if (!"".equals(callbackUrl) && "".equals(purchaseFlag)) {

            int sendEventType = 2;
            if ("".equals(callbackUrl)) {
                Log.e("ShieldAndLog", "callbackUrl is empty.");
            } else {
                Log.i("ShieldAndLog", "sendEventType:" + sendEventType);
                EventTracker.sendUrl = callbackUrl;
                EventTracker.sendUrl = EventTracker.sendUrl + "&event_type=" + sendEventType;

                Log.i("ShieldAndLog", "sendUrl:" + EventTracker.sendUrl);

                new Thread(new PurchaseUrlSender(EventTracker.sendUrl)).start();
            }

            // The flag is set as soon as the thread starts, whatever the result of the send.
            purchaseFlag = "1";
            AppConfig.putPref("purchaseKey", purchaseFlag);
        }
    }

    public static void checkNextDay() {
        String strLoginDate = AppConfig.getPref("loginKey");
        // With no stored login time, the check is skipped.
        if ("".equals(strLoginDate)) {
            return;
        }

        // A non-numeric stored value throws NumberFormatException, and it is not caught here.
        long loginTime = Long.valueOf(strLoginDate);

        Calendar loginCal = Calendar.getInstance();
        // These three fields are read before setTimeInMillis, so they hold today's date.
        int today = loginCal.get(Calendar.DATE);
        int thisMonth= loginCal.get(Calendar.MONTH);
        int thisYear = loginCal.get(Calendar.YEAR);
        // Moves the calendar to the stored login time and then one day forward.
        loginCal.setTimeInMillis(loginTime);
        //把日期往后增加一天.整数往后推,负数往前移动
        loginCal.add(Calendar.DATE,1);
        //这个时间就是日期往后推一天的结果
        int nextDay = loginCal.get(Calendar.DATE);
        int nextMonth = loginCal.get(Calendar.MONTH) + 1;

        boolean isNextDay = true;

        // Calendar.MONTH counts from zero, and both sides add 1, so the offsets cancel. For
        // example, a login on 31 Jan plus one day is 1 Feb, and if today is 1 Feb the year, month
        // and day all match. Each call made that day fires event 6 again.
        if (thisYear != loginCal.get(Calendar.YEAR) || (thisMonth + 1) != nextMonth || today != nextDay) {
            isNextDay = false;
        }

        if (isNextDay) {
            sendEvent(6);
        }
    }

    public static void rollRandom() {
        // Counts calls. Only the call that brings the count to exactly 2 does anything, and later
        // calls do nothing.
        randomCount++;

        if (randomCount == 2) {
            // For example, a baseRate of 1.0 times a randomRate of 0.3 gives 0.3. Math.random
            // returns a value in [0,1), so about 30% of users succeed. A rate of 1 or more always
            // succeeds, and 0 or less never does.
            rate = baseRate * randomRate;
            localRate = "" + rate;
            AppConfig.putPref("rateKey", localRate);
            double val = Math.random();
            oneRandom = "" + val;
            AppConfig.putPref("oneRandomKey", oneRandom);
            if (val < rate) {
                Log.e("ShieldAndLog", "random success: " + baseRate + " randomRate: " + randomRate);
                gotoRandom = true;
                // Only success writes the pref, and a failure does not clear "1" stored by an
                // earlier run.
                AppConfig.putPref("goToRandomKey", "1");
            } else {
                Log.e("ShieldAndLog", "random fail: " + baseRate + " randomRate: " + randomRate);
            }

            // Reports the result whether the roll succeeded or failed.
            reportNative(false);
        }
    }

    public static void reportNative(final boolean isCache) {
        // Fields are read when the thread runs, not when this method is called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject data = new JSONObject();

                try {
                    data.put("code", TLSDK.getCode());
                    data.put("ua", userAgent);
                    data.put("event", "native");
                    data.put("oaid", TLSDK.getOaid());
                    data.put("gameId", AppConfig.projectName);
                    data.put("version", TLSDK.versionName);
                    data.put("isCache", isCache ? "1" : "0");
                    data.put("isNewUser", TLSDK.getIsNewUser() ? "1" : "0");
                    data.put("configChanel", TLSDK.getConfigChanel());
                    data.put("local_Random", localRandom);
                    data.put("local_RateRandom", localRateRandom);
                    data.put("local_GotoRandom", gotoRandom);
                    data.put("local_Rate", localRate);
                    data.put("local_OneRandom", oneRandom);
                    data.put("promotion_channel_id", TLSDK.getPromotionChannelId());

                    if (callbackParams.length() > 0) {
                        data.put("account_id", AppConfig.getJsonString(callbackParams, "account_id"));
                        data.put("ad_id", AppConfig.getJsonString(callbackParams, "ad_id"));
                        data.put("callback_url", AppConfig.getJsonString(callbackParams, "callback_url"));
                        data.put("campaign_id", AppConfig.getJsonString(callbackParams, "campaign_id"));
                        data.put("convert_id", AppConfig.getJsonString(callbackParams, "convert_id"));
                        data.put("ctype", AppConfig.getJsonString(callbackParams, "ctype"));
                        data.put("geo", AppConfig.getJsonString(callbackParams, "geo"));
                        data.put("random", AppConfig.getJsonString(callbackParams, "random"));
                        data.put("os_code", AppConfig.getJsonString(callbackParams, "os_code"));
                        data.put("remote_ua", AppConfig.getJsonString(callbackParams, "ua"));
                        data.put("imei_md5", AppConfig.getJsonString(callbackParams, "imei_md5"));
                        data.put("ip", AppConfig.getJsonString(callbackParams, "ip"));
                        data.put("androidid_lower_md5", AppConfig.getJsonString(callbackParams, "androidid_lower_md5"));
                    }
                } catch (JSONException e) {
                    Log.e("ShieldAndLog", "sendToBp error.");
                    return;
                }

                //尝试发送3次，都不成功就不发了。
                int tryTime = 0;
                // Up to three attempts 3 s apart, but only a null response uses one up. An
                // exception is logged and the loop repeats at once without increasing tryTime.
                while (tryTime <= 2) {
                    try {
                        Log.i("ShieldAndLog", "tryTime sendToBp: " + tryTime);

                        if (HttpClient.post("https://ginfo.reports.example/log-native/native", data.toString()) == null) {
                            Log.i("ShieldAndLog", "sendToBp result = null.");
                            tryTime++;
                            Thread.sleep(3000);
                            continue;
                        }

                        break;
                    } catch (Exception e) {
                        Log.e("ShieldAndLog", "sendToBp err.");
                    }
                }
            }
        }).start();
    }

    public static void applyChannel() {
        if (!"".equals(channelPrefix)) {
            // For example, prefix "abc" on a first login gives channel "abc_new".
            ATSDK.setChannel(channelPrefix + (TLSDK.isFirstLogin ? "_new" : "_old"));
        }
    }
}
