/*
 * Stand-in for the TopOn ad SDK's reward video: plays as the stand-in interstitial does, and
 * rewards before it closes.
 */
package com.anythink.rewardvideo.api;

import android.content.Context;

import com.anythink.interstitial.api.ATInterstitial;

public class ATRewardVideoAd extends ATInterstitial {
    public ATRewardVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    protected void played() {
        listener.onReward();
    }
}
