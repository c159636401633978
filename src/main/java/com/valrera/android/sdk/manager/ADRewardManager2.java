/*
 * Keeps a pool of rewarded-video ads for one placement and plays them on request, as one of the
 * IAdVideoService choices that AdVideoHelper ranks by eCPM. loadRewardAd starts a load only when
 * no pooled ad is ready and no load began within XSAdSdk.AD_LOAD_TIME. AdLoadListener then tracks
 * the loading state, purges failed ads and, if a show was asked for during the load, plays the ad
 * once it is cached. showRewardedVideo takes a ready ad out of the pool and shows it on the UI
 * thread, and its AdPlayListener starts the next preload as soon as the ad appears. The fields
 * waitForPlay, listener and adData hold the single pending play request that updateListener sets
 * and clears.
 */
package com.valrera.android.sdk.manager;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.reward.TTRewardAd;
import com.bytedance.msdk.api.reward.TTRewardedAdListener;
import com.bytedance.msdk.api.reward.TTRewardedAdLoadCallback;
import com.bytedance.msdk.base.TTBaseAd;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ADRewardManager2 implements IAdVideoService{

    private static ADRewardManager2 adManager;

    /**
     * Time the current load started, or 0 when idle; a value of 0 makes now minus loadStart huge,
     * so it always passes the AD_LOAD_TIME check.
     */
    private volatile long loadStart = 0;
    /**
     * True from AdLoadListener construction until the load fails, loads or caches; checkAdStatus
     * reports it so AdVideoHelper does not preload over a running load.
     */
    private boolean loading;

    //加载完成后是否立即播放
    private volatile boolean waitForPlay= false;
    private XSAdSdk.OnAdShowListner listener;
    private AdData adData;

    /**
     * Ads requested and not yet shown; an ad leaves this list when it is shown, or when its load
     * failed and a later load succeeds.
     */
    private List<TTRewardAd> mRewardVideoAds = new ArrayList<>();
    /**
     * Ads whose load failed, kept until the next successful load destroys them.
     */
    private List<TTRewardAd> mFailedAds = new ArrayList<>();
    public static ADRewardManager2 getInstance() {
        if (adManager == null) {
            adManager = new ADRewardManager2();
        }
        return adManager;
    }

    public void loadRewardAd(final AdData _adData, XSAdSdk.OnAdShowListner _listner,boolean isWaitForPlay) {

        // With a ready ad already pooled, nothing is loaded.
        if (getReadyReward() != null){
            return;
        }

        // The load is also skipped while one started less than AD_LOAD_TIME ago; in both skip
        // cases the listener and play flag passed in are not stored.
        if (System.currentTimeMillis() - loadStart > XSAdSdk.AD_LOAD_TIME) {

            // Needs AdVideoHelper.mainActivity set by onGameStart; each attempt creates a fresh ad
            // object for the placement that getAdType names.
            TTRewardAd rewardAd = new TTRewardAd(AdVideoHelper.mainActivity.get(), AdID.getAdID(getAdType()));
            rewardAd.loadRewardAd(getAdSlot(),new AdLoadListener(rewardAd));

            onAdLoadStart();
            mRewardVideoAds.add(rewardAd);

            updateListener(isWaitForPlay, _listner, _adData);
        }
    }

    protected String getAdType() {
        return AdID.REWARD2_VIDEO;
    }

    private TTRewardAd getReadyReward(){
        for (TTRewardAd rewardAd:mRewardVideoAds){
            if (rewardAd.isReady()){
                return rewardAd;
            }
        }
        return null;
    }

    /**
     * Only the first start in a load window sets the timestamp, so the logged load time counts
     * from the earliest start until loadStart is reset to 0.
     */
    private synchronized void onAdLoadStart(){
        if (loadStart == 0){
            loadStart = System.currentTimeMillis();
        }
    }

    private AdSlot getAdSlot(){
       return new AdSlot.Builder().setUserID(UnityNative.getPhoneID())
                .setOrientation(1)
                .setTTVideoOption(new TTVideoOption.Builder().setMuted(false).build())
                .build();
    }

    private class AdLoadListener implements TTRewardedAdLoadCallback{

        private TTRewardAd rewardAd;
        public AdLoadListener(TTRewardAd rewardAd){
            this.rewardAd = rewardAd;
            loading = true;
        }

        @Override
        public void onRewardVideoLoadFail(AdError adError) {
            // Resetting loadStart to 0 lets a retry start at once instead of waiting out
            // AD_LOAD_TIME.
            loading = false;
            loadStart =0;
            if (listener != null) {
                listener.error(adError.code, adData);
            }
            mFailedAds.add(rewardAd);
        }

        @Override
        public void onRewardVideoAdLoad() {
            loading = false;
            mFailedAds.remove(rewardAd);
            // Destroys every ad whose load failed earlier and removes it from the pool.
            clearFailedAd();
        }

        @Override
        public void onRewardVideoCached() {
            loading = false;
            // A show requested while loading is carried out here with the stored listener and
            // data; showRewardedVideo then clears that pending state.
            if (waitForPlay){
                showRewardedVideo(adData,listener);
            }
            // Logs the load duration in milliseconds before loadStart is reset, then reports the
            // new status so AdVideoHelper can add its eCPM to the running average.
            UnityNative.OnEvent("ADLOAD_REWARD_TIME:"+AdID.getAdID(getAdType())+":"+ (System.currentTimeMillis() - loadStart));
            loadStart = 0;
            AdVideoHelper.getInstance().onVideoLoaded(checkAdStatus());

        }


    }

    //通过反射读取第一个广告源的ecpm
    private double checkECPM(TTRewardAd rewardAd) {
        // Reflection reads a private field of the ad and invokes a method on it to get a list of
        // source ads; the first entry's cpm divided by 100 is returned, e.g. 250 gives 2.5. A null
        // or empty list, or any reflection failure, gives 0.
        try {
            Method method = Class.forName("a.a.a.c.g.d").getDeclaredMethod("z");
            method.setAccessible(true);

            Field field = TTRewardAd.class.getDeclaredField("a");
            field.setAccessible(true);

            List<TTBaseAd> list = (List<TTBaseAd>) method.invoke(field.get(rewardAd));
            if (list != null) {
                for (TTBaseAd ad : list) {
                    return ad.getCpm()/100.0;
                }
            }
        } catch (Exception e) {

        }
        return 0;
    }

    private void cleanRewardAd(TTRewardAd rewardAd){
        mRewardVideoAds.remove(rewardAd);
        rewardAd.destroy();
    }

    /**
     * cleanRewardAd removes only from mRewardVideoAds, so this loop over mFailedAds is not
     * disturbed; the list is cleared afterwards and any exception is ignored.
     */
    private void clearFailedAd(){
        try {
            for (TTRewardAd ad : mFailedAds){
                cleanRewardAd(ad);
            }
            mFailedAds.clear();
        }catch (Exception e){

        }
    }


    public void showRewardedVideo(AdData adData, XSAdSdk.OnAdShowListner listner) {

        final TTRewardAd rewardAd = getReadyReward();
        if (rewardAd != null){
            // Clears the pending play so a later cache callback does not show a second ad.
            updateListener(false, null, null);

            // Removed before showing so getReadyReward cannot hand the same ad to another call.
            mRewardVideoAds.remove(rewardAd);
            AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rewardAd.showRewardAd(AdVideoHelper.mainActivity.get(), new AdPlayListener(adData,listner, rewardAd));
                }
            });

        }else{
            // With no ready ad and no load in the window, a load starts that plays as soon as it
            // caches.
            if (System.currentTimeMillis() - loadStart > XSAdSdk.AD_LOAD_TIME ){
                loadRewardAd(adData,listner,true);
            }else{
                // listner must be non-null here; the caller gets ERROR_LOADING, yet the request
                // stays pending, so the running load still plays for this listener when it caches.
                listner.error(XSAdSdk.ERROR_LOADING, adData);
                updateListener(true, listner, adData);
            }
        }

    }

    public void updateListener(boolean _waitForPlay, XSAdSdk.OnAdShowListner listner, AdData _adData) {
        waitForPlay = _waitForPlay;
        listener = listner;
        adData = _adData;
    }

    private class AdPlayListener implements TTRewardedAdListener{

        private TTRewardAd rewardAd;
        private AdData adData;
        private XSAdSdk.OnAdShowListner listner;
        public AdPlayListener(AdData adData,XSAdSdk.OnAdShowListner listner,TTRewardAd rewardAd){
            this.adData = adData;
            this.listner = listner;
            this.rewardAd = rewardAd;
        }
        @Override
        public void onRewardedAdShow() {
            if (listner != null) {
                // Records the network placement that filled this impression before startPlay is
                // sent.
                adData.setAdSourceId(""+rewardAd.getAdNetworkRitId());
                listner.startPlay(adData);
            }
            // Starts the next load at once so another ad can be ready for the following request.
            loadRewardAd(null,null,false);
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
        public void onRewardClick() {
        }
        @Override
        public void onRewardedAdClosed() {
            if(listner != null){
                // The reward is reported as granted on every close; onRewardVerify and
                // onSkippedVideo do nothing.
                listner.reward(true, adData);
            }
            cleanRewardAd(rewardAd);
        }
        @Override
        public void onRewardVerify(RewardItem rewardItem) {
        }
        @Override
        public void onSkippedVideo() {
        }


    }

    @Override
    public void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listener) {
        showRewardedVideo(adData,listener);
    }

    @Override
    public ATAdStatusInfo checkAdStatus() {
        // Ready state and eCPM come from the first ready pooled ad; without one, ecpm stays 0.
        TTRewardAd rewardAd = getReadyReward();
        boolean ready = false;
        double ecpm = 0;
        if (rewardAd != null){
            ready = true;
            ecpm = checkECPM(rewardAd);
        }
        return new ATAdStatusInfo(ready,loading,ecpm);
    }


    @Override
    public void clearPlay() {
        updateListener(false, null, null);
    }

    @Override
    public void preLoad() {
        // Drops any pending play request, then loads with no listener.
        clearPlay();
        loadRewardAd(null,null,false);
    }

    @Override
    public String getVideoType() {
        return "Reward2";
    }
}
