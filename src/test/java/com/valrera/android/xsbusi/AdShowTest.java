/*
 * Tests XSAdSdk.showAd for each ad type against a check/conf answer built from
 * stubs/server/data/check_conf.json with one text replacement. Each test sets the config with
 * conf, builds the game activity, and then uses show and idle to make requests and move time
 * forward. Results are read in two places: the ad actions and toasts Unity received (heard) and
 * the events posted to mvt. The checks cover load errors, cool-downs, fake full-screen ads inside
 * the full-video interval, choice by ECPM when bidding is open, and intervals that change with the
 * ECPM average.
 */
package com.valrera.android.xsbusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.valrera.android.sdk.GameHost;
import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.xsbusi.service.InitConfigService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Ads on demand through XSAdSdk.showAd; the CD, fake full, ECPM and loading rules. */
@RunWith(RobolectricTestRunner.class)
public class AdShowTest extends GameHost {

    /**
     * The answer is the file with every from replaced by to; conf("", "") inserts nothing between
     * characters and so answers the file unchanged. checkService then fetches it and settle lets
     * the answer be applied.
     */
    private static void conf(String from, String to) throws Exception {
        GameHost.answer("check/conf", new String(Files.readAllBytes(Paths.get("stubs/server/data/check_conf.json")), "UTF-8").replace(from, to));
        XSBusi.checkService();
        GameHost.settle();
    }

    private static void show(String type) {
        // ad_id 1 and ad_source 2 are fixed and only the type varies, which is why every mvt check
        // expects source=2.
        XSAdSdk.showAd("{\"ad_id\":\"1\",\"ad_type\":\"" + type + "\",\"ad_source\":\"2\"}");
        GameHost.settle();
    }

    private static void idle(int seconds) {
        // Moves the main looper's clock ahead, then settles the work that comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        GameHost.settle();
    }

    private static String heard() throws Exception {
        StringBuilder actions = new StringBuilder();
        for (String message : UnityPlayer.messages) {
            // Every entry in UnityPlayer.messages must be JSON with an action field; only actions
            // starting with ad_, plus toast, are kept, separated by spaces.
            String action = new JSONObject(message).getString("action");
            actions.append(action.startsWith("ad_") || action.equals("toast") ? action + " " : "");
        }
        return actions.toString().trim();
    }

    @Test
    public void rewardVideoWaitsForTheLoadingAdPlaysItAndRewards() throws Exception {
        conf("", "");
        // The reward amount is set before the activity exists, and showAd runs right after create,
        // before any resume; it still ends with play, a toast naming 3, and over, and no ad_error.
        XSBusi.onVideoRewardGet(7, 3);
        Robolectric.buildActivity(UnityPlayerActivity.class).create();
        XSAdSdk.showAd("{\"ad_id\":\"1\",\"ad_type\":\"reward_video\",\"ad_source\":\"2\"}");
        GameHost.settle();
        assertEquals("ad_play toast ad_over", heard());
        assertEquals("视频观看成功，获得3福券", GameHost.lastCallback("toast").getString("msg"));
        String mvt = GameHost.posted("mvt").toString();
        assertTrue(mvt, mvt.contains("action=ad_play,source=2,ad_type=reward_video,ad_video=Reward1"));
        assertFalse(mvt, mvt.contains("action=ad_error"));
    }

    @Test
    public void rewardVideoLoadFailureIsAnErrorAndAPlayStartsTheCD() throws Exception {
        // With adInterval 30: after 31 s of failed loads, the first show posts ad_error with
        // ec=40001. Loads then succeed, so the second show plays, and the third, inside the 30 s
        // interval, sends a toast with countdown 30 and an ad_cd of type reward_video.
        conf("\"adInterval\": 0", "\"adInterval\": 30");
        TTMediationAdSdk.loadError = new AdError(40001, "no fill");
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        idle(31);
        show("reward_video");
        assertTrue(GameHost.posted("mvt").toString().contains("action=ad_error,source=2,ad_type=reward_video,ad_video=Reward1,ec=40001"));
        TTMediationAdSdk.loadError = null;
        show("reward_video");
        show("reward_video");
        assertEquals("ad_error ad_play ad_over toast ad_cd", heard());
        assertEquals("视频冷却中，冷却倒计时：30", GameHost.lastCallback("toast").getString("msg"));
        assertEquals("reward_video", GameHost.lastCallback("ad_cd").getString("type"));
    }

