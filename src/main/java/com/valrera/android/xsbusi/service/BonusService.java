/*
 * Daily-bonus service built on BaseService. The cached config counts as expired when it is absent
 * or when isToday rejects its timeStamp. It is fetched with ACTION_DAILYBONUS, and getBonusValue
 * reads its dividend.
 */
package com.valrera.android.xsbusi.service;

import android.text.TextUtils;

import com.valrera.android.xsbusi.module.BaseRespBean;

public class BonusService extends BaseService<BonusService.DailyBonus> {

    public static class DailyBonus extends BaseRespBean {
        public String dividend;
        public long timeStamp;
    }

    @Override
    protected boolean isExpired() {
        return config == null || !isToday(config.timeStamp);
    }

    @Override
    protected String getRequestAction() {
        return Constant.ACTION_DAILYBONUS;
    }

    public String getBonusValue() {
        // A missing config or an empty dividend reads as "0".
        if (config == null || TextUtils.isEmpty(config.dividend)) {
            return "0";
        }
        return config.dividend;
    }
}
