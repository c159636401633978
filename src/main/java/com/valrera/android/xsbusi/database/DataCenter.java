/*
 * Static int, float and string access to the COMMON_SHARE preferences of XSBusi.context, which
 * must be set before the first call. Every getter returns the supplied default for a missing key.
 * Every writer opens its own editor and commits it.
 */
package com.valrera.android.xsbusi.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.service.Constant;

public class DataCenter {

    private static SharedPreferences getShare() {
        return XSBusi.context.getSharedPreferences(Constant.COMMON_SHARE, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return getShare().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        // commit writes to disk synchronously and blocks the calling thread until it is done.
        getShare().edit().putInt(key, value).commit();
    }

    public static float getFloat(String key, float defValue) {
        return getShare().getFloat(key, defValue);
    }

    public static void putFloat(String key, float value) {
        getShare().edit().putFloat(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return getShare().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getShare().edit().putString(key, value).commit();
    }

    public static void remove(String key) {
        getShare().edit().remove(key).commit();
    }
}
