package com.valrera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.valrera.android.sdk.permission.PermissionActivity;
import com.valrera.android.sdk.scheck.XXXProtector;
import com.valrera.android.sdk.utils.CrashReporter;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.sdk.utils.PermissionUtils;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Permissions, device info and ids, events, a local page, the channel, the crash handler. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends GameHost {

    /**
     * Reads the stored permission result code from the SDK's shared preferences; -1 means nothing
     * has been saved yet.
     */
    private static int pmcode() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE).getInt("pmcode", -1);
    }

    /**
     * Settles first so queued event posts have reached the server, then joins every mvt body into
     * one string for contains checks.
     */
    private static String mvt() throws Exception {
        GameHost.settle();
        return GameHost.posted("mvt").toString();
    }

    @Test
    public void permissionsAskedOnlyWhenMissingAndAnswersSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] all = PermissionUtils.PERMISSIONS_NEED;
        // With permissions missing, checkPermission starts a PermissionActivity, which is the
        // first started activity here.
        UnityNative.checkPermission();
        PermissionActivity ask = (PermissionActivity) GameHost.startActivities().get(0);
        shadowOf(app).grantPermissions(all[0]);
        // Only the first permission is actually granted, so the code saved for this answer must be
        // 1. The two-element result arrays assume PERMISSIONS_NEED has two entries.
        ask.onRequestPermissionsResult(1, all, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(1, pmcode());
        assertTrue(mvt().contains("action=PERMISSION_DENIED:1"));

        UnityNative.checkPermission();
        ask = (PermissionActivity) GameHost.startActivities().get(0);
        shadowOf(app).grantPermissions(all);
        // new int[2] is all zeros, which equals PERMISSION_GRANTED, so both permissions are
        // reported granted and the saved code becomes 3.
        ask.onRequestPermissionsResult(1, all, new int[2]);
        assertEquals(3, pmcode());
        assertTrue(mvt().contains("action=PERMISSION_GRANTED:3"));
        assertTrue(ask.isFinishing());

        // Once every permission is held, checkPermission starts no activity at all.
        UnityNative.checkPermission();
        assertTrue(GameHost.startActivities().isEmpty());
    }

    @Test
    public void idsAndDeviceInfo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String udid = UnityNative.getUdid();
        // Clearing mXsBusiApp makes init run again, showing the udid survives a fresh start.
        ValreRaApplication.mXsBusiApp = null;
        ValreRaApplication.init(app, GameHost.GAME);
        assertEquals(udid, UnityNative.getUdid());
        assertEquals(udid, UnityNative.getPhoneID());
        // Before a TDID is saved the phone id equals the udid; afterwards it is the TDID.
        UnityNative.saveTDID("td-1");
        assertEquals("td-1", UnityNative.getPhoneID());
        // Repeated calls must return the same random id and the same active TTL.
        assertEquals(UnityNative.GetRandomId(), UnityNative.GetRandomId());
        assertEquals(UnityNative.getActiveTTL(), UnityNative.getActiveTTL());

        JSONObject info = new JSONObject(UnityNative.GetDeviceInfo());
        assertEquals("official", info.getString("channel"));
        assertEquals("td-1", info.getString("phoneid"));
        assertEquals(udid, info.getString("udid"));
        assertEquals(IDT.getDeviceID(app), info.getString("oaid"));
        assertEquals(XXXProtector.getProtectorReport() + ":-1:-1", info.getString("report"));
        // The UA string has five parts separated by " | "; the second carries package, version,
        // channel and the random id, and the fourth ends with udid and phone id.
        String[] ua = UnityNative.GetUAParam().split(" \\| ");
        assertEquals(5, ua.length);
        assertTrue(ua[1], ua[1].startsWith("[com.valrera.android.sdk,1,sv=2,official,r=" + UnityNative.GetRandomId()));
        assertTrue(ua[3], ua[3].contains(udid + ",td-1]"));
        assertTrue(ua[4], ua[4].startsWith("[ad="));
    }

    @Test
    public void eventsPostedToMvt() throws Exception {
        // The non-numeric num "7x" is expected to be posted as 0, while the numeric star passes
        // through as 3.
        UnityNative.OnEvent("level", "{\"num\":\"7x\",\"star\":3}");
        UnityNative.OnEventString("shop", "{\"item\":\"hat\"}");
        XSSdk.onEvent("main_open");
        String posted = mvt();
        assertTrue(posted, posted.contains("[action=level,num=0,star=3]"));
        assertTrue(posted, posted.contains("[action=shop,item=hat]"));
        assertTrue(posted, posted.contains("[action=main_open]"));
    }

    @Test
    public void crashReportedAndHandedOnLocalPageAndChannel() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // A recording handler is installed first, so the handler CrashReporter sets up is expected
        // to pass the crash on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            CrashReporter.init(RuntimeEnvironment.getApplication());
            RuntimeException crash = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn.get(0));
            assertTrue(mvt().contains("CRASH:java.lang.IllegalStateException:boom"));
        } finally {
            // Restored in finally so later tests in the same JVM keep the normal default handler.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        // The local page is expected as the first started activity, and the channel read from the
        // manifest is "official".
        XSSdk.startLocalPage(SplashActivity.class.getName());
        assertEquals(SplashActivity.class, GameHost.startActivities().get(0).getClass());
        assertEquals("official", ValreRaApplication.mXsBusiApp.getChannel());
    }
}
