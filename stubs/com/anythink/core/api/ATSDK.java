/*
 * Stand-in for the TopOn ad SDK's ATSDK (not served by any registry): only the calls TLSDK and
 * EventTracker make. It serves no ads; it logs what it was given.
 */
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public class ATSDK {
    public static void init(Context context, String appId, String appKey) {
        Log.i("ATSDK", "init appId=" + appId + " appKey=" + appKey);
    }

    public static void setChannel(String channel) {
        Log.i("ATSDK", "setChannel " + channel);
    }
}
