/*
 * Stand-in for the TopOn ad SDK's banner view: a plain solid bar instead of an ad. Without a
 * placement id it loads nothing and stays empty.
 */
package com.anythink.banner.api;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

public class ATBannerView extends FrameLayout {
    private String placementId = "";

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        if (placementId == null || placementId.isEmpty()) {
            Log.e("ATSDK", "banner failed: no placement id");
            setBackgroundColor(Color.TRANSPARENT);
            setMinimumHeight(0);
            return;
        }
        Log.i("ATSDK", "banner loaded " + placementId);
        setBackgroundColor(Color.rgb(0x30, 0x60, 0xC0));
        setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
    }
}
