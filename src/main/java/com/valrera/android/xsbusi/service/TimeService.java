/*
 * Tracks total play time: resume stamps the monotonic clock, and pause adds the elapsed whole
 * seconds to the stored game_time count and then clears the stamp.
 */
package com.valrera.android.xsbusi.service;

import android.os.SystemClock;

import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.BaseRespBean;

public class TimeService extends BaseService<BaseRespBean> {
    private static final String KEY_GAME_TIME = "game_time";
    private long resumeTime = 0;

    /**
     * 日常记录所依据的时间
     */
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public void onGameTimePause() {
        if (resumeTime > 0) {
            // For example, resuming at 10000 ms and pausing at 72500 ms adds 62 seconds, because
            // the fraction is truncated.
            int played = (int) ((SystemClock.elapsedRealtime() - resumeTime) / 1000);
            DataCenter.putInt(KEY_GAME_TIME, DataCenter.getInt(KEY_GAME_TIME, 0) + played);
            resumeTime = 0;
        }
    }

    public void onGameTimeResume() {
        resumeTime = SystemClock.elapsedRealtime();
    }
}
