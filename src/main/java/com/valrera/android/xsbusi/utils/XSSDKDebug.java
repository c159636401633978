/*
 * Reports errors by logging them under the XSSDK tag, with the stack trace when one is given, and
 * forwards only the message text to UnityNative.OnEvent.
 */
package com.valrera.android.xsbusi.utils;

import android.util.Log;

import com.valrera.android.sdk.utils.UnityNative;

public class XSSDKDebug {
    private static final String TAG = "XSSDK";

    public static void onError(String error) {
        Log.e(TAG, error);
        UnityNative.OnEvent(error);
    }

    public static void onError(String error, Throwable e) {
        Log.e(TAG, error, e);
        UnityNative.OnEvent(error);
    }
}
