/*
 * Exposes the check/conf settings, returning fixed fallbacks while config is null. The expired
 * flag starts true, is reported through the isExpired override, and turns false after a successful
 * update. getFullInterval and getFakeFullInterval switch to their high-eCPM fields whenever
 * AdVideoHelper reports that state.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.xsbusi.module.InitConfig;

public class InitConfigService extends BaseService<InitConfig> {
    /**
     * Never set back to true in this class, so after one successful update this instance stays
     * non-expired.
     */
    private boolean expired = true;

    @Override
    protected boolean isExpired() {
        return expired;
    }

    @Override
    protected String getRequestAction() {
        return Constant.ACTION_CHECKCONFIG;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        expired = false;
    }

    /**
     * Without config, the three random getters return 100 and the two ad interval getters return
     * 0.
     */
    public int getRandomBefore() {
        return  config != null ? config.beforead : 100;
    }

    public int getRandomAfter() {
        return  config != null ? config.afterad : 100;
    }

    public int getRandomRewardPage() {
        return  config != null ? config.rewardpage : 100;
    }

    public int getRewardAdInterval() {
        return  config != null ? config.adInterval : 0;
    }

    public int getInterAdInterval() {
        return  config != null ? config.interInterval : 0;
    }

    /**
     * In the high-eCPM state this returns hecmp_fakefi, or 86400 without config, ignoring
     * fakeFullInterval; otherwise it returns fakeFullInterval, or 15.
     */
    public int getFakeFullInterval() {
        if (AdVideoHelper.getInstance().isHAVGEcpm()) return getHecpmFakeFI();
        return  config != null ? config.fakeFullInterval : 15;
    }

    /**
     * Without config, the feature flags report open (true).
     */
    public boolean isBannerOpen() {
        return config != null ? config.bannerOpen : true;
    }

    public boolean isFloatOpen() {
        return config != null ? config.floatOpen : true;
    }

    public boolean isBiddingOpen() {
        return config != null ? config.biddingOpen : true;
    }

    /**
     * Same switch as above: hecpm_fi, or 86400, in the high-eCPM state; otherwise fullInterval, or
     * 40.
     */
    public int getFullInterval() {
        if (AdVideoHelper.getInstance().isHAVGEcpm()) return getHecpmFI();
        return  config != null ? config.fullInterval : 40;
    }

    public boolean isSplashOpen() {
        return config != null ? config.splashOpen : true;
    }

    public boolean isBonusOpen() {
        return config != null ? config.bonusOpen : true;
    }

    public int getHecpm() {
        return  config != null ? config.hecpm : 150;
    }

    public int getHecpmFI() {
        return  config != null ? config.hecpm_fi : 86400;
    }

    public int getHecpmFakeFI() {
        return  config != null ? config.hecmp_fakefi : 86400;
    }

    public int getKeyLevel() {
        return  config != null ? config.keyLevel : 3;
    }
}
