/*
 * Robolectric tests of the SDK's reactions to the game activity's lifecycle. They cover the splash
 * shown on return from the background, the splash started when the game starts, and the upgrade
 * dialog. Background time is faked by moving the callback's stored appBackgroundTime back rather
 * than by waiting, and each test drives UnityPlayerActivity through an ActivityController. Results
 * are read from started activities, mvt posts, dialogs and private fields reached by reflection.
 */
package com.valrera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.unity3d.player.UnityPlayerActivity;
import com.valrera.android.sdk.manager.ADBannerManager;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.UpgradeHelper;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.database.DataCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Return from the background, the game start splash, the upgrade dialog. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest extends GameHost {

    /**
     * Reads a private field declared on the target's own class by reflection.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** The game goes to the background for awayMillis (its recorded time moved back), then returns. */
    private static List<Object> away(ActivityController<?> game, long awayMillis) throws Exception {
        // Stopping the activity is what records appBackgroundTime on the application's callback
        // object.
        game.pause().stop();
        Object callback = field(ValreRaApplication.mXsBusiApp, "callback");
        Field since = callback.getClass().getDeclaredField("appBackgroundTime");
        since.setAccessible(true);
        // Subtracting awayMillis makes the SDK see the game as away that long when it resumes, for
        // example 11000 for 11 seconds.
        since.setLong(callback, since.getLong(callback) - awayMillis);
        game.restart().resume();
        GameHost.settle();
        // Returns whatever the return from the background started, already launched.
        return GameHost.startActivities();
    }

    @Test
    public void returnAfterTenSecondsShowsSplashOnceIn30Seconds() throws Exception {
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        GameHost.settle();
        // Five seconds away is too short to trigger a splash.
        assertTrue(away(game, 5000).isEmpty());
        List<Object> started = away(game, 11000);
        assertEquals(1, started.size());
        SplashActivity splash = (SplashActivity) started.get(0);
        // The extra defaults to true here, so false means the splash was started with isOpenH5 set
        // to false.
        assertFalse(splash.getIntent().getBooleanExtra("isOpenH5", true));
        assertTrue(splash.isFinishing());
        // A second 11-second absence right after the first starts no further splash.
        assertTrue(away(game, 11000).isEmpty());

        game.pause().stop();
        // The banner manager's private foreground flag follows the game's stop and resume.
        assertFalse((Boolean) field(ADBannerManager.getInstance(), "isForeground"));
        game.restart().resume();
        assertTrue((Boolean) field(ADBannerManager.getInstance(), "isForeground"));
        // Runs five seconds of looper time in the foreground; stopping then must add exactly 5 to
        // the saved game_time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        int played = DataCenter.getInt("game_time", 0);
        game.pause().stop();
        assertEquals(played + 5, DataCenter.getInt("game_time", 0));
    }

    @Test
    public void noSplashWhenClosedByConfig() throws Exception {
        // Makes the check/conf answer disable the splash, and checkService fetches it before the
        // game activity exists.
        GameHost.answer("check/conf", "{\"code\":\"0\",\"splashOpen\":false}");
        XSBusi.checkService();
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        GameHost.settle();
        assertTrue(away(game, 11000).isEmpty());
    }

    @Test
    public void gameStartShowsSplashThatFinishesAfterTheAdOrItsFailure() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        GameHost.settle();
        UnityNative.OnGameStart();
        SplashActivity splash = (SplashActivity) GameHost.startActivities().get(0);
        assertTrue(splash.isFinishing());
        assertTrue(GameHost.posted("mvt").toString().contains("splash_show"));

        // Clears recorded lines so the next check only sees posts from the second game start.
        GameHost.requests.clear();
        // The stubbed ad SDK then fails to load, and the splash must still finish without
        // reporting splash_show.
        TTMediationAdSdk.loadError = new AdError(20005, "no fill");
        UnityNative.OnGameStart();
        splash = (SplashActivity) GameHost.startActivities().get(0);
        assertTrue(splash.isFinishing());
        assertFalse(GameHost.posted("mvt").toString().contains("splash_show"));
    }

    @Test
    public void newerVersionShowsUpgradeDialogInsteadOfSplash() throws Exception {
        // Serves versionCode 2 with a download url, which must count as newer than the installed
        // build.
        GameHost.answer("check/version", "{\"code\":\"0\",\"data\":{\"versionCode\":2,\"url\":\"http://127.0.0.1/new.apk\",\"content\":\"新版本\"}}");
        UpgradeHelper.getInstance().checkUpdate();
        GameHost.settle();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        GameHost.settle();
        UnityNative.OnGameStart();
        GameHost.settle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button must open the url with ACTION_VIEW, which the next line takes off
        // the started-activity queue.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1/new.apk", open.getDataString());
        // No splash is started, because the dialog took its place.
        assertTrue(GameHost.startActivities().isEmpty());
    }
}
