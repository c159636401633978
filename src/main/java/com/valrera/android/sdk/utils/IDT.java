/*
 * Keeps a per-install identifier under the key "oaid" in the COMMON_SHARE preferences. init writes
 * a random UUID the first time it finds none, and getDeviceID reads it back.
 */
package com.valrera.android.sdk.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valrera.android.sdk.ValreRaApplication;

import java.util.UUID;

/**
 * 设备广告标识(oaid)：本机没有OAID服务，首次启动生成一个并保存
 */
public class IDT {
    private static final String KEY_OAID = "oaid";

    public static void init(Application application) {
        SharedPreferences preferences = application.getSharedPreferences(ValreRaApplication.COMMON_SHARE, Context.MODE_PRIVATE);
        // Null and empty both count as missing, so an existing value is never replaced.
        if (TextUtils.isEmpty(preferences.getString(KEY_OAID, null))) {
            // commit writes synchronously, so the value is stored before init returns.
            preferences.edit().putString(KEY_OAID, UUID.randomUUID().toString()).commit();
        }
    }

    public static String getDeviceID(Context context) {
        // Returns an empty string if init has not run yet.
        return context.getSharedPreferences(ValreRaApplication.COMMON_SHARE, Context.MODE_PRIVATE).getString(KEY_OAID, "");
    }
}
