/*
 * Starts one external server process per JVM and reads its output on a daemon thread. A ready line
 * unblocks startServer, and every other line is kept in requests as action-then-body text that
 * posted parses. Tests rewrite per-action answer files in a temporary copy of the default data.
 * reset restores that copy, clears recorded output and Unity messages, and zeroes the SDK's static
 * fields. settle advances Robolectric's paused main looper in step with real time and watches
 * threads for network work, so callers run it before reading the results of asynchronous calls.
 */
package com.valrera.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host's part for tests and the example: Android's main looper run until quiet, the activities
 * the SDK starts, the game's server stand-in (stubs/server) and what Unity heard. Tests extend it:
 * the server starts once, and after each test the SDK is put back for the next application start.
 */
public class GameHost {
    public static final String GAME = "com.unity3d.player.UnityPlayerActivity";
    /**
     * Synchronized because the reader thread appends while test threads read; posted also locks it
     * while iterating.
     */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Null until startServer has run once, so it also serves as the started-once flag.
     */
    private static Path dataDir;
    /**
     * Activities launched and not yet finished; closeFinished tears them down.
     */
    private static final List<ActivityController<?>> open = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    @After
    public void resetAfterTest() throws Exception {
        reset();
    }

    /** Starts stubs/server/GameServer.java at xs.base.url's port, on a copy of stubs/server/data. */
    public static synchronized void startServer() throws Exception {
        if (dataDir != null) {
            return;
        }
        dataDir = Files.createTempDirectory("xsdata");
        restoreAnswers();
        // The server listens on the port taken from the xs.base.url system property, so the SDK's
        // requests reach it.
        int port = new URL(System.getProperty("xs.base.url")).getPort();
        // Launches the server source file directly with this JVM's java binary, passing the port
        // and the answer directory.
        final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/GameServer.java", "" + port, dataDir.toString()).redirectErrorStream(true).start();
        // Kills the server when the test JVM exits, since nothing else stops it.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        final CountDownLatch ready = new CountDownLatch(1);
        // Error output is merged into standard output, so any log line except the ready one is
        // recorded as a request line.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.startsWith("GameServer listening")) {
                        ready.countDown();
                    } else {
                        requests.add(line);
                    }
                }
            } catch (Exception ignored) {
            }
        });
        // Daemon, so the blocked reader never keeps the JVM alive.
        reader.setDaemon(true);
        reader.start();
        // If no ready line arrives within 60 seconds, the failure message includes every line the
        // server printed.
        if (!ready.await(60, TimeUnit.SECONDS)) {
            throw new IllegalStateException("game server stand-in did not start: " + requests);
        }
    }

    /** Sets the server's answer to an action for this test ('quotes' stand for "quotes"). */
    public static void answer(String action, String json) throws Exception {
        Files.write(answerFile(action), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    /** The server drops the connection for an action (its answer file is not UTF-8): a network failure. */
    public static void down(String action) throws Exception {
        Files.write(answerFile(action), new byte[]{(byte) 0xff});
    }

    private static Path answerFile(String action) {
        // Leading slashes are stripped and the remaining slashes become underscores, so
        // "/check/conf" maps to check_conf.json.
        return dataDir.resolve(action.replaceAll("^/+", "").replace('/', '_') + ".json");
    }

    private static void restoreAnswers() throws Exception {
        // The directory is emptied first, so answer files a test added do not outlive the test.
        for (File file : dataDir.toFile().listFiles()) {
            file.delete();
        }
        for (File file : new File("stubs/server/data").listFiles()) {
            Files.copy(file.toPath(), dataDir.resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Bodies posted to the server for an action. */
    public static List<JSONObject> posted(String action) throws Exception {
        // The trailing space keeps one action from matching another that starts with it, e.g.
        // "mvt" against "mvtx".
        String prefix = action.replaceAll("^/+", "") + " ";
        List<JSONObject> bodies = new ArrayList<>();
        synchronized (requests) {
            for (String line : requests) {
                if (line.startsWith(prefix)) {
                    bodies.add(new JSONObject(line.substring(prefix.length())));
                }
            }
        }
        return bodies;
    }

    /** What Unity heard for an action: the jsonData of each XSSdkCallback. */
    public static List<JSONObject> callbacks(String action) throws Exception {
        List<JSONObject> data = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String message : UnityPlayer.messages) {
                JSONObject json = new JSONObject(message);
                if (action.equals(json.optString("action"))) {
                    // Messages without jsonData still count, as empty objects, so list sizes match
                    // the number of callbacks.
                    data.add(json.optJSONObject("jsonData") != null ? json.optJSONObject("jsonData") : new JSONObject());
                }
            }
        }
        return data;
    }

    public static JSONObject lastCallback(String action) throws Exception {
        List<JSONObject> all = callbacks(action);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Runs the main looper, its clock going with real time, until no request is out and nothing is due within a second. */
    public static void settle() {
        // Caps the whole wait at 30 seconds of real time.
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        long last = System.currentTimeMillis();
        // Needs four quiet checks in a row, about 25 ms apart, and any busy check resets the count
        // to zero.
        while (quiet < 4 && System.currentTimeMillis() < end) {
            long now = System.currentTimeMillis();
            // Moves the paused looper's clock forward by the real time elapsed since the last
            // pass, running whatever becomes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            // A zero next time means nothing is scheduled; otherwise a task due within 1000 ms of
            // the looper's uptime counts as busy.
            boolean soon = !next.isZero() && next.toMillis() - SystemClock.uptimeMillis() < 1000;
            boolean busy = soon || networkBusy() || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean networkBusy() {
        // Scans every thread's stack; a class name prefix match also catches inner and anonymous
        // classes of the two network classes.
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement element : entry.getValue()) {
                String name = element.getClassName();
                if (name.startsWith("com.valrera.android.xsbusi.network.HttpRequestHelper")
                        || name.startsWith("com.valrera.android.xsbusi.ServiceManager")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts the activities the SDK asked for; returns them (an Intent for what is not ours). */
    public static List<Object> startActivities() throws Exception {
        List<Object> started = new ArrayList<>();
        // Drains the queue of started intents; an intent with no component is returned as it is
        // rather than launched.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() == null) {
                started.add(intent);
                continue;
            }
            started.add(launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent));
        }
        closeFinished();
        return started;
    }

    /** Creates, starts and resumes an activity as Android would; it is stopped and destroyed once it finishes. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup drives the activity through create, start and resume before the looper is settled.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        open.add(controller);
        settle();
        // An activity that finishes during its own start is torn down straight away.
        closeFinished();
        return controller.get();
    }

    private static void closeFinished() {
        // Iterates over a copy because finished controllers are removed from open inside the loop.
        for (ActivityController<?> controller : new ArrayList<>(open)) {
            if (controller.get().isFinishing()) {
                open.remove(controller);
                controller.pause().stop().destroy();
                settle();
            }
        }
    }

    /** Puts the SDK's singletons back as a new process has them, so the next test's application starts it anew. */
    public static void reset() throws Exception {
        // Settles first, so pending callbacks cannot write into fields after they have been
        // cleared.
        settle();
        String[][] fields = {
                {"com.valrera.android.sdk.ValreRaApplication", "mXsBusiApp"},
                {"com.valrera.android.xsbusi.ServiceManager", "serviceManager"},
                {"com.valrera.android.xsbusi.ServiceManager", "hasCheck"},
                {"com.valrera.android.sdk.utils.WxHandler", "wxHandler"},
                {"com.valrera.android.sdk.utils.UpgradeHelper", "upgradeHelper"},
                {"com.valrera.android.xsbusi.bridge.unity.UnityBridge", "callbackApi"},
                {"com.valrera.android.sdk.manager.AdVideoHelper", "mainActivity"},
                {"com.valrera.android.sdk.manager.ADRewardManager", "adManager"},
                {"com.valrera.android.sdk.manager.ADRewardManager2", "adManager"},
                {"com.valrera.android.sdk.manager.ADFullManager", "adManager"},
                {"com.valrera.android.sdk.manager.ADInterstitialManager", "adManager"},
                {"com.valrera.android.sdk.manager.ADNativeManager", "adManager"},
                {"com.valrera.android.sdk.manager.ADBannerManager", "adManager"},
                {"com.valrera.android.xsbusi.XSAdSdk", "adContainer"},
                {"com.valrera.android.xsbusi.XSAdSdk", "lastFullPlay"},
                {"com.valrera.android.xsbusi.XSAdSdk", "lastFakeFullPlay"},
                {"com.valrera.android.xsbusi.XSAdSdk", "lastRewardPlay"},
                {"com.valrera.android.xsbusi.XSAdSdk", "lastInterShow"},
                {"com.valrera.android.xsbusi.service.GameDataService", "fjReward"},
                {"cn.tongdun.android.shell.FMAgent", "blackBox"},
                {"com.bytedance.msdk.api.TTMediationAdSdk", "loadError"},
        };
        for (String[] field : fields) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            Class<?> type = f.getType();
            // Each field gets its type's zero value: 0L, 0, false, an empty String, or null for
            // anything else.
            f.set(null, type == long.class ? (Object) 0L : type == int.class ? (Object) 0
                    : type == boolean.class ? (Object) false : type == String.class ? "" : null);
        }
        com.valrera.android.xsbusi.service.GameDataService.closeRecord.clear();
        // randomCount is reached by reflection and cleared in place, leaving the map object itself
        // in the field.
        Field randomCount = com.valrera.android.xsbusi.service.GameDataService.class.getDeclaredField("randomCount");
        randomCount.setAccessible(true);
        ((Map<?, ?>) randomCount.get(null)).clear();
        open.clear();
        UnityPlayer.messages.clear();
        // Drops any gromore.cpm.* system properties a test set.
        System.getProperties().keySet().removeIf(key -> key.toString().startsWith("gromore.cpm."));
        requests.clear();
        // Before the server has started there is no answer directory to restore.
        if (dataDir != null) {
            restoreAnswers();
        }
    }
}
