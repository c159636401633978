/*
 * Robolectric tests of the SDK's start-up. The first test checks what the manifest's application
 * class sets up before any activity exists: ids, the protector report, the WeChat API, the context
 * and six registered services, plus one check/version post. It then checks what
 * UnityPlayerActivity's start adds: the activity handed to AdVideoHelper, the ad container
 * attached to the content view, and four ad loads reported to mvt. The second test shows a
 * channel-specific reward id replacing only the reward placement.
 */
package com.valrera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayerActivity;
import com.valrera.android.sdk.manager.AdID;
import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.sdk.scheck.XXXProtector;
import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.service.BonusService;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketService;
import com.valrera.android.xsbusi.service.TimeService;
import com.valrera.android.xsbusi.service.WithdrawServiceV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's application starts the SDK; the game activity's start gives it the bridge, the ad container and the ads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameHost {

    @Test
    public void applicationStartsTheSdkAndTheGameActivityGetsItsAds() throws Exception {
        // Robolectric creates the application class named in the manifest, and that class must
        // register itself as mApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        assertSame(RuntimeEnvironment.getApplication(), ValreRaApplication.mApplication);
        Context app = RuntimeEnvironment.getApplication();
        assertFalse(UnityNative.getUdid().isEmpty());
        // Without a saved TDID the phone id is the udid itself.
        assertEquals(UnityNative.getUdid(), UnityNative.getPhoneID());
        assertFalse(IDT.getDeviceID(app).isEmpty());
        assertNotNull(XXXProtector.getProtectorReport());
        assertNotNull(WxHandler.getInstance().getIWXAPI());
        assertEquals(app, XSBusi.context);
        for (Class<?> service : new Class<?>[]{RedPacketService.class, GameDataService.class, TimeService.class,
                WithdrawServiceV3.class, InitConfigService.class, BonusService.class}) {
            // The raw Class cast lets the loop pass wildcard classes to getService's typed
            // parameter.
            assertNotNull(service.getSimpleName(), ServiceManager.getService((Class) service));
        }
        GameHost.settle();
        // Settling lets start-up requests finish; exactly one version check is expected.
        assertEquals(1, GameHost.posted("check/version").size());

        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GameHost.settle();
        assertSame(game, AdVideoHelper.mainActivity.get());
        RelativeLayout container = XSAdSdk.adContainer.get();
        // The ad container must be a direct child of the activity's content frame.
        assertSame(game.findViewById(android.R.id.content), container.getParent());
        assertTrue(((FrameLayout) container.getParent()).getChildCount() > 0);
        // Each ADLOAD entry pairs a load kind with a placement id: two reward placements, one
        // full-screen and one interstitial.
        for (String load : new String[]{"ADLOAD_REWARD_TIME:YOUR_REWARD_PLACEMENT_ID", "ADLOAD_REWARD_TIME:YOUR_REWARD2_PLACEMENT_ID",
                "ADLOAD_FULL_TIME:YOUR_FULL_PLACEMENT_ID", "ADLOAD_FULL_TIME:YOUR_INTER_PLACEMENT_ID"}) {
            assertTrue(load, GameHost.posted("mvt").toString().contains(load));
        }
    }

    @Test
    public void aChannelsRewardIdLeavesTheOtherAdsTheirOwn() throws Exception {
        // Keys the override by the channel read from the manifest, so the reward load for this
        // channel should use it.
        AdID.hashMapReward.put(ChannelTools.getChannel(), "CHANNEL_REWARD_ID");
        try {
            Robolectric.buildActivity(UnityPlayerActivity.class).setup();
            GameHost.settle();
            String mvt = GameHost.posted("mvt").toString();
            // Only the first reward placement changes; the second reward and the interstitial keep
            // their default ids.
            for (String load : new String[]{"REWARD_TIME:CHANNEL_REWARD_ID", "REWARD_TIME:YOUR_REWARD2_PLACEMENT_ID", "FULL_TIME:YOUR_INTER_PLACEMENT_ID"}) {
                assertTrue(load, mvt.contains("ADLOAD_" + load));
            }
        } finally {
            // Cleared in finally so the entry does not reach later tests in the same JVM.
            AdID.hashMapReward.clear();
        }
    }
}
