/*
 * Reads the CHANNEL meta-data value from the application's manifest entry and turns a non-string
 * value into text with String.valueOf. It returns an empty string when there is no meta-data, the
 * key is absent or the lookup throws.
 */
package com.valrera.android.sdk.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valrera.android.sdk.ValreRaApplication;

public class ChannelTools {

    /**
     * 渠道号：manifest中的meta-data CHANNEL
     */
    public static String getChannel() {
        try {
            ApplicationInfo info = ValreRaApplication.mApplication.getPackageManager()
                    .getApplicationInfo(ValreRaApplication.mApplication.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey("CHANNEL")) {
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (Exception e) {
        }
        return "";
    }
}
