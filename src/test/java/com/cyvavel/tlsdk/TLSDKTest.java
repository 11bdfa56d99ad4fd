/*
 * Robolectric tests of the flow the game drives. Opening MainActivity sets TLSDK.act, which the
 * SDK start waits for, and JSBridge calls then drive TLSDK's ads. What reached the game is read
 * back from the ConchJNI log, one line per script run, after the main looper is drained. StandIn
 * supplies the config and records init and setChannel calls as well as requests.
 */
package com.cyvavel.tlsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.sdk.AppConfig;
import app.sdk.EventTracker;

import com.anythink.banner.api.ATBannerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jaltelix.JSBridge;
import jaltelix.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandIn;

/**
 * The SDK's start and the game's ad calls through JSBridge and TLSDK, with what reaches the game
 * read from the engine stand-in's RunJS log.
 */
@RunWith(RobolectricTestRunner.class)
public class TLSDKTest {

    @BeforeClass
    public static void serverUp() throws Exception {
        StandIn.up();
    }

    @Before
    public void startLoadedTheConfig() throws Exception {
        // Each test starts from a finished config load.
        StandIn.awaitStart();
    }

    @After
    public void closeGame() {
        // Clearing act after each test makes the next test's start wait for its own openGame.
        TLSDK.act = null;
    }

    private static MainActivity openGame() {
        // setup runs the create-to-resume cycle, and onCreate sets TLSDK.act.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static List<String> scriptsRun() {
        // Work posted to the main looper runs now, so its scripts are logged before the log is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ConchJNI")) {
            // The shared prefix is stripped, so each entry is the bare call, such as
            // onRewardVideoLoaded().
            scripts.add(item.msg.replace("RunJS G_NativeAdvMgr.", ""));
        }
        return scripts;
    }

    @Test
    public void sdkStartWaitsForTheGameThenStartsAdsAndRunningRate() throws Exception {
        EventTracker.channelPrefix = "ks";
        // After 1.5 s with no game activity, the ad SDK must not have started, because the start
        // waits for act.
        Thread.sleep(1500);
        assertFalse(StandIn.logged("init appId=a60000000000001"));

        openGame();
        // The appKey from the loaded config is logged next to the appId.
        StandIn.awaitLog("init appId=a60000000000001 appKey=k0000000000000000000000000000001");
        // Prefix ks on a first start becomes channel ks_new.
        StandIn.awaitLog("setChannel ks_new");
        // The running-rate fetch follows, from the thread sdkInit starts.
        StandIn.awaitRequest("GET oss.studio.example/runningRateTT/runningRateNative.json");
    }

    @Test
    public void adSdkNeedsAllThreeTopOnValuesWhileSdkInitAlwaysRuns() throws Exception {
        // Blanking one TopOn value is enough to skip the ad SDK init, yet sdkInit's fetch still
        // runs.
        AppConfig.topOnNativeAdPosId = "";
        openGame();
        StandIn.awaitRequest("GET oss.studio.example/runningRateTT/runningRateNative.json");
        assertFalse(StandIn.logged("init appId=a60000000000001"));
    }

    @Test
    public void adChannelFollowsThePrefixAndTheFirstLogin() {
        EventTracker.channelPrefix = "";
        // An empty prefix sets no channel at all.
        EventTracker.applyChannel();
        assertFalse(StandIn.logged("setChannel"));
        EventTracker.channelPrefix = "tt";
        // Not a first start, so the suffix is _old.
        TLSDK.isFirstLogin = false;
        EventTracker.applyChannel();
        assertTrue(StandIn.logged("setChannel tt_old"));
    }

    @Test
    public void bannerShowsAndHides() {
        MainActivity game = openGame();
        JSBridge.showBannerAdv();
        // Idling the main looper runs whatever the bridge posted there before the view is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = game.findViewById(android.R.id.content);
        // addContentView appends, so the banner is the last child of the content frame.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertEquals(ATBannerView.class, banner.getClass());
        assertEquals(View.VISIBLE, banner.getVisibility());

        JSBridge.hideBannerAdv("");
        shadowOf(Looper.getMainLooper()).idle();
        // The same view instance is checked, so hiding must keep it attached and only turn it
        // GONE.
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void rewardVideoRewardsThenCloses() {
        openGame();
        // Loading reports onRewardVideoLoaded before any show.
        JSBridge.loadRewardVideoAdv("");
        JSBridge.showRewardVideoAdv();
        // Order matters: the reward arrives before the close.
        assertEquals(Arrays.asList("onRewardVideoLoaded()", "onRewardVideoFinished()", "onRewardVideoClosed()"),
                scriptsRun());
    }

    @Test
    public void interstitialCloses() {
        openGame();
        JSBridge.loadInteractionAdv("");
        JSBridge.showInteractionAdv();
        // Interstitials have no reward step: only loaded, then closed.
        assertEquals(Arrays.asList("onInteractionLoaded()", "onInteractionClosed()"), scriptsRun());
    }

    @Test
    public void fullVideoShowsThenCloses() {
        openGame();
        JSBridge.showFullVideoAd();
        // The full video reports its show, which the plain interstitial does not.
        assertEquals(Arrays.asList("onFullVideoAdShow()", "onFullVideoAdClose()"), scriptsRun());
    }

    @Test
    public void adWithoutPlacementIdReportsTheError() {
        // With every placement id blank, each show takes its failure callback.
        AppConfig.topOnRewardVideoPosId = "";
        AppConfig.topOnInterstitialPosId = "";
        AppConfig.topOnFullInterstitialPosId = "";
        openGame();
        JSBridge.showRewardVideoAdv();
        JSBridge.showInteractionAdv();
        JSBridge.showFullVideoAd();
        assertEquals(Arrays.asList("onRewardVideoError()", "onInteractionError()", "onFullVideoAdError()"),
                scriptsRun());
    }

    @Test
    public void gameSettingsReachTheScriptsInOrder() {
        // Called first, yet its scripts follow the two button setters' scripts in the log.
        JSBridge.preloadAllAdvs("{}");
        JSBridge.setShowPrivacyPolicyBtn(true);
        JSBridge.setShowMoreGameBtn(false);
        // Settings whose json does not parse: the setters only.
        JSBridge.preloadAllAdvs("not json");
        // The broken json still runs the three setters, but neither loaded callback.
        assertEquals(Arrays.asList("setShowPrivacyPolicyBtn(true)", "setShowMoreGameBtn(false)",
                "setNativeAdType(1)", "setisInterstitial(true)", "setisShowInterstitial(true)",
                "onRewardVideoLoaded()", "onInteractionLoaded()",
                "setNativeAdType(1)", "setisInterstitial(true)", "setisShowInterstitial(true)"), scriptsRun());
    }

    @Test
    public void weChatCallsRunNoScript() {
        // None of these calls runs a script, even with json that does not parse.
        JSBridge.initWX("{}");
        JSBridge.reqLoginToWX();
        JSBridge.reqShareTextToWX("not json");
        JSBridge.moreGameBtnOnClick();
        JSBridge.privacyPolicyBtnOnCLick();
        // isWXAppInstalled answers false here.
        assertFalse(JSBridge.isWXAppInstalled());
        assertEquals(0, scriptsRun().size());
    }
}
