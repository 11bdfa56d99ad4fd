/*
 * Robolectric tests that drive app.sdk against StandIn, whose request log the tests count and
 * await. StandIn starts once per class. Before each test the app start's config load must have
 * finished, so AppConfig holds the remote values. Tests then set EventTracker and AppConfig
 * statics directly and run the Runnables inline or on threads. They check both the requests seen
 * and the preferences written.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cyvavel.tlsdk.TLSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/**
 * app.sdk's network calls against the server stand-in, from the app's start and as the public
 * calls a caller makes.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Base of every callback URL; each test appends its own click value so its requests can be
     * counted apart from others.
     */
    private static final String CALLBACK = "https://click.callback.example/cb?click=";

    @BeforeClass
    public static void serverUp() throws Exception {
        // Started once for the class; state that a test changes is reset by the tests themselves.
        StandIn.up();
    }

    @Before
    public void startLoadedTheConfig() throws Exception {
        // Blocks until the start's config load is done, so AppConfig holds the remote values.
        StandIn.awaitStart();
        // Cleared because conversionEventRemapsPerChannel sets it, and the channel changes how
        // events are sent.
        TLSDK.promotionChannelId = "";
    }

    @Test
    public void startLoadsTheRemoteConfig() {
        // These values come from the config served for the manifest appId.
        assertEquals("tldemo", AppConfig.projectName);
        assertEquals("a60000000000001", AppConfig.topOnAppId);
        assertEquals("b60000000000003", AppConfig.topOnRewardVideoPosId);
        assertEquals(30, AppConfig.interstitialShowInterval);
        assertEquals(60, AppConfig.showLimit);
        // Absent from the config: the default stays.
        assertEquals(10, AppConfig.splashShowInterval);
    }

    @Test
    public void brokenConfigToastsAndTriesThreeTimes() throws Exception {
        AppConfig.appId = "broken";
        // Run inline: all three fetches answer status 200, yet the body is rejected each time.
        new GmConfigLoader().run();
        assertEquals(3, StandIn.count("/uploads/configs/broken/allShare.json 200"));
        // A rejected config leaves the values of the earlier good load in place.
        assertEquals("tldemo", AppConfig.projectName);
        // One toast per failed try, all with the same text.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("TLSDK初始化失败", ShadowToast.getTextOfLatestToast());

        // A value that is not a whole number also ends the tries after three.
        AppConfig.appId = "nonint";
        // Run on a thread joined with a timeout, so tries that never ended would show as a live
        // thread, not a hung test.
        Thread loader = new Thread(new GmConfigLoader());
        loader.start();
        loader.join(10000);
        assertFalse(loader.isAlive());
        assertEquals(3, StandIn.count("/uploads/configs/nonint/allShare.json 200"));
    }

    @Test
    public void channelCheckerAcceptsOnlyAnAppIdTheServerKnows() {
        final List<Boolean> results = new ArrayList<>();
        // A method reference fits the single-method listener and collects each result in order.
        CheckResultListener listener = results::add;
        // The first run uses the manifest appId, which the server accepts.
        new ChannelChecker(listener).run();
        AppConfig.appId = "nobody";
        new ChannelChecker(listener).run();
        assertEquals(Arrays.asList(true, false), results);
    }

    @Test
    public void runningRateRollsOnTheSecondRunAndReportsNative() throws Exception {
        // randomCount rises on each rollRandom call; zeroed so the first fetch's call can be
        // waited for.
        EventTracker.randomCount = 0;
        TLSDK.sdkInit();
        // The fetch runs on the thread sdkInit starts, so the test polls until rollRandom has run
        // once.
        while (EventTracker.randomCount < 1) {
            Thread.sleep(50);
        }
        // The first call rolls nothing, so oneRandomKey is still empty.
        assertEquals("", AppConfig.getPref("oneRandomKey"));
        // The second call is the one that rolls, stores oneRandomKey and posts the native report.
        TLSDK.sdkInit();
        String report = StandIn.awaitRequest("POST ginfo.reports.example/log-native/native");
        // The logged request holds the method and path before the body, so parsing starts at the
        // first brace.
        JSONObject body = new JSONObject(report.substring(report.indexOf('{')));
        // The picked rate goes out as the text "0.3" and is stored under randomRateKey too.
        assertEquals("0.3", body.getString("local_RateRandom"));
        assertEquals("tldemo", body.getString("gameId"));
        assertEquals("1.0.0", body.getString("version"));
        assertEquals("0.3", AppConfig.getPref("randomRateKey"));
        assertNotEquals("", AppConfig.getPref("oneRandomKey"));
    }

    @Test
    public void runningRateLookupPrecedence() {
        // Past the second call nothing rolls: only the lookup runs.
        EventTracker.randomCount = 5;
        // channelPrefix, lastChannel, gmRateId -> the rate picked ("" when none is).
        String[][] cases = {
                {"", "", "6677", "0.3"},
                {"", "ks_last", "6677", "0.5"},
                {"ks", "ks_last", "6677", "0.8"},
                {"nope", "ks_last", "6677", "0.5"},
                {"nope", "nope", "6677", "0.3"},
                {"broken", "", "6677", "0.3"},
                {"nope", "nope", "none", ""},
        };
        // Worked cases: with prefix "nope" and last channel "ks_last" the prefix finds nothing and
        // ks_last gives 0.5; when both miss, the gmRateId 6677 entry gives 0.3; an unknown
        // gmRateId leaves "" and rate 1.0.
        for (String[] c : cases) {
            EventTracker.channelPrefix = c[0];
            EventTracker.lastChannel = c[1];
            AppConfig.gmRateId = c[2];
            // Both outputs are reset before each case so a stale value from the case before cannot
            // pass.
            EventTracker.localRateRandom = "";
            EventTracker.randomRate = null;
            new RunningRateFetcher().run();
            assertEquals(Arrays.toString(c), c[3], EventTracker.localRateRandom);
            // An empty pick leaves randomRate at 1.0; a delta of 0 demands exact floats.
            assertEquals(Arrays.toString(c), c[3].isEmpty() ? 1.0F : Float.parseFloat(c[3]), EventTracker.randomRate, 0);
        }
        // The last case picked nothing, yet the stored rate is still 0.3, so an empty pick does
        // not overwrite it.
        assertEquals("0.3", AppConfig.getPref("randomRateKey"));

        // A rate that is not a number counts as 1.0, and rollRandom still runs.
        EventTracker.channelPrefix = "nan";
        // Past the second call, yet a non-numeric rate still makes rollRandom run once more.
        int rolls = EventTracker.randomCount;
        new RunningRateFetcher().run();
        assertEquals(1.0F, EventTracker.randomRate, 0);
        assertEquals(rolls + 1, EventTracker.randomCount);
    }

    @Test
    public void conversionEventRequestsTheCallbackUrl() throws Exception {
        // callbackUrl is set directly, and sendEvent appends event_type to it.
        EventTracker.callbackUrl = CALLBACK + "plain";
        EventTracker.sendEvent(1);
        // The trailing space marks the end of the logged URL, so a longer query would not match.
        StandIn.awaitRequest("GET click.callback.example/cb?click=plain&event_type=1 ");
    }

    @Test
    public void conversionEventRemapsPerChannel() throws Exception {
        // channel, code sent, event_type requested
        String[][] cases = {{"kuaishou", "6", "7"}, {"aiqiyi", "6", "3"}, {"gdt", "2", "2"}};
        for (String[] c : cases) {
            TLSDK.promotionChannelId = c[0];
            EventTracker.callbackUrl = CALLBACK + c[0];
            // kuaishou turns code 6 into event_type 7, aiqiyi turns it into 3, and gdt sends code
            // 2 unchanged.
            EventTracker.sendEvent(Integer.parseInt(c[1]));
            StandIn.awaitRequest("GET click.callback.example/cb?click=" + c[0] + "&event_type=" + c[2] + " ");
        }

        // gdt codes 0, 1 and 6 post an action instead.
        TLSDK.promotionChannelId = "gdt";
        EventTracker.callbackUrl = CALLBACK + "gdtaction";
        // On gdt, code 0 posts an ACTIVATE_APP action to the callback URL instead of a GET.
        EventTracker.sendEvent(0);
        String post = StandIn.awaitRequest("POST click.callback.example/cb?click=gdtaction ");
        // The body's actions array carries the action; only its first entry is checked.
        JSONObject action = new JSONObject(post.substring(post.indexOf('{'))).getJSONArray("actions").getJSONObject(0);
        assertEquals("ACTIVATE_APP", action.getString("action_type"));

        // Code 25 and an empty callback URL send nothing.
        EventTracker.sendEvent(25);
        assertEquals(0, EventTracker.eventType);
        EventTracker.callbackUrl = "";
        EventTracker.sendEvent(1);
        assertEquals(0, EventTracker.eventType);
    }

    @Test
    public void purchaseEventIsSentOncePerProcess() throws Exception {
        // Cleared so this process counts as not yet having sent a purchase.
        EventTracker.purchaseFlag = "";
        // The purchase goes to the URL stored under callbackUrlKey, not to
        // EventTracker.callbackUrl.
        AppConfig.putPref("callbackUrlKey", CALLBACK + "buy");
        EventTracker.sendPurchaseEvent();
        // The duplicate call, which must send nothing.
        EventTracker.sendPurchaseEvent();
        StandIn.awaitRequest("GET click.callback.example/cb?click=buy&event_type=2 ");
        // Leaves half a second for a late second request before counting.
        Thread.sleep(500);
        assertEquals(1, StandIn.count("click=buy"));
        // purchaseKey "1" keeps the sent state in the preferences.
        assertEquals("1", AppConfig.getPref("purchaseKey"));
    }

    @Test
    public void nextDayEventOnlyTheDayAfterTheFirstLogin() throws Exception {
        EventTracker.callbackUrl = CALLBACK + "day";
        Calendar login = Calendar.getInstance();
        // Today and two days ago send nothing.
        AppConfig.putPref("loginKey", String.valueOf(login.getTimeInMillis()));
        EventTracker.checkNextDay();
        login.add(Calendar.DATE, -2);
        AppConfig.putPref("loginKey", String.valueOf(login.getTimeInMillis()));
        EventTracker.checkNextDay();
        assertEquals(0, StandIn.count("click=day"));

        // Late yesterday rolls over to today.
        login.add(Calendar.DATE, 1);
        // 23:59 yesterday is only minutes from today but still the previous calendar day, so
        // event_type 6 goes out.
        login.set(Calendar.HOUR_OF_DAY, 23);
        login.set(Calendar.MINUTE, 59);
        AppConfig.putPref("loginKey", String.valueOf(login.getTimeInMillis()));
        EventTracker.checkNextDay();
        StandIn.awaitRequest("GET click.callback.example/cb?click=day&event_type=6 ");
    }

    @Test
    public void appConfigHelpers() throws Exception {
        // getPref gives "" for a missing key, as the next assertion checks.
        AppConfig.putPref("someKey", "v");
        assertEquals("v", AppConfig.getPref("someKey"));
        assertEquals("", AppConfig.getPref("absentKey"));
        JSONObject json = new JSONObject("{\"n\":5}");
        // Numbers come back as their text; a missing key or a null object gives "".
        assertEquals("5", AppConfig.getJsonString(json, "n"));
        assertEquals("", AppConfig.getJsonString(json, "absent"));
        assertEquals("", AppConfig.getJsonString(null, "n"));
        // The app's own package counts as installed; an unknown or empty name does not.
        assertTrue(AppConfig.isAppInstalled(AppConfig.context.getPackageName()));
        assertFalse(AppConfig.isAppInstalled("no.such.app"));
        assertFalse(AppConfig.isAppInstalled(""));
    }
}
