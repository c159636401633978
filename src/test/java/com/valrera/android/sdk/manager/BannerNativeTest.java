/*
 * Tests the banner and native ads around the game activity under Robolectric. after(seconds) moves
 * the main looper's clock ahead and returns the first child of XSAdSdk.adContainer, so the banner
 * test reads like a timeline of which banner view is showing after each stretch of time. That test
 * chains these reads to check the first show, the refresh, no refresh while the game is stopped, a
 * click and destroy. A second test destroys the game with a null container, and a third renders
 * the native ad through NativeRender and records the listener calls through a dynamic proxy.
 */
package com.valrera.android.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.banner.TTBannerViewAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.unity3d.player.UnityPlayerActivity;
import com.valrera.android.sdk.GameHost;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The banner through XSSdk.onGameLoadOver and the game activity's lifecycle; the native ad's view from NativeRender. */
@RunWith(RobolectricTestRunner.class)
public class BannerNativeTest extends GameHost {

    /**
     * Time adds up across calls: after(9) followed by after(1) looks at the container 10 seconds
     * after the call that came before them.
     */
    private static View after(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        RelativeLayout box = XSAdSdk.adContainer.get();
        return box.getChildCount() == 0 ? null : box.getChildAt(0);
    }

    @Test
    public void bannerShowsAtTheBottomRefreshesAndIsClearedOnDestroy() throws Exception {
        // Ad loads fail while the activity is set up and succeed from then on.
        TTMediationAdSdk.loadError = new AdError(40001, "no fill");
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        TTMediationAdSdk.loadError = null;
        XSSdk.onGameLoadOver();
        // The banner is absent 9 s after onGameLoadOver, appears at 10 s and is aligned to the
        // container's bottom.
        assertEquals(null, after(9));
        View banner = after(1);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // It is still the same view at 39 s, and at 40 s a new one replaces it, 30 s after the
        // first showed.
        assertSame(banner, after(29));
        View second = after(1);
        assertNotSame(banner, second);
        game.pause().stop();
        // While the game is stopped, 60 seconds pass with no replacement.
        assertSame(second, after(60));
        game.restart().resume();
        // After resume, a new banner is showing within 30 s.
        View third = after(30);
        assertNotSame(second, third);
        ((ViewGroup) third).getChildAt(0).performClick();
        // A click on the banner's inner view clears the container, and the next banner appears 10
        // s later, not at 9.
        assertEquals(null, after(9));
        View fourth = after(1);
        GameHost.settle();
        // The split length minus one counts occurrences, so banner_show must have been posted to
        // mvt exactly four times: once for each banner seen.
        assertEquals(4, GameHost.posted("mvt").toString().split("action=banner_show").length - 1);
        game.pause().stop().destroy();
        // Destroy empties the container, and the last banner's ad, kept as the view's tag, no
        // longer returns a banner view.
        assertEquals(0, XSAdSdk.adContainer.get().getChildCount());
        assertEquals(null, ((TTBannerViewAd) fourth.getTag()).getBannerView());
    }

    @Test
    public void gameDestroyedWithoutItsAdContainerIsNoError() throws Exception {
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // With the container field set to null, destroy must not post the
        // ERROR_XSBusi_onGameDestroyed event.
        XSAdSdk.adContainer = null;
        game.pause().stop().destroy();
        GameHost.settle();
        assertFalse(GameHost.posted("mvt").toString().contains("ERROR_XSBusi_onGameDestroyed"));
    }

    @Test
    public void nativeExpressAdRendersInItsContainerAndReportsToTheListener() throws Exception {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Reads the manager's private mNativeAd by reflection: the ad the singleton holds once the
        // activity is set up.
        Field kept = ADNativeManager.class.getDeclaredField("mNativeAd");
        kept.setAccessible(true);
        TTNativeAd ad = (TTNativeAd) kept.get(ADNativeManager.getInstance());
        List<String> heard = new ArrayList<>();
        // Each listener call is recorded as the method name followed by whether its first argument
        // is that same ad; the ternary returns null either way, which suits void methods.
        ADNativeManager.XSNativeEventListener listener = (ADNativeManager.XSNativeEventListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ADNativeManager.XSNativeEventListener.class},
                (proxy, method, args) -> heard.add(method.getName() + (args[0] == ad)) ? null : null);
        FrameLayout view = (FrameLayout) NativeRender.getNativeAdView(game, ad, listener);
        ((FrameLayout) game.findViewById(android.R.id.content)).addView(view);
        // Idles the main looper so callbacks posted while rendering run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(ad.getExpressView(), view.getChildAt(0));
        // The express view becomes the container's first child and fills its width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getChildAt(0).getLayoutParams().width);
        view.getChildAt(0).performClick();
        // Impression, video start and video end are reported while rendering, and the click comes
        // last from performClick.
        assertEquals("[onAdImpressedtrue, onAdVideoStarttrue, onAdVideoEndtrue, onAdClickedtrue]", heard.toString());
    }
}
