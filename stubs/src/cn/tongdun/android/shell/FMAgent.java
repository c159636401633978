// Stand-in for the Tongdun anti-fraud SDK (not available here): plain behaviour so the project's code runs.
package cn.tongdun.android.shell;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import cn.tongdun.android.shell.inter.FMCallback;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * In this stub, env is ignored and nothing is collected or sent: the black box is an MD5 hex of
 * Android ID, model, package and init time, handed back by onEvent.
 */
public class FMAgent {

    public static final String ENV_PRODUCTION = "production";

    private static volatile String blackBox = "";

    public static void init(Context context, String env) {
        blackBox = makeBlackBox(context);
    }

    public static void initWithCallback(Context context, String env, FMCallback callback) {
        init(context, env);
        if (callback != null) {
            callback.onEvent(blackBox);
        }
    }

    public static String onEvent(Context context) {
        return blackBox;
    }

    private static String makeBlackBox(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        String seed = androidId + "|" + Build.MODEL + "|" + context.getPackageName() + "|" + System.currentTimeMillis();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(seed.hashCode());
        }
    }
}