    @Test
    public void fullVideoInItsIntervalEndsAtOnceAndShowsTheFakeFullThenInterstitialsKeepTheirCD() throws Exception {
        // With interInterval 30: onGameLoadOver puts one view in the container. A full_video at
        // time 0 shows no interstitial. A second one at 16 s also ends at once, and a fakefull
        // interstitial_show is posted in its place with no full_video play.
        conf("\"interInterval\": 0", "\"interInterval\": 30");
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        GameHost.settle();
        XSSdk.onGameLoadOver();
        assertEquals(1, XSAdSdk.adContainer.get().getChildCount());
        show("full_video");
        assertFalse(GameHost.posted("mvt").toString().contains("interstitial_show"));
        idle(16);
        show("full_video");
        assertEquals("ad_over ad_over", heard());
        String mvt = GameHost.posted("mvt").toString();
        assertTrue(mvt, mvt.contains("action=interstitial_show,source=2,ad_type=fakefull,sourceid=stub-YOUR_INTER_PLACEMENT_ID"));
        assertFalse(mvt, mvt.contains("ad_type=full_video"));
        idle(15);
        // At 31 s the first interstitial plays, and the second falls inside its 30 s cool-down,
        // posted as ad_error with ec=0 and time=30; 41 s later a full_video plays Full1.
        show("interstitial");
        show("interstitial");
        assertEquals("ad_over ad_over ad_play ad_cd", heard());
        mvt = GameHost.posted("mvt").toString();
        assertTrue(mvt, mvt.contains("action=interstitial_show,source=2,ad_type=interstitial"));
        assertTrue(mvt, mvt.contains("action=ad_error,source=2,ad_type=interstitial,ec=0,time=30"));
        idle(41);
        show("full_video");
        assertTrue(GameHost.posted("mvt").toString().contains("action=ad_play,source=2,ad_type=full_video,ad_video=Full1"));
    }

    @Test
    public void withBiddingOpenTheHighestEcpmPlays() throws Exception {
        conf("\"biddingOpen\": false", "\"biddingOpen\": true");
        // ECPMs come from gromore.cpm system properties, read per placement when ads load: Reward2
        // at 30000 and Full1 at 20000 during setup.
        System.setProperty("gromore.cpm.YOUR_REWARD2_PLACEMENT_ID", "30000");
        System.setProperty("gromore.cpm.YOUR_FULL_PLACEMENT_ID", "20000");
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Lowering Reward2 afterwards only affects its next load, so the first show plays Reward2
        // and the second plays Full1, the higher price left.
        System.setProperty("gromore.cpm.YOUR_REWARD2_PLACEMENT_ID", "10000");
        show("reward_video");
        assertTrue(GameHost.posted("mvt").toString().contains("action=ad_play,source=2,ad_type=reward_video,ad_video=Reward2"));
        show("reward_video");
        assertTrue(GameHost.posted("mvt").toString().contains("action=ad_play,source=2,ad_type=reward_video,ad_video=Full1"));
    }

    @Test
    public void highEcpmAverageSwitchesTheFullIntervals() throws Exception {
        conf("", "");
        InitConfigService config = ServiceManager.getService(InitConfigService.class);
        System.setProperty("gromore.cpm.YOUR_REWARD2_PLACEMENT_ID", "20000");
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // With the unchanged config the full interval is 40. After a show priced 9900 the
        // fake-full interval is 15; after one priced 15200 the high-average flag is set and both
        // intervals become 86400, one day in seconds.
        assertEquals(40, config.getFullInterval());
        System.setProperty("gromore.cpm.YOUR_REWARD_PLACEMENT_ID", "9900");
        show("reward_video");
        assertEquals(15, config.getFakeFullInterval());
        System.setProperty("gromore.cpm.YOUR_REWARD_PLACEMENT_ID", "15200");
        show("reward_video");
        assertTrue(AdVideoHelper.getInstance().isHAVGEcpm());
        assertEquals(86400, config.getFullInterval());
        assertEquals(86400, config.getFakeFullInterval());
    }
}
