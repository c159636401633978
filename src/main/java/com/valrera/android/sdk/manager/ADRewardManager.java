/*
 * Reward-video variant of ADRewardManager2, kept as a lazily created singleton whose overrides
 * supply the reward ad type from AdID and the label "Reward1".
 */
package com.valrera.android.sdk.manager;

public class ADRewardManager extends ADRewardManager2 {

    private static ADRewardManager adManager;

    public static ADRewardManager getInstance() {
        if (adManager == null) {
            adManager = new ADRewardManager();
        }
        return adManager;
    }

    @Override
    protected String getAdType() {
        return AdID.REWARD_VIDEO;
    }

    @Override
    public String getVideoType() {
        return "Reward1";
    }
}
