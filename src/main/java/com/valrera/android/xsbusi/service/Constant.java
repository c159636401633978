/*
 * Shared constants: the server base URL and the action paths appended to it, a request header
 * value, a storage key, and integer codes for popups, reward types and reward sources.
 * getServerTaskId maps a local reward id to the task id the server expects.
 */
package com.valrera.android.xsbusi.service;

public class Constant {
    /**
     * The system property is read once when the class loads, so later setProperty calls do not
     * change the URL.
     */
    public static final String BASE_URL = System.getProperty("xs.base.url", "https://api.gamesvc.example/xs/");
    public static final String REQUEST_HEADER_FLAG = "yxj2048";
    /**
     * 检查配置
     */
    public static final String ACTION_CHECKCONFIG = "check/conf";

    /**
     * 用户账户
     */
    public static final String ACTION_REWARD = "red/beans";

    /**
     * 绑定用户
     */
    public static final String ACTION_BINDUSER = "tfj/user";
    /**
     * 红包引擎初始化
     */
    public static final String ACTION_REDPACKET_V2_CONFIG = "base/tv/config/v2";
    public static final String ACTION_REDPACKET_V3_CONFIG = "base/tv/config/v3";
    public static final String ACTION_REDPACKET_V4_CONFIG = "base/tv/config/v4";
    /**
     * 日常弹窗
     */
    public static final String DAILY_WATCHTV = "daily/watch";
    public static final String ACTION_GATENUM = "gate/num";
    public static final String ACTION_BONUSUSER_LIST = "vx/dividend";
    public static final String ACTION_DAILYBONUS = "daily/dividend";

    public static final String COMMON_SHARE = "XBUSI_SHARE_DATA";

    /**
     * Popup and fullscreen-close codes: each group is compared by value, and codes repeat across
     * groups.
     */
    public static final int POPUP_CLOSEABLE = 1;
    public static final int POPUP_NOT_CLOSEABLE = 2;
    public static final int RANDOM_SCENE_COUNT = 1;
    public static final int RANDOM_SCENE_RANDOM = 2;
    public static final int CLOSE_FULLSCREEN_NO = 0;
    public static final int CLOSE_FULLSCREEN_COUNT = 1;
    public static final int CLOSE_FULLSCREEN_RANDOM = 2;

    /**
     * Reward type codes are not ordered by meaning; -1 is the only negative one.
     */
    public static final int REWARD_TYPE_GET = 2;
    public static final int REWARD_TYPE_VIDEO_ONLY = 1;
    public static final int REWARD_TYPE_NOPOP = 0;
    public static final int REWARD_TYPE_GET_OR_VIDEO = 3;
    public static final int REWARD_TYPE_NONE = -1;

    /**
     * Local reward source ids accepted by getServerTaskId.
     */
    public static final int REWARD_ID_FLOAT = 1;
    public static final int REWARD_ID_COMBINE = 2;
    public static final int REWARD_ID_LEVEL = 3;
    public static final int REWARD_ID_RANDOM = 4;
    public static final int REWARD_ID_CAR = 5;
    public static final int REWARD_ID_CD = 6;

    public static final String AD_ID = "ad_id";
    public static final String AD_TYPE = "ad_type";
    public static final String AD_SOURCE = "ad_source";

    /**
     * 提现历史
     */
    public static final String ACTION_WITHDRAW_RECORD = "withdraw/list";
    public static final String ACTION_WITHDRAW_CONFIG = "withdraw/config/v2";
    public static final String ACTION_WITHDRAW_CONFIG_V3 = "withdraw/config/v3";
    public static final String ACTION_WITHDRAW = "withdraw";
    public static final String ACTION_WITHDRAW_BACK = "withdraw/back";
    public static final String ACTION_WITHDRAW_BACK_CLEAN = "withdraw/back/clean";

    /**
     * Floating rewards map to 4 for a daily task and 5 otherwise; car and cd both map to 16,
     * random to 15 and level to 14. Combine and unknown ids give -1, and isDailyTask matters only
     * for floating rewards. Example: getServerTaskId(REWARD_ID_CD, true) returns 16.
     */
    public static int getServerTaskId(int rewardId, boolean isDailyTask) {
        if (rewardId == REWARD_ID_FLOAT) {
            return isDailyTask ?  4 : 5;
        } else if (rewardId == REWARD_ID_CAR || rewardId == REWARD_ID_CD) {
            return 16;
        }
        else if (rewardId == REWARD_ID_RANDOM) {
            return 15;
        } else if (rewardId == REWARD_ID_LEVEL) {
            return  14;
        }
        return -1;
    }
}
