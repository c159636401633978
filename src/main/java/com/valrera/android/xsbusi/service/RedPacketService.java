/*
 * Hands out red-packet rewards from a server-fetched config. getRedPacketRewardConfig turns a
 * source id into a RedPacketRewardConfig offer, built from the matching RedPacketItem and cached
 * in rewardConfigMap under its configId. Later open, close and claim calls find that offer again
 * by configId. A claim either plays a reward video or pays out directly, sometimes after a
 * full-screen video, then posts the reward to the server and reports the result through the
 * "redpacket_got" bridge callback. rewardDoingSet blocks a second claim of the same configId until
 * that callback or an ad cooldown releases it. Most public methods do nothing until the config
 * data is loaded.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.manager.TrackingIOHelper;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.BridgeHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardConfig;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.RedPacketConfigV2;
import com.valrera.android.xsbusi.module.RedPacketItem;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;
import com.valrera.android.xsbusi.view.RewardPopup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

public class RedPacketService extends BaseService<RedPacketConfigV2> {
    /**
     * Starts true so the config counts as stale until the first successful update; no code here
     * sets it back to true.
     */
    private boolean expired = true;
    /**
     * Live offers keyed by configId. Entries leave on a successful reward and on close (except
     * level and float sources), and float entries also leave in onGameCreate.
     */
    private Map<String, RedPacketRewardConfig> rewardConfigMap = new HashMap<>();
    /**
     * ConfigIds with a claim in flight. Added in getRedPacketReward and removed by
     * sendGetRewardCallback or onAdCD.
     */
    private Set<String> rewardDoingSet = new HashSet<>();
    /**
     * Bound to the main looper so the delayed interstitial runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Wall-clock milliseconds of the last combine reward. It is zero until the first one, so the
     * first call clears the cooldown.
     */
    private long lastRewardTTL = 0;

    @Override
    protected boolean isExpired() {
        return expired;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        this.expired = false;
    }

    /**
     * These overloads default rid and then index to 0.
     */
    private RedPacketRewardConfig getRewardConfig(int sourceId) {
        return getRewardConfig(sourceId, 0);
    }

    private RedPacketRewardConfig getRewardConfig(int sourceId, int rid) {
        return getRewardConfig(sourceId, rid, 0);
    }

    /**
     * Returns null in three cases: the source id has no item, the value is 0, or the type is
     * REWARD_TYPE_NONE. Only a null offer is never cached.
     */
    private RedPacketRewardConfig getRewardConfig(int sourceId, int rid, int index) {
        RedPacketItem item = getRedPacketItemById(sourceId);
        if (item == null) {
            UnityNative.OnEvent("GETREWARD_ERROR_SOURCENOTFOUND:" + sourceId);
            return null;
        }
        RedPacketRewardConfig rewardConfig = new RedPacketRewardConfig();
        rewardConfig.value = getRewardValue(item);
        rewardConfig.type = getRewardType(item);
        // For video types the video payout is value times isdouble; for example, value 50 with
        // isdouble 2 gives 100. For other types videovalue is left unset.
        if ((rewardConfig.type == Constant.REWARD_TYPE_GET_OR_VIDEO || rewardConfig.type == Constant.REWARD_TYPE_VIDEO_ONLY)) {
            rewardConfig.videovalue = rewardConfig.value * item.isdouble;
        }
        rewardConfig.rid = rid;
        rewardConfig.closeable = item.hasClose == Constant.POPUP_CLOSEABLE;
        rewardConfig.sourceId = sourceId;
        rewardConfig.index = index;
        rewardConfig.doublevalue = item.isdouble;
        // A missing value or type makes the offer unusable. A float source is refused without an
        // error event.
        if (rewardConfig.value == 0 || rewardConfig.type == Constant.REWARD_TYPE_NONE) {
            if (rewardConfig.sourceId != Constant.REWARD_ID_FLOAT) {
                UnityNative.OnEvent("GETREWARD_ERROR_VORT:"
                        + rewardConfig.value + ":" + rewardConfig.type);
            }
            return null;
        }
        // Caching by the offer's own configId lets the open, close and claim calls find it later.
        rewardConfigMap.put(rewardConfig.configId, rewardConfig);
        return rewardConfig;
    }

    /**
     * The checks run in a fixed order: the global daily cap, then the per-item daily cap, then the
     * baseBeans range. The global cap applies only when both totalLimit and excess are non-zero.
     * The per-item cap returns excess even when it is 0, which makes getRewardConfig reject the
     * offer.
     */
    private int getRewardValue(RedPacketItem item) {
        if (config.data.totalLimit != 0 && item.excess != 0
                && GameDataService.getTodayGain() >= config.data.totalLimit) {
            return item.excess;
        }
        if (item.redBeanLimit != 0 && GameDataService.getTodayGain(item.id) >= item.redBeanLimit) {
            return item.excess;
        }
        if (!TextUtils.isEmpty(item.baseBeans)) {
            // A single entry such as "15" gives 15. "10,20" gives 10 + nextInt(10), so the result
            // is 10 to 19 with the upper bound excluded. "30,20" gives 30. Any entry beyond the
            // second is ignored.
            String[] split = item.baseBeans.split(",");
            if (split.length == 1) {
                return Utils.getIntValue(split[0]);
            } else if (split.length > 1) {
                int min = Utils.getIntValue(split[0]);
                int max = Utils.getIntValue(split[1]);
                if (min >= max) {
                    return min;
                } else {
                    return min + new Random().nextInt(max - min);
                }
            }
        }
        // An empty baseBeans gives 0, which makes getRewardConfig refuse the offer.
        return 0;

    }

    /**
     * Linear scan that returns the first item with this id, or null. It reads config.data without
     * checking readiness itself.
     */
    public RedPacketItem getRedPacketItemById(int id) {
        for (RedPacketItem item : config.data.baseTvConfig) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Resets per-game state: float offers, in-flight claims and the combine cooldown. Other offers
     * survive.
     */
    public void onGameCreate() {
        Set<String> ids = new HashSet<>();
        // Ids are collected first and removed afterwards, because removing from the map while
        // iterating its entrySet would throw ConcurrentModificationException.
        for (Map.Entry<String, RedPacketRewardConfig> entry : rewardConfigMap.entrySet()) {
            if (entry.getValue().sourceId == Constant.REWARD_ID_FLOAT) {
                ids.add(entry.getKey());
            }
        }
        for (String id : ids) {
            rewardConfigMap.remove(id);
        }
        rewardDoingSet.clear();
        lastRewardTTL = 0L;
    }

    /**
     * Draws a type from item.types through Utils.randomArrayIndex and passes -1 straight through.
     * The float source adds the limits described below.
     */
    private int getRewardType(RedPacketItem item) {
        int type = Utils.randomArrayIndex(item.types);
        if (type == -1) {
            return -1;
        }
        if (item.id == Constant.REWARD_ID_FLOAT) {
            //浮标时，投放红包策略：1、初始化配置-顶部红包-isOpen为true；2、现存的浮标总数<最大数量；3、现存的浮标类型1数量达到上限时，类型1改为类型2
            if (!ServiceManager.getService(InitConfigService.class).isFloatOpen()) {
                return -1;
            }
            int configSize = 0;
            int type1Size = 0;
            // Counts the float offers still cached, in total and those of the video-only type.
            for (Map.Entry<String, RedPacketRewardConfig> entry : rewardConfigMap.entrySet()) {
                if (entry.getValue().sourceId == Constant.REWARD_ID_FLOAT) {
                    if (entry.getValue().type == Constant.REWARD_TYPE_VIDEO_ONLY) {
                        type1Size += 1;
                    }
                    configSize += 1;
                }
            }
            // redPackets must be "max,maxVideoOnly". For example, "3,1" with two floats cached,
            // one of them video-only, turns a drawn video-only type into GET. With three floats
            // cached it returns -1. A missing or malformed value also gives -1.
            if (!TextUtils.isEmpty(item.redPackets)) {
                String[] split = item.redPackets.split(",");
                if (split.length != 2) {
                    return -1;
                }
                int maxSize = Utils.getIntValue(split[0]);
                int maxTypeSize = Utils.getIntValue(split[1]);
                if (configSize >= maxSize) {
                    return -1;
                }
                if (type1Size >= maxTypeSize) {
                    if (type == Constant.REWARD_TYPE_VIDEO_ONLY) {
                        type = Constant.REWARD_TYPE_GET;
                    }
                }
                return type;
            }
            return -1;
        }
        return type;

    }

    public long getFloatCDTime() {
        return getCDRewardCD(Constant.REWARD_ID_FLOAT);
    }

    public long getCDRewardCD() {
        return getCDRewardCD(Constant.REWARD_ID_CD);
    }

    public long getRedCarCD() {
        return getCDRewardCD(Constant.REWARD_ID_CAR);
    }

    /**
     * Gives the item's cd, or Integer.MAX_VALUE when the config is not ready or the item is
     * missing or has cd 0. Only the missing-item and zero-cd cases log an event.
     */
    private long getCDRewardCD(int sourceId) {
        if (!isConfigDataReady()) {
            return Integer.MAX_VALUE;
        }
        RedPacketItem item = getRedPacketItemById(sourceId);
        if (item != null && item.cd != 0) {
            return item.cd;
        }
        UnityNative.OnEvent("GETCD_ERROR_SOURCE:" + sourceId);
        return Integer.MAX_VALUE;
    }

    /**
     * The key event goes out only once the level reaches the configured key level. The level
     * report is posted every time.
     */
    public void reportUserLevel(int level) {
        InitConfigService configService = ServiceManager.getService(InitConfigService.class);
        if (level >= configService.getKeyLevel()) {
            TrackingIOHelper.reportKeyEvent(level);
        }
        reportLevel(level);
    }


    /**
     * Fire-and-forget: every handler is empty, so the result of the request is ignored.
     */
    private void reportLevel(int level) {
        Map<String, Object> params = new HashMap<>();
        params.put("gateNumber", level);
        params.put("starts", 0);
        postRequest(Constant.ACTION_GATENUM, params, new RequestHandler<BaseRespBean>() {
            @Override
            public void onPostRequestFail(String act, int code, String msg) {

            }

            @Override
            public void onPostRequestServerError(String act, String errorCode, String msg) {

            }

            @Override
            public void onPostRequestSuccess(String act, BaseRespBean data, String msg) {

            }
        });
    }

    public RedPacketRewardConfig getRedPacketRewardConfig(int sourceId, int id) {
        if (!isConfigDataReady()) {
            return null;
        }
        RedPacketRewardConfig rewardConfig = null;
        // The random source goes through a gate that may return null. Every other source builds an
        // offer directly.
        if (sourceId != Constant.REWARD_ID_RANDOM) {
            rewardConfig = getRewardConfig(sourceId);
        } else {
            rewardConfig = getRandomRewardConfig(sourceId);
        }
        return rewardConfig;
    }

    private RedPacketRewardConfig getRandomRewardConfig(int sourceId) {
        RedPacketItem item = getRedPacketItemById(sourceId);
        if (item == null) {
            return null;
        }
        // Count mode with sceneParmas 3: the first and second calls store 1 and 2 and return null.
        // The third call resets the counter to 0 and builds an offer.
        if (item.scene == Constant.RANDOM_SCENE_COUNT) {
            int playCount = GameDataService.getRandomCount(sourceId);
            playCount++;
            if (playCount >= item.sceneParmas) {
                GameDataService.setRandomCount(sourceId, 0);
                return getRewardConfig(sourceId);
            } else {
                GameDataService.setRandomCount(sourceId, playCount);
                return null;
            }
        } else if (item.scene == Constant.RANDOM_SCENE_RANDOM) {
            // Random mode treats sceneParmas as a percentage; for example, 30 gives an offer when
            // nextInt(100) is below 30, about 30% of calls. Any other scene returns null.
            if (new Random().nextInt(100) < item.sceneParmas) {
                return getRewardConfig(sourceId);
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Claims a cached offer, with a reward video when playvideo is true and directly otherwise.
     */
    public void getRedPacketReward(String configId, boolean playvideo) {
        if (!isConfigDataReady()) {
            return;
        }
        RedPacketRewardConfig rewardConfig = rewardConfigMap.get(configId);
        if (rewardConfig == null) {
            // An unknown configId is answered at once with code -1.
            sendGetRewardCallback(-1, "未找到对应的红包配置", configId);
            return;
        }
        // REWARD_START is logged before the duplicate check, so repeated taps still produce
        // events.
        onRewardEvent(rewardConfig, "REWARD_START", playvideo);
        // A claim already in flight returns without any callback; the first claim's callback
        // answers.
        if (rewardDoingSet.contains(configId)) {
            return;
        }
        rewardDoingSet.add(configId);
        if (playvideo) {
            AdData data = new AdData();
            data.setId(rewardConfig.sourceId+"");
            data.setSource(rewardConfig.sourceId+"");
            data.setType("reward_video");
            XSAdSdk.showAd(data, new XSAdSdk.VideoRewardCallback() {
                @Override
                public void onAdPlay() {
                }

                @Override
                public void onAdOver() {
                    // Video types pay videovalue after the ad. Other types still pay the base
                    // value, but the request is marked as doubled.
                    int reward = rewardConfig.value;
                    if ((rewardConfig.type == Constant.REWARD_TYPE_GET_OR_VIDEO
                            || rewardConfig.type == Constant.REWARD_TYPE_VIDEO_ONLY)
                            && playvideo) {
                        reward = rewardConfig.videovalue;
                    }
                    reward(rewardConfig, true, reward);
                }

                @Override
                public void onAdOver(String event) {

                }

                @Override
                public void onAdError() {
                    // The error callback releases the in-flight lock and keeps the offer cached,
                    // so the claim can be retried.
                    sendGetRewardCallback(-2, "视频播放失败，请重试领取", configId);
                }

                @Override
                public void onAdCD() {
                    // A cooldown only releases the lock and sends no callback.
                    rewardDoingSet.remove(configId);
                }
            });

        } else {
            // On the no-video path, a full-screen ad may run first. Either the ad finishing or
            // failing pays the base value, and hasReward keeps the payout to one even if both
            // fire.
            if (isRedPackClosePlayFullVideo(rewardConfig.sourceId)) {
                playCloseFullVideo(rewardConfig.sourceId, new RewardFullVideoCallback() {
                    @Override
                    public void onAdOver() {
                        if (!hasReward) {
                            reward(rewardConfig, false, rewardConfig.value);
                            hasReward = true;
                        }
                    }

                    @Override
                    public void onAdError() {
                        if (!hasReward) {
                            reward(rewardConfig, false, rewardConfig.value);
                            hasReward = true;
                        }
                    }
                });
            } else {
                // Without a full-screen ad the base value is paid at once.
                reward(rewardConfig, false, rewardConfig.value);
            }
            // PopFree is logged right away, without waiting for the reward request.
            onRedPacketEvent("PopFree", rewardConfig.sourceId);
        }
    }

    /**
     * Pays the combine reward at most once per item.cd seconds and returns 0 otherwise; for
     * example, cd 30 requires 30000 ms between payouts. It is credited locally without a server
     * request, and the amount can itself be 0.
     */
    public int getCombineReward() {
        if (!isConfigDataReady()) {
            return 0;
        }
        RedPacketItem item = getRedPacketItemById(Constant.REWARD_ID_COMBINE);
        if (item == null) {
            return 0;
        }

        if (System.currentTimeMillis() - lastRewardTTL < item.cd * 1000) {
            return 0;
        }
        // The timestamp is set before the value is computed, so a zero payout still starts the
        // cooldown.
        lastRewardTTL = System.currentTimeMillis();
        int reward = getRewardValue(item);
        ServiceManager.getService(GameDataService.class).onReward(Constant.REWARD_ID_COMBINE, reward);
        return reward;
    }


    /**
     * Every call moves the persisted close counter forward, so calling it is itself a step. It
     * returns true when a full-screen ad should play.
     */
    private boolean isRedPackClosePlayFullVideo(int sourceId) {
        RedPacketItem item = getRedPacketItemById(sourceId);
        if (item != null) {
            // Count mode with fullScreenparams 4 returns true on every fourth call and then clears
            // the counter.
            if (item.fullScreen == Constant.CLOSE_FULLSCREEN_COUNT) {
                int count = GameDataService.getRedPacketCloseCount(item.id);
                count++;
                if (count >= item.fullScreenparams) {
                    GameDataService.clearRedPacketCloseCount(item.id);
                    return true;
                } else {
                    GameDataService.setRedPacketCloseCount(item.id, count);
                }
            } else if (item.fullScreen == Constant.CLOSE_FULLSCREEN_RANDOM) {
                // Random mode with fullScreenparams 25 returns true when nextInt(100) is below 25.
                int sum = new Random().nextInt(100);
                if (item.fullScreenparams > sum) {
                    return true;
                }
            }
        }
        return false;
    }

    public void onRedPacketClosed(String configId) {
        if (!isConfigDataReady()) {
            return;
        }
        RedPacketRewardConfig rewardConfig = rewardConfigMap.get(configId);
        if (rewardConfig == null) {
            return;
        }
        // Level and float offers stay cached after a close, so they can still be claimed; other
        // sources are dropped.
        if (rewardConfig.sourceId != Constant.REWARD_ID_LEVEL && rewardConfig.sourceId != Constant.REWARD_ID_FLOAT) {
            rewardConfigMap.remove(configId);
        }
        if (isRedPackClosePlayFullVideo(rewardConfig.sourceId)) {
            // No callback is passed, so the full-screen ad here carries no reward.
            playCloseFullVideo(rewardConfig.sourceId, null);
        }

        onRedPacketEvent("PopClose", rewardConfig.sourceId);
    }

    public void onRedPacketOpen(String configId) {
        if (!isConfigDataReady()) {
            return;
        }
        RedPacketRewardConfig rewardConfig = rewardConfigMap.get(configId);
        if (rewardConfig == null) {
            return;
        }

        // Only GET-type offers may trigger an interstitial, with a percentage chance taken from
        // getRandomBefore.
        if (rewardConfig.type == Constant.REWARD_TYPE_GET) {
            if (new Random().nextInt(100) < ServiceManager.getService(InitConfigService.class).getRandomBefore()) {
                showIntersitialDelay(rewardConfig.sourceId);
            }
        }
        onRedPacketEvent("PopOpen", rewardConfig.sourceId);
    }

    /**
     * Shows an interstitial 500 ms later on the main thread and ignores every ad callback.
     */
    public void showIntersitialDelay(final int sourceId) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdData data = new AdData();
                data.setId(sourceId+"");
                data.setSource(sourceId+"");
                data.setType("interstitial");
                XSAdSdk.showAd(data, new XSAdSdk.VideoRewardCallback() {
                    @Override
                    public void onAdPlay() {

                    }

                    @Override
                    public void onAdOver() {

                    }

                    @Override
                    public void onAdOver(String event) {

                    }

                    @Override
                    public void onAdError() {

                    }

                    @Override
                    public void onAdCD() {

                    }
                });
            }
        }, 500);
    }

    /**
     * Forwards onAdPlay, onAdOver and onAdError to the caller's callback, which may be null.
     * onAdPlay also reports a FullAD event.
     */
    private void playCloseFullVideo(int sourceId, final XSAdSdk.VideoRewardCallback callback) {
        AdData data = new AdData();
        data.setId(sourceId+"");
        data.setSource(sourceId+"");
        data.setType("full_video");
        XSAdSdk.showAd(data, new XSAdSdk.VideoRewardCallback() {
            @Override
            public void onAdPlay() {
                if (callback != null) {
                    callback.onAdPlay();
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("source", sourceId+"");
                    UnityNative.OnEventString("FullAD", jsonObject.toString());
                } catch (Exception e) {

                }
            }

            @Override
            public void onAdOver() {
                if (callback != null) {
                    callback.onAdOver();
                }
            }

            @Override
            public void onAdOver(String event) {

            }

            @Override
            public void onAdError() {
                if (callback != null) {
                    callback.onAdError();
                }
            }

            @Override
            public void onAdCD() {

            }
        });
    }

    /**
     * Posts the reward to the server and, on success, credits it locally.
     */
    private void reward(final RedPacketRewardConfig rewardConfig, final boolean isDouble, final int amount) {
        try {
            int type = Constant.getServerTaskId(rewardConfig.sourceId, isDouble);
            Map<String, Object> params = new HashMap<>();
            // The amount sent is the new total, not the increment; for example, a current amount
            // of 1200 plus a reward of 50 sends "1250".
            params.put("amount", "" + (ServiceManager.getService(GameDataService.class).getAmount() + amount));
            params.put("type", type);
            // The double flag is sent only for the two video types, the same ones that get a
            // videovalue.
            if ((rewardConfig.type == Constant.REWARD_TYPE_GET_OR_VIDEO || rewardConfig.type == Constant.REWARD_TYPE_VIDEO_ONLY)) {
                params.put("double", isDouble);
            }
            postRequest(Constant.ACTION_REWARD, params, new RequestHandler<BaseRespBean>() {
                @Override
                public void onPostRequestFail(String act, int code, String msg) {
                    // On failure the offer stays cached and only the lock is released, so the user
                    // can claim again.
                    sendGetRewardCallback(code, msg, rewardConfig.configId);
                }

                @Override
                public void onPostRequestServerError(String act, String errorCode, String msg) {
                    sendGetRewardCallback(-1, msg, rewardConfig.configId);
                }

                @Override
                public void onPostRequestSuccess(String act, BaseRespBean data, String msg) {
                    // Removing the offer first keeps a later callback from paying it a second
                    // time.
                    rewardConfigMap.remove(rewardConfig.configId);
                    // The chance of showing the reward popup is drawn here; the popup appears only
                    // for doubled claims, when the draw is below getRandomRewardPage.
                    int random = new Random().nextInt(100);
                    ServiceManager.getService(GameDataService.class)
                            .onReward(rewardConfig.sourceId, amount);
                    sendGetRewardCallback(0, "领取成功", rewardConfig.configId);
                    onRewardEvent(rewardConfig, "REWARD_OVER", isDouble);
                    if (isDouble && random < ServiceManager
                            .getService(InitConfigService.class).getRandomRewardPage()) {
                        RewardPopup.showRewardPopup(rewardConfig, amount);
                    }
                }
            });
        } catch (Exception e) {
            XSSDKDebug.onError("ERROR_RedPacketService_reward", e);
        }

    }


    /**
     * Reports a claim result to the game.
     */
    private void sendGetRewardCallback(int code, String msg, String configId) {
        try {
            // The lock is released before any JSON work, so it is freed even if building or
            // sending the message throws.
            rewardDoingSet.remove(configId);
            JSONObject object = new JSONObject();
            object.put("code", code);
            object.put("msg", msg);
            object.put("configId", configId);
            BridgeHelper.getBridge().XSSdkCallback("redpacket_got", object.toString());
            // Non-zero codes are also logged as a REWARD_ERROR event.
            if (code != 0) {
                UnityNative.OnEvent("REWARD_ERROR:" + configId + ":" + msg);
            }
        } catch (Exception e) {

        }
    }

    /**
     * A false result also calls reportConfigError, once per failed check.
     */
    private boolean isConfigDataReady() {
        if (config == null || config.data == null || config.data.baseTvConfig == null) {
            reportConfigError();
            return false;
        }
        return  true;
    }

    private void onRewardEvent(RedPacketRewardConfig config, String event, boolean video) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cfgId", config.configId + "");
            jsonObject.put("source", config.sourceId + "");
            // The video flag is sent as the string "1" or "0".
            jsonObject.put("video", video?1+"":0+"");
            UnityNative.OnEventString(event, jsonObject.toString());
        } catch (Exception e) {

        }

    }

    private void onRedPacketEvent(String event, int sourceId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("source", sourceId + "");
            UnityNative.OnEventString(event, jsonObject.toString());
        } catch (Exception e) {

        }

    }

    /**
     * Base callback with empty methods. hasReward is a public field that the anonymous subclass in
     * getRedPacketReward shares between its onAdOver and onAdError overrides.
     */
    private class RewardFullVideoCallback implements XSAdSdk.VideoRewardCallback {
        public boolean hasReward;

        @Override
        public void onAdPlay() {

        }

        @Override
        public void onAdOver() {

        }

        @Override
        public void onAdOver(String event) {

        }

        @Override
        public void onAdError() {

        }

        @Override
        public void onAdCD() {

        }
    }

    @Override
    protected String getRequestAction() {
        return Constant.ACTION_REDPACKET_V4_CONFIG;
    }

    @Override
    protected boolean isUpdateBlocked() {
        // Always returns true for this service.
        return true;
    }
}
