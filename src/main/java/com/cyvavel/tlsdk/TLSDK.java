/*
 * Keeps the SDK's process-wide static state and exposes static entry points. tdInit and adInit
 * start TalkingData and TopOn with AppConfig's ids. sdkInit runs the next-day check and starts a
 * RunningRateFetcher thread. The show methods build TopOn ad objects on act and relay their
 * listener events to JSBridge callbacks. Every ad method uses act, so MainActivity must have set
 * it before the game calls them.
 */
package com.cyvavel.tlsdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.sdk.AppConfig;
import app.sdk.EventTracker;
import app.sdk.RunningRateFetcher;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdListener;
import com.anythink.core.api.ATSDK;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.tendcloud.tenddata.TalkingDataSDK;

import jaltelix.JSBridge;

/**
 * The SDK's entry: privacy and first-start state, the analytics and ad SDK starts, and the ads
 * the game asks for through JSBridge, whose outcome goes back to the game through JSBridge.
 */
public class TLSDK {
    // Set by the main activity; AppConfig.initSdk waits for it.
    public static Activity act;
    public static boolean agreePrivacy = false;
    /**
     * StartActivityTest shows the consent screen opening this class next.
     */
    public static String mainActivityName = "jaltelix.MainActivity";
    // The app's version, set at the start from its package info.
    public static String versionName = "";
    // True when this start is the first one, set by TLApplication.
    public static boolean isFirstLogin = false;

    // Attribution values that nothing here fetches; the host app may set them.
    public static String promotionChannelId = "";
    public static String oaid = "";
    public static String code = "";
    public static String configChanel = "";

    /**
     * One banner is kept across calls, so showBanner can reuse it and hideBanner can reach it.
     */
    private static ATBannerView banner;

    public static String getPromotionChannelId() {
        return promotionChannelId;
    }

    public static String getOaid() {
        return oaid;
    }

    public static String getCode() {
        return code;
    }

    public static String getConfigChanel() {
        return configChanel;
    }

    /**
     * Same flag as isFirstLogin, so it is true only on the start that wrote loginKey.
     */
    public static boolean getIsNewUser() {
        return isFirstLogin;
    }

    public static void tdInit() {
        TalkingDataSDK.init(AppConfig.context, AppConfig.talkingDataAppId);
    }

    public static void adInit() {
        ATSDK.init(AppConfig.context, AppConfig.topOnAppId, AppConfig.topOnAppKey);
        // TLSDKTest shows applyChannel setting channel "ks_new" for prefix ks on a first start,
        // "tt_old" otherwise, and nothing for an empty prefix.
        EventTracker.applyChannel();
    }

    /**
     * Runs once the main activity exists, after consent and again after the config loads; the
     * second run of RunningRateFetcher is the one whose rollRandom rolls.
     */
    public static void sdkInit() {
        // checkNextDay runs on the caller's thread, while each call starts a new fetch thread, so
        // two calls start two fetches.
        EventTracker.checkNextDay();
        new Thread(new RunningRateFetcher()).start();
    }

    public static void showBanner() {
        // A banner is built when none exists or the old one was made on an earlier activity, so a
        // recreated activity gets one on its own context.
        if (banner == null || banner.getContext() != act) {
            banner = new ATBannerView(act);
            // Added on top of the existing content, at full width and anchored bottom-center.
            act.addContentView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        // The placement id and the load are reapplied on every show, a reused banner included.
        banner.setPlacementId(AppConfig.topOnBottomBannerPosId);
        banner.loadAd();
        banner.setVisibility(View.VISIBLE);
    }

    public static void hideBanner() {
        // Before any showBanner there is nothing to hide, so the call does nothing.
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }
    }

    public static void showRewardAd() {
        // A fresh ad object and listener on each call, so nothing carries over between shows.
        ATRewardVideoAd ad = new ATRewardVideoAd(act, AppConfig.topOnRewardVideoPosId);
        ad.setAdListener(new ATAdListener() {
            @Override
            public void onReward() {
                // The game takes onReward as a finished video; TLSDKTest sees it before the close.
                JSBridge.RewardVideoAdvOnFinish();
            }

            @Override
            public void onAdClose() {
                JSBridge.RewardVideoAdvOnClose();
            }

            @Override
            public void onAdFailed(String error) {
                // An empty placement id also ends here, as adWithoutPlacementIdReportsTheError
                // shows.
                JSBridge.RewardVideoAdvOnError();
            }
        });
        ad.show(act);
    }

    public static void showInterstitial() {
        ATInterstitial ad = new ATInterstitial(act, AppConfig.topOnInterstitialPosId);
        // Only close and failure reach the game; the show itself is not relayed for this
        // interstitial.
        ad.setAdListener(new ATAdListener() {
            @Override
            public void onAdClose() {
                JSBridge.InteractionAdvOnClosed();
            }

            @Override
            public void onAdFailed(String error) {
                JSBridge.InteractionAdvOnError();
            }
        });
        ad.show(act);
    }

    public static void showFullInterstitial() {
        ATInterstitial ad = new ATInterstitial(act, AppConfig.topOnFullInterstitialPosId);
        ad.setAdListener(new ATAdListener() {
            // Unlike the plain interstitial, the full-screen one also tells the game when it
            // shows.
            @Override
            public void onAdShow() {
                JSBridge.onFullVideoAdShow();
            }

            @Override
            public void onAdClose() {
                JSBridge.onFullVideoAdClosed();
            }

            @Override
            public void onAdFailed(String error) {
                JSBridge.onFullVideoError();
            }
        });
        ad.show(act);
    }
}
