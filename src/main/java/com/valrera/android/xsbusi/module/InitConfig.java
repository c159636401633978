/*
 * Server-provided ad and feature settings read by InitConfigService, which returns its own
 * defaults for every field while no config is loaded.
 */
package com.valrera.android.xsbusi.module;

public class InitConfig extends BaseRespBean {
    public int beforead;
    public int afterad;
    public int rewardpage;
    public int adInterval;
    public int interInterval;
    public boolean bannerOpen;
    public boolean floatOpen;
    public int fullInterval;
    public int fakeFullInterval;
    public boolean splashOpen;
    public boolean bonusOpen;
    public int hecpm;
    public int hecpm_fi;
    public int hecmp_fakefi;
    public int keyLevel;
    public boolean biddingOpen;
}
