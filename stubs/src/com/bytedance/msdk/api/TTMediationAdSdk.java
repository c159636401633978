// Stand-in for the GroMore mediation ad SDK (not available here): plain behaviour so the project's code runs.
package com.bytedance.msdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public class TTMediationAdSdk {

    public static AdError loadError;

    public static void initialize(Context context, TTAdConfig config) {
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Reports a load on the main looper: loadError when one is set, else success; nothing once the ad is destroyed. */
    public static void reportLoad(final BooleanSupplier destroyed, final Runnable loaded, final Consumer<AdError> failed) {
        final AdError error = loadError;
        post(() -> {
            if (destroyed.getAsBoolean()) {
                return;
            }
            if (error != null) {
                failed.accept(error);
            } else {
                loaded.run();
            }
        });
    }
}
