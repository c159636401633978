/*
 * Writes statistics events to the Android log at info level under the tag "Statistics"; nothing is
 * sent elsewhere.
 */
package com.valrera.android.sdk;

import android.app.Application;
import android.util.Log;

import java.util.Map;

/**
 * 统计事件，输出到日志
 */
public class StatisticsHelper {
    private static final String TAG = "Statistics";

    public static void init(Application application) {
        Log.i(TAG, "init " + application.getPackageName());
    }

    public static void onEvent(String event) {
        Log.i(TAG, event);
    }

    public static void onEvent(String event, Map<String, Object> params) {
        // Params are rendered with Map.toString, e.g. "win {level=3}".
        Log.i(TAG, event + " " + params);
    }
}
