/*
 * Loads and plays full-screen video ads through the mediation SDK behind IAdVideoService.
 * `loadRewardAd` starts a load only when no loaded ad is waiting and no load has begun within
 * `AD_LOAD_TIME`. It keeps the caller's listener and AdData as the pending request, and when
 * `waitForPlay` is set, the cache callback plays the video as soon as it arrives. `showFullVideo`
 * plays a ready ad, or else starts a load or waits for the current one, reporting `ERROR_LOADING`
 * in the waiting case. Each show triggers a preload, closed ads are destroyed, and ads that fail
 * to load are destroyed after a later load succeeds.
 */
package com.valrera.android.sdk.manager;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.GDTExtraOption;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAd;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdListener;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdLoadCallback;
import com.bytedance.msdk.base.TTBaseAd;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ADFullManager implements IAdVideoService {

    /**
     * Lazily created without synchronization.
     */
    private static ADFullManager adManager;
    /**
     * Raised when an AdLoadListener is constructed and lowered by each load callback; reported by
     * `checkAdStatus`.
     */
    private boolean loading;

    /**
     * Start of the pending load in milliseconds; 0 means none, so the window check below passes at
     * once.
     */
    private volatile long loadStart = 0l;
    /**
     * These three fields form the pending play request and are replaced together by
     * `updateListener`.
     */
    private volatile boolean waitForPlay = false;
    private AdData adData;
    private XSAdSdk.OnAdShowListner listener;
    /**
     * Ads that are loading or loaded and not yet shown, in load order.
     */
    private List<TTFullVideoAd> mFullVideoAds = new ArrayList<>();
    private List<TTFullVideoAd> mFailedAds = new ArrayList<>();


    public static ADFullManager getInstance() {
        if (adManager == null) {
            adManager = new ADFullManager();
        }
        return adManager;
    }

    public void loadRewardAd(AdData adData, XSAdSdk.OnAdShowListner listner, boolean waitForPlay) {
        // With a ready ad already queued, the call returns without touching the pending request.
        if (getReadyReward() != null){
            return;
        }
        // A second call while a load started less than `AD_LOAD_TIME` ago is skipped; the fail and
        // cache callbacks reset `loadStart` to 0 to reopen the window.
        if(System.currentTimeMillis() - loadStart > XSAdSdk.AD_LOAD_TIME) {
            TTFullVideoAd ad = new TTFullVideoAd(AdVideoHelper.mainActivity.get(), AdID.getAdID(getAdType()));
            ad.loadFullAd(getAdSlot() ,new AdLoadListener(ad));
            onAdLoadStart();
            mFullVideoAds.add(ad);
            updateListener(waitForPlay, listner, adData);
        }
    }

    protected String getAdType() {
        return AdID.FULL_VIDEO;
    }

    private TTFullVideoAd getReadyReward() {
        for (TTFullVideoAd ad : mFullVideoAds) {
            if (ad.isReady()){
                return ad;
            }
        }
        return null;
    }

    /**
     * 统计广告开始加载时间
     */
    private synchronized void onAdLoadStart() {
        // Only the first start is kept, so the timing event measures from the earliest pending
        // load.
        if (loadStart == 0) {
            loadStart = System.currentTimeMillis();
        }
    }

    // 通过反射读取SDK内部的广告列表，取第一个广告的cpm
    private double checkECPM(TTFullVideoAd ad){
        // Returns the first listed ad's cpm divided by 100 (a cpm of 250 gives 2.5), or 0 on an
        // empty list or any reflection failure.
        try {
            Method method = Class.forName("a.a.a.c.g.d").getDeclaredMethod("z");
            method.setAccessible(true);
            Field field = TTFullVideoAd.class.getDeclaredField("a");
            field.setAccessible(true);

            List<TTBaseAd> ttBaseAdList = (List<TTBaseAd>) (method.invoke(field.get(ad)));
            if (ttBaseAdList != null && !ttBaseAdList.isEmpty()) {
                for (TTBaseAd ttBaseAd : ttBaseAdList) {
                    return ttBaseAd.getCpm() / 100.0;
                }
            }
        } catch (Exception e){

        }
        return 0;
    }

    private class AdLoadListener implements TTFullVideoAdLoadCallback {

        private TTFullVideoAd rewardAd;

        public AdLoadListener(TTFullVideoAd rewardAd) {
            this.rewardAd = rewardAd;
            // Set here because the listener is built just before `loadFullAd` is called.
            loading = true;
        }

        @Override
        public void onFullVideoLoadFail(AdError adError) {
            loading = false;
            // Resetting the start time lets the next `loadRewardAd` begin immediately.
            loadStart = 0l;
            if (listener != null) {
                // The pending caller gets the SDK error code; the failed ad stays queued until a
                // later success destroys it.
                listener.error(adError.code, adData);
            }
            mFailedAds.add(rewardAd);
        }

        @Override
        public void onFullVideoAdLoad() {
            loading = false;
            mFailedAds.remove(rewardAd);
            clearFailedAd();
        }

        @Override
        public void onFullVideoCached() {
            loading = false;
            // Plays for a pending request; the elapsed load time is read for the event before
            // `loadStart` is reset.
            if (waitForPlay) {
                showFullVideo(adData, listener);
            }
            UnityNative.OnEvent("ADLOAD_FULL_TIME:" + AdID.getAdID(getAdType()) + ":" + (System.currentTimeMillis() - loadStart));
            loadStart = 0;
        }
    }

    private void cleanRewardAd(TTFullVideoAd rewardAd){
        // Dequeued and destroyed together, so a destroyed ad is never returned by
        // `getReadyReward`.
        mFullVideoAds.remove(rewardAd);
        rewardAd.destroy();
    }

    private void clearFailedAd() {
        try {
            for (TTFullVideoAd ad : mFailedAds) {
                cleanRewardAd(ad);
            }
            mFailedAds.clear();
        }catch (Exception e){

        }
    }

    private AdSlot getAdSlot() {
        return new AdSlot.Builder()
                .setAdStyleType(1)
                .setUserID(UnityNative.getPhoneID())
                .setOrientation(1)
                .setTTVideoOption(getTTVideoOption())
                .build();
    }

    private TTVideoOption getTTVideoOption() {
        // Video audio is left unmuted, both for the mediation option and for its extra option.
        GDTExtraOption gdtOption = new GDTExtraOption.Builder()
                .setGDTAutoPlayMuted(false)
                .build();
        return new TTVideoOption.Builder()
                .setMuted(false)
                .setGDTExtraOption(gdtOption)
                .build();
    }

    public void showFullVideo(AdData adData, XSAdSdk.OnAdShowListner listner) {
        TTFullVideoAd rewardAd = getReadyReward();
        if (rewardAd != null) {
            // Clears the pending request so a later cache callback won't play again, and dequeues
            // the ad before showing so it can't be picked twice.
            updateListener(false, null, null);
            mFullVideoAds.remove(rewardAd);
            // Shown on the UI thread of the activity held by AdVideoHelper.
            AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                rewardAd.showFullAd(AdVideoHelper.mainActivity.get(), new AdPlayListener(adData, listner, rewardAd));
                }
            });
        } else {
            // Without a recent load, a new one starts with `waitForPlay` true and plays on cache.
            // Otherwise the caller gets `ERROR_LOADING` at once yet is kept as pending, so it may
            // receive that error and later a play.
            if((System.currentTimeMillis() - loadStart) > XSAdSdk.AD_LOAD_TIME){
                loadRewardAd(adData, listner, true);
            }else {
                listner.error(XSAdSdk.ERROR_LOADING, adData);
                updateListener(true, listner, adData);
            }
        }
    }

    private class AdPlayListener implements TTFullVideoAdListener{

        private AdData adData;
        private XSAdSdk.OnAdShowListner listner;
        private TTFullVideoAd rewardAd;

        public AdPlayListener(AdData adData, XSAdSdk.OnAdShowListner listener, TTFullVideoAd rewardAd){
            this.adData = adData;
            this.listner = listener;
            this.rewardAd = rewardAd;
        }

        @Override
        public void onFullVideoAdShow() {
            if (listner != null) {
                // Records the network ad id on the AdData before the start and show callbacks.
                adData.setAdSourceId(""+rewardAd.getAdNetworkRitId());
                listner.startPlay(adData);
                listner.adShow(adData);
            }
            // 预加载
            loadRewardAd(null, null, false);
        }

        @Override
        public void onFullVideoAdClick() {

        }

        @Override
        public void onFullVideoAdClosed() {
            if(listner != null){
                // Every close is reported as rewarded, whether or not the video finished.
                listner.reward(true, adData);
            }
            cleanRewardAd(rewardAd);
        }

        @Override
        public void onVideoComplete() {

        }

        @Override
        public void onVideoError() {
            if(listner != null){
                listner.error(-1, adData);
            }
        }

        @Override
        public void onSkippedVideo() {

        }
    }

    /**
     * Overwrites any earlier pending request; passing nulls cancels playback on cache but not the
     * load itself.
     */
    public void updateListener(boolean waitForPlay, XSAdSdk.OnAdShowListner listener, AdData adData) {
        this.waitForPlay = waitForPlay;
        this.listener = listener;
        this.adData = adData;
    }

    @Override
    public void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner) {
        showFullVideo(adData, listner);
    }

    @Override
    public ATAdStatusInfo checkAdStatus() {
        TTFullVideoAd readyReward = getReadyReward();
        double ecpm = 0;
        boolean hasAd = false;
        if (readyReward != null){
            hasAd = true;
            ecpm = checkECPM(readyReward);
        }
        return new ATAdStatusInfo(hasAd, loading, ecpm);
    }

    @Override
    public void clearPlay() {
        updateListener(false, null, null);
    }

    @Override
    public void preLoad() {
        // Clears the pending request first, so the preloaded ad is queued and not played.
        clearPlay();
        loadRewardAd(null, null, false);
    }

    @Override
    public String getVideoType() {
        return "Full1";
    }
}
