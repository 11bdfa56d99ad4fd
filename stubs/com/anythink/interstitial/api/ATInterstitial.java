/*
 * Stand-in for the TopOn ad SDK's interstitial (and full-screen) ad: no ad is fetched or drawn.
 * An ad with a placement id plays at once, shown then closed; one without a placement id fails.
 */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdListener;

public class ATInterstitial {
    protected final String placementId;
    protected ATAdListener listener = new ATAdListener() {
    };

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATAdListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (placementId == null || placementId.isEmpty()) {
            Log.e("ATSDK", getClass().getSimpleName() + " failed: no placement id");
            listener.onAdFailed("no placement id");
            return;
        }
        Log.i("ATSDK", getClass().getSimpleName() + " plays " + placementId);
        listener.onAdShow();
        played();
        listener.onAdClose();
    }

    protected void played() {
    }
}
