/*
 * Builds a one-time environment report of five flags, each a letter followed by 1 or 0: debuggable
 * app, debugger attached, XposedBridge class loadable, root signs from UtilsHelper and emulator
 * signs from UtilsHelper. The report is computed once under the class lock and cached.
 * getProtectorReport returns null until checkProtectorReport has run.
 */
package com.valrera.android.sdk.scheck;

import android.content.pm.ApplicationInfo;
import android.os.Debug;

import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.utils.UtilsHelper;

/**
 * 运行环境检测：d可调试 a调试器 x Xposed r root e模拟器，1为命中
 */
public class XXXProtector {

    private static String report;

    public static synchronized void checkProtectorReport() {
        if (report != null) {
            return;
        }
        boolean debuggable = (ValreRaApplication.mApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        boolean xposed;
        try {
            Class.forName("de.robv.android.xposed.XposedBridge");
            xposed = true;
        } catch (Throwable e) {
            xposed = false;
        }
        // For example, a rooted device where nothing else is found gives "d0a0x0r1e0".
        report = "d" + bit(debuggable)
                + "a" + bit(Debug.isDebuggerConnected())
                + "x" + bit(xposed)
                + "r" + bit(UtilsHelper.isDeviceRooted())
                + "e" + bit(UtilsHelper.isEmulator(ValreRaApplication.mApplication));
    }

    private static int bit(boolean value) {
        return value ? 1 : 0;
    }

    public static String getProtectorReport() {
        return report;
    }
}
