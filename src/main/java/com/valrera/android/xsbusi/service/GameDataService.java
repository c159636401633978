/*
 * Keeps the player's two balances in a UserAccount config, calling restoreConfig after each
 * change, and tells the game about bean changes through the bridge. It also tracks today's bean
 * gains per reward id as one JSON string in DataCenter. That record resets when the stored date
 * differs from the current day given by TimeService. Red-packet close counts and random-scene
 * counts live in static maps that last only for the process. onVideoReward stores a pending
 * reward, which onRewardVideoOver later reports as a toast callback.
 */
package com.valrera.android.xsbusi.service;

import android.text.TextUtils;

import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.BridgeHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.UserAccount;
import com.valrera.android.xsbusi.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameDataService extends BaseService<UserAccount> {
    public static final String KEY_PREFIX_RED_CLOSE = "red_close_";
    /**
     * The record key and the prefix have the same text. Inside the JSON the total sits under
     * "red_bean_record" and per-id gains under that prefix plus the id, e.g. "red_bean_record3".
     * The same text is also the DataCenter key that holds the whole record.
     */
    public static final String RED_BEANS_GAIN_RECORD = "red_bean_record";
    public static final String RED_BEANS_GAIN_RECORD_PREFIX = "red_bean_record";
    public static final String RED_BEANS_GAIN_DATE = "red_bean_date";
    private static final String TFJID = "tfjid";

    /**
     * Keys are "red_close_" plus the reward id; values exist only in memory.
     */
    public static Map<String, Integer> closeRecord = new HashMap<>();

    private static Map<Integer, Integer> randomCount = new HashMap<>();
    /**
     * Pending reward from the last onVideoReward; onRewardVideoOver reports it and resets it to 0.
     */
    private static int fjReward = 0;


    public GameDataService() {
        // A config that already exists is kept; a fresh one is created only when none is present.
        if (config == null) {
           config = new UserAccount();
        }
    }

    /**
     * An empty argument leaves that balance unchanged; restoreConfig runs in every case.
     */
    public void init(String awardsNum, String videoRewardsNum) {
        if (!TextUtils.isEmpty(awardsNum)) {
            config.amount = Utils.getIntValue(awardsNum);
        }
        if (!TextUtils.isEmpty(videoRewardsNum)) {
            config.fjAmount = Utils.getIntValue(videoRewardsNum);
        }
        restoreConfig();
    }

    public int getAmount() {
        return config.amount;
    }


    /**
     * Updates both the balance and today's gain record; synchronized on this instance, like
     * onAmountAdd.
     */
    public synchronized void onReward(int rewardId, int amount) {
        onAmountAdd(amount);
        addTodayGain(rewardId, amount);
    }

    public void onWithdrawBack(int num) {
        onAmountAdd(num);
    }

    /**
     * A withdrawal is a negative delta. Example: onWithdraw(300) with amount 1000 leaves 700 and
     * sends {"addAmount":-300,"userAmount":700}.
     */
    public void onWithdraw(int cashNum) {
        onAmountAdd(-cashNum);
    }

    /**
     * Applies the delta and calls restoreConfig before notifying the game, so a bridge failure,
     * which is ignored, does not undo the change.
     */
    private synchronized void onAmountAdd(int addAmount) {
        config.amount += addAmount;
        restoreConfig();
        //回调前端具体数值
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("addAmount", addAmount);
            jsonObject.put("userAmount", config.amount);
            BridgeHelper.getBridge().XSSdkCallback("beans_add_sync", jsonObject.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Reward ids that were never set count as 0.
     */
    public static int getRedPacketCloseCount(int rewardId) {
        String key = KEY_PREFIX_RED_CLOSE + rewardId;
        if (closeRecord.containsKey(key)) {
            return closeRecord.get(key);
        }
        return 0;
    }

    public static void setRedPacketCloseCount(int rewardId, int count) {
        closeRecord.put(KEY_PREFIX_RED_CLOSE + rewardId, count);
    }

    /**
     * Stores 0 rather than removing the key; getRedPacketCloseCount returns 0 in both cases.
     */
    public static void clearRedPacketCloseCount(int rewardId) {
        closeRecord.put(KEY_PREFIX_RED_CLOSE + rewardId, 0);
    }

    /**
     * Two-digit year, month and day; the formatted string is the day marker compared in
     * getGainRecord.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");

    /**
     * Reads today's record, which is empty after a day change, adds gain to the per-id entry and
     * to the total, and saves the result with today's date. Example: with
     * {"red_bean_record":10,"red_bean_record3":10}, addTodayGain(3,5) makes both 15. Any failure
     * is swallowed and the gain is not recorded.
     */
    public static void addTodayGain(int rewardId, int gain) {
        try {
            JSONObject jsonObject = new JSONObject(getGainRecord());
            jsonObject.put(RED_BEANS_GAIN_RECORD_PREFIX + rewardId, jsonObject.optInt(RED_BEANS_GAIN_RECORD_PREFIX + rewardId, 0) + gain);
            jsonObject.put(RED_BEANS_GAIN_RECORD, jsonObject.optInt(RED_BEANS_GAIN_RECORD, 0) + gain);
            saveGainRecord(jsonObject.toString());
        } catch (Exception e) {

        }
    }

    /**
     * A record that fails to parse yields Integer.MAX_VALUE rather than 0; the same holds for the
     * total below.
     */
    public static int getTodayGain(int rewardId) {
        try {
            JSONObject jsonObject = new JSONObject(getGainRecord());
            return jsonObject.optInt(RED_BEANS_GAIN_RECORD_PREFIX + rewardId, 0);

        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }

    public static int getTodayGain() {
        try {
            JSONObject jsonObject = new JSONObject(getGainRecord());
            return jsonObject.optInt(RED_BEANS_GAIN_RECORD, 0);
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Returns the stored record only when the saved date equals today. Otherwise it deletes the
     * record, stores today's date and returns "{}", so the first read on a new day clears every
     * counter.
     */
    private static String getGainRecord() {
        String todayStr = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        boolean isToday = todayStr.equals(DataCenter.getString(RED_BEANS_GAIN_DATE, null));
        String record = null;
        if (isToday) {
            record = DataCenter.getString(RED_BEANS_GAIN_RECORD, "{}");
        } else {
            DataCenter.remove(RED_BEANS_GAIN_RECORD);
            DataCenter.putString(RED_BEANS_GAIN_DATE, todayStr);
        }
        // Also turns a stored empty string into "{}".
        return TextUtils.isEmpty(record) ? "{}" : record;
    }

    private static void saveGainRecord(String record) {
        // The date is rewritten on every save, so the record always carries the day it was
        // written.
        DataCenter.putString(RED_BEANS_GAIN_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
        DataCenter.putString(RED_BEANS_GAIN_RECORD, record);
    }

    public static int getRandomCount(int scene) {
        // Checking for null first avoids unboxing a missing entry; unknown scenes count as 0.
        if (randomCount.get(scene) == null) {
            return 0;
        }
        return randomCount.get(scene);
    }

    public static void setRandomCount(int scene, int count) {
        randomCount.put(scene, count);
    }

    /**
     * Does nothing for this service.
     */
    @Override
    public void checkConfigUpdate() {

    }

    /**
     * The binding is posted only while nothing is stored under "tfjid". The id is stored only on a
     * successful response, so a failed binding is posted again on the next call. The returned JSON
     * is built whatever the binding outcome, and is "" if building it fails.
     */
    public String bindUserInfo(final String tfjId) {
        try {
            if (TextUtils.isEmpty(DataCenter.getString(TFJID, ""))) {
                Map<String, Object> params = new HashMap<>();
                params.put("deviceId", UnityNative.getTdid());
                params.put("tfjId", tfjId);
                postRequest(Constant.ACTION_BINDUSER, params, new RequestHandler<BaseRespBean>() {
                    @Override
                    public void onPostRequestSuccess(String action, BaseRespBean data, String msg) {
                        DataCenter.putString(TFJID, tfjId);
                    }

                    @Override
                    public void onPostRequestFail(String action, int code, String msg) {

                    }

                    @Override
                    public void onPostRequestServerError(String action, String code, String msg) {

                    }
                });
            }

        } catch (Exception e) {

        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", UnityNative.getUdid());
            jsonObject.put("deviceid", UnityNative.getTdid());
            jsonObject.put("wx_uname", UnityNative.getUserWxName());
            jsonObject.put("wx_uavatar", UnityNative.getUserWxAvatar());
            return jsonObject.toString();
        } catch (Exception e) {

        }

        return "";
    }

    /**
     * Sets fjAmount to amount as an absolute value, not a delta, and records the reward for
     * onRewardVideoOver; nothing is sent to the game here.
     */
    public void onVideoReward(int amount, int reward) {
        updateFjAmount(amount);
        fjReward = reward;
    }

    /**
     * Sends a toast with the reward and, when WithdrawServiceV3 reports a withdraw item, a
     * withdraw_redot event. The pending reward is cleared even if sending fails, so each reward is
     * announced at most once; a zero or negative reward sends nothing.
     */
    public static void onRewardVideoOver() {
        if (fjReward > 0) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msg", "视频观看成功，获得" + fjReward + "福券");
                BridgeHelper.getBridge().XSSdkCallback("toast", jsonObject.toString());
                if (ServiceManager.getService(WithdrawServiceV3.class).hasWithdrawItem()) {
                    BridgeHelper.getBridge().XSSdkCallback("withdraw_redot", "{}");
                }
            } catch (Exception e) {

            }
            fjReward = 0;
        }
    }

    public void updateFjAmount(int amount) {
        config.fjAmount = amount;
        restoreConfig();
    }

    public int getFjAmount() {
        return config.fjAmount;
    }


}
