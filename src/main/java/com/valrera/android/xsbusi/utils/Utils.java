/*
 * Stateless helpers for converting dp to pixels, for lenient integer parsing that gives 0 on bad
 * input, and for picking a random index by weight.
 */
package com.valrera.android.xsbusi.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Random;

public class Utils {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest pixel, so 10 dp at density 2.75 gives
        // 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getIntValue(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 按权重随机，weights为逗号分隔的各类型权重，返回抽中的下标，无有效权重返回-1
     */
    public static int randomArrayIndex(String weights) {
        if (TextUtils.isEmpty(weights)) {
            return -1;
        }
        String[] split = weights.split(",");
        int sum = 0;
        for (String weight : split) {
            sum += Math.max(0, getIntValue(weight));
        }
        if (sum <= 0) {
            return -1;
        }
        // For example, with weights "3,0,2" the sum is 5. A draw of 3 falls to 0, stays at 0, then
        // falls to -2, so index 2 is returned. Negative or unparsable weights count as 0.
        int random = new Random().nextInt(sum);
        for (int i = 0; i < split.length; i++) {
            random -= Math.max(0, getIntValue(split[i]));
            if (random < 0) {
                return i;
            }
        }
        return -1;
    }
}
