/*
 * Keeps two persistent counters in DataCenter. report adds one to the ad count, reportKeyEvent
 * only raises the stored highest level, and getMVTPromotionInfo joins both into one string.
 */
package com.valrera.android.sdk.manager;

import com.valrera.android.xsbusi.database.DataCenter;

/**
 * 投放数据：播放广告数与达到的最高关键关卡
 */
public class TrackingIOHelper {
    private static final String KEY_AD_COUNT = "tracking_ad_count";
    private static final String KEY_LEVEL = "tracking_key_level";

    public static void report(String source, String type, String adSourceId) {
        DataCenter.putInt(KEY_AD_COUNT, DataCenter.getInt(KEY_AD_COUNT, 0) + 1);
    }

    public static void reportKeyEvent(int level) {
        // Only raises the value: with 5 stored, reporting 4 keeps 5 and reporting 7 stores 7.
        if (level > DataCenter.getInt(KEY_LEVEL, 0)) {
            DataCenter.putInt(KEY_LEVEL, level);
        }
    }

    public static String getMVTPromotionInfo() {
        // With 3 ads and level 5 this gives "ad=3,lv=5"; missing keys count as 0.
        return "ad=" + DataCenter.getInt(KEY_AD_COUNT, 0) + ",lv=" + DataCenter.getInt(KEY_LEVEL, 0);
    }
}
