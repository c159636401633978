/*
 * Drives the SDK under Robolectric the way a Unity game would: the game activity is built and
 * resumed, then a script file named by the unity.calls system property is read line by line. Each
 * non-blank line not starting with # is either a host action (background, foreground, sleep,
 * wechat, permissions) or a static call path. call() resolves a call path by reflection and
 * converts each word to its parameter type. After every line, after() lets GameHost settle, prints
 * the activities started and remembers the last PermissionActivity so a later permissions line can
 * answer it. The last JSON object a call returns is kept in lastJson, so later arguments written
 * $name read its fields.
 */
package com.valrera.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayerActivity;
import com.valrera.android.sdk.permission.PermissionActivity;
import com.valrera.android.sdk.utils.PermissionUtils;
import com.valrera.android.sdk.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

/**
 * The example: the Unity host. The manifest's application has started the SDK; the game's
 * activity is created and resumed; then each line of the file -Dunity.calls names is done:
 * a call as Unity makes it ("XSBusiSdk.getRedPacketRewardConfig 1", "$configId" for a field of
 * the last JSON returned) or a host line (background, foreground, sleep N, wechat CODE,
 * permissions granted|denied).
 * Run: mvn -q test -Dtest=UnityHost -Dunity.calls=FILE -Dxs.base.url=http://127.0.0.1:PORT/xs/
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /**
     * Prefixes findClass tries in this order; the first package holding a class of that simple
     * name wins, so a name found in two packages resolves to the earlier one.
     */
    private static final String[] PACKAGES = {"com.valrera.android.xsbusi.", "com.valrera.android.sdk.utils.",
            "com.valrera.android.sdk.", "com.valrera.android.sdk.manager."};

    /**
     * Starts as an empty object, so a $name argument used before any call has returned an object
     * gets optString's default.
     */
    private JSONObject lastJson = new JSONObject();
    /**
     * Set by after() when a started activity is a PermissionActivity and null until then; a
     * permissions line before that point only changes the shadow application's grant state.
     */
    private Activity permissionActivity;

    @Test
    public void run() throws Exception {
        // Sends Android Log output to stdout, so SDK logs appear between the >>> and <<< lines of
        // the call that caused them.
        ShadowLog.stream = System.out;
        // setup() runs create, start and resume; the application from the manifest already exists
        // by the time this activity is built.
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        after("game activity created");
        // The unity.calls property must name a readable UTF-8 file; blank lines and # comments are
        // skipped.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("unity.calls")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println(">>> " + line);
            // Words are split on runs of whitespace: words[0] chooses the action and the rest are
            // arguments. A host line without its argument, such as a bare "sleep", throws
            // ArrayIndexOutOfBoundsException.
            String[] words = line.split("\\s+");
            switch (words[0]) {
                case "background":
                    // background is pause then stop, the order Android uses when the game leaves
                    // the screen.
                    game.pause().stop();
                    break;
                case "foreground":
                    // restart takes the stopped activity back through onRestart and onStart, and
                    // resume then brings it to the front.
                    game.restart().resume();
                    break;
                case "sleep":
                    // Seconds may be fractional: "sleep 1.5" gives 1500 ms. The thread really
                    // sleeps, which gives work on other threads time to run, and then the paused
                    // main looper's clock moves ahead by the same amount so delayed main-thread
                    // tasks come due.
                    long millis = (long) (Double.parseDouble(words[1]) * 1000);
                    Thread.sleep(millis);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
                    break;
                case "wechat":
                    // Only the code is set on the response, and errCode keeps its default. The
                    // response goes to a WXEntryActivity that GameHost launches, the same way the
                    // WeChat SDK would deliver it.
                    SendAuth.Resp resp = new SendAuth.Resp();
                    resp.code = words[1];
                    GameHost.launch(WXEntryActivity.class, null).onResp(resp);
                    break;
                case "permissions":
                    // Any word other than "granted" counts as a denial.
                    answerPermissions("granted".equals(words[1]));
                    break;
                default:
                    Object result = call(words[0], Arrays.copyOfRange(words, 1, words.length));
                    // Strings and null are printed as they are; any other result is printed as
                    // fastjson JSON text.
                    System.out.println("<<< " + (result instanceof String || result == null ? result : JSON.toJSONString(result)));
            }
            // This also runs after host lines, so activities they start are reported too.
            after(line);
        }
    }

    private void after(String line) throws Exception {
        // Lets GameHost settle, then prints each started entry GameHost reports: an Activity
        // prints as its class name and anything else as its string.
        GameHost.settle();
        for (Object started : GameHost.startActivities()) {
            System.out.println("--- started " + (started instanceof Activity ? started.getClass().getName() : started));
            if (started instanceof PermissionActivity) {
                permissionActivity = (Activity) started;
            }
        }
    }

    private void answerPermissions(boolean granted) {
        // Every permission in PERMISSIONS_NEED is answered the same way at once.
        String[] permissions = PermissionUtils.PERMISSIONS_NEED;
        // A new int[] is all zeros, which is PERMISSION_GRANTED, so only the denied path needs a
        // fill.
        int[] results = new int[permissions.length];
        if (granted) {
            // Grants are changed in the shadow application as well, so later permission checks
            // agree with the results passed to the activity.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        if (permissionActivity != null) {
            // Passes request code 1 to the last PermissionActivity seen.
            permissionActivity.onRequestPermissionsResult(1, permissions, results);
        }
    }

    /** "Class.method" or "Class.field.method", a static path as Unity's AndroidJavaClass reaches it. */
    private Object call(String path, String[] args) throws Exception {
        // "XSBusiSdk.getRedPacketRewardConfig" splits into a class name and a method name; any
        // names between them are public static fields, read in turn.
        String[] names = path.split("\\.");
        Class<?> type = findClass(names[0]);
        Object target = null;
        // target starts null, so the first field is read statically and each later field from the
        // value before it; type follows the field's declared type, not the runtime class of its
        // value.
        for (int i = 1; i < names.length - 1; i++) {
            Field field = type.getField(names[i]);
            target = field.get(target);
            type = field.getType();
        }
        // The first public method with the same name and argument count is used. Overloads with
        // equal counts are not told apart, and getMethods gives no guaranteed order.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(names[names.length - 1]) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                Class<?>[] params = method.getParameterTypes();
                for (int i = 0; i < args.length; i++) {
                    // "$configId" becomes lastJson's configId; all other words pass through
                    // unchanged.
                    String arg = args[i].startsWith("$") ? lastJson.optString(args[i].substring(1)) : args[i];
                    values[i] = convert(arg, params[i]);
                }
                Object result = method.invoke(target, values);
                // Non-string results go through fastjson. A null result becomes "null" and a JSON
                // array does not start with "{", so in both cases lastJson keeps its previous
                // object.
                String text = result instanceof String ? (String) result : JSON.toJSONString(result);
                if (text != null && text.startsWith("{")) {
                    lastJson = new JSONObject(text);
                }
                return result;
            }
        }
        // Reached when no public method matches both the name and the number of words given.
        throw new NoSuchMethodException(path + " with " + args.length + " arguments");
    }

    private static Class<?> findClass(String name) throws ClassNotFoundException {
        for (String pkg : PACKAGES) {
            try {
                // A miss in one package just moves on to the next prefix.
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException ignored) {
            }
        }
        throw new ClassNotFoundException(name);
    }

    private static Object convert(String arg, Class<?> type) {
        // Only these five primitive types are parsed; any other parameter type, boxed types
        // included, receives the word as a String.
        if (type == int.class) {
            return Integer.parseInt(arg);
        } else if (type == long.class) {
            return Long.parseLong(arg);
        } else if (type == double.class) {
            return Double.parseDouble(arg);
        } else if (type == float.class) {
            return Float.parseFloat(arg);
        } else if (type == boolean.class) {
            // "true" in any case, or "1", gives true; every other word gives false.
            return Boolean.parseBoolean(arg) || "1".equals(arg);
        }
        return arg;
    }
}
