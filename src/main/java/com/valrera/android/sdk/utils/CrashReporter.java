/*
 * Installs a default uncaught-exception handler that first reports the crash through
 * XSSDKDebug.onError. It then passes the crash to the handler installed before, so the platform's
 * normal crash handling still follows.
 */
package com.valrera.android.sdk.utils;

import android.app.Application;

import com.valrera.android.xsbusi.utils.XSSDKDebug;

public class CrashReporter {

    public static void init(Application application) {
        final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                try {
                    XSSDKDebug.onError("CRASH:" + e.getClass().getName() + ":" + e.getMessage(), e);
                } catch (Throwable ignored) {
                }
                if (before != null) {
                    before.uncaughtException(thread, e);
                }
            }
        });
    }
}
