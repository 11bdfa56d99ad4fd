/*
 * Stand-in for the TalkingData analytics SDK: the one start call TLSDK.tdInit makes, logged.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TalkingDataSDK {
    public static void init(Context context, String appId) {
        Log.i("TalkingData", "init appId=" + appId);
    }
}
