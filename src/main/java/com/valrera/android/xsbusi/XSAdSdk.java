/*
 * Turns game ad requests into ad display, gating each on a per-type cooldown and turning
 * ad-network listener events into game callbacks and analytics events. A request flows through
 * showAd: checkAdCD first compares the time since the last play of that type with a configured
 * interval, interstitials then go to showInterstitial, and other types go to the video service
 * AdVideoHelper picks. The listeners record play times in static fields taken from
 * elapsedRealtime, which later cooldown checks read. onGameStart must run before onGameLoadOver
 * for a banner to appear, since it creates the container the banner goes into.
 */
package com.valrera.android.xsbusi;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.manager.ADBannerManager;
import com.valrera.android.sdk.manager.ADInterstitialManager;
import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.sdk.manager.IAdVideoService;
import com.valrera.android.sdk.manager.TrackingIOHelper;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class XSAdSdk {
    public static final int ERROR_LOADING = 2005;
    /**
     * Built with the no-argument constructor, so it binds to the looper of whichever thread first
     * loads this class; onGameStart posts its work there.
     */
    private static Handler mHandler = new Handler();
    /**
     * Held weakly so the overlay does not keep the activity alive; onGameLoadOver and
     * onGameDestroyed read it back.
     */
    public static WeakReference<RelativeLayout> adContainer;
    /**
     * These timestamps are elapsedRealtime milliseconds; the cooldown checks divide their
     * difference by 1000 to compare with intervals in seconds.
     */
    private static long lastFullPlay;
    private static long lastFakeFullPlay;
    private static long lastRewardPlay;
    private static long lastInterShow;

    /**
     * Wall-clock milliseconds of the last interstitial adShow, used only to judge whether a later
     * reward counts as a real show.
     */
    private static long ADInterShowTime = 0;
    public static void onGameStart() {
        // Adds a full-screen RelativeLayout on top of the activity's content view and remembers it
        // for banners; returns silently if no main activity is set yet.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null) {
                        return;
                    }
                    RelativeLayout adContainer = new RelativeLayout(AdVideoHelper.mainActivity.get());
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    FrameLayout contentView = AdVideoHelper.mainActivity.get().findViewById(android.R.id.content);
                    contentView.addView(adContainer, params);
                    XSAdSdk.adContainer = new WeakReference<>(adContainer);
                }catch (Exception e){
                    // A content view that is not a FrameLayout also lands here, and then no
                    // container is stored, so no banner will show.
                    XSSDKDebug.onError("ERROR_BANNER");
                }
            }
        });

    }
    public static void onGameLoadOver(){
        // Both timestamps are reset before the activity check, so the full-video and fake-full
        // cooldowns start counting from the end of loading even when no banner can be shown.
        // Example: with a 30 second full interval, a full_video request 10 seconds later is
        // refused with 20 seconds left.
        lastFullPlay = SystemClock.elapsedRealtime();
        lastFakeFullPlay  = SystemClock.elapsedRealtime();
        if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null) {
            return;
        }
        if (adContainer != null) {
            if (adContainer.get() != null) {
                AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The weak reference is read again inside the runnable, so if the view was
                        // collected meanwhile, null reaches showBanner.
                        ADBannerManager.getInstance().showBanner(adContainer.get());
                    }
                });
            }
        }
    }
    /**
     * Parses the game's JSON request (ad_id, ad_type, ad_source) into AdData and forwards each
     * outcome to the bridge as an event name plus the original request JSON; only the cooldown
     * event sends the serialized AdData instead. Malformed JSON is swallowed, so the game then
     * gets no callback at all.
     */
    public static void showAd(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            AdData adData = new AdData();
            adData.setId(jsonObject.optString("ad_id"));
            adData.setType(jsonObject.optString("ad_type"));
            adData.setSource(jsonObject.optString("ad_source"));
            showAd(adData, new VideoRewardCallback() {
                @Override
                public void onAdPlay() {
                    BridgeHelper.getBridge().XSSdkCallback("ad_play", jsonObject.toString());
                }

                @Override
                public void onAdOver() {
                    BridgeHelper.getBridge().XSSdkCallback("ad_over", jsonObject.toString());
                }

                // Left empty, so the game sees ad_over once per reward, from the no-argument
                // variant only.
                @Override
                public void onAdOver(String adId) {
                }

                @Override
                public void onAdError() {
                    BridgeHelper.getBridge().XSSdkCallback("ad_error", jsonObject.toString());
                }

                @Override
                public void onAdCD(){
                    BridgeHelper.getBridge().XSSdkCallback("ad_cd", JSON.toJSONString(adData));
                }
            });
        } catch (Exception e) {

        }
    }
    public static final long AD_LOAD_TIME = 10 * 1000;
    /**
     * AdShowListenerTO fires timeout if none of reward, startPlay or a non-loading error arrives
     * within these five seconds of the listener's construction.
     */
    private static final long AD_TIMEOUT = 5 * 1000;
    /**
     * Order: cooldown gate, then the interstitial branch, then the video service lookup. A
     * full_video still in cooldown never reaches playback; checkAdCD reports onAdOver and may show
     * a fake-full interstitial instead.
     */
    public static void showAd(AdData adData, VideoRewardCallback callback) {
        //check ad cd
        if (!checkAdCD(adData, callback))
            return;
        //show inter
        if ("interstitial".equals(adData.getType())){
            showInterstitial(adData,callback);
            return;
        }
        //show video
        IAdVideoService adVideoService = AdVideoHelper.getInstance().getAdVideoService(adData);
        if (adVideoService == null) {
            XSSDKDebug.onError("ERROR_ADVIDEOSERVICE_NULL:" + JSON.toJSONString(adData));
            callback.onAdError();
            return;
        }
        showAd(adData, callback,adVideoService);

    }
    public static interface VideoRewardCallback {
        void onAdPlay();

        void onAdOver();
        void onAdOver(String adSourceId);

        void onAdError();
        void onAdCD();
    }

    /**
     * Builds one analytics payload (source, type, video type) that every listener callback shares
     * and logs ad_show before starting playback. The payload is mutated by later callbacks, so
     * events sent after startPlay also carry sourceid, and after an error also ec.
     */
    public static void showAd(final AdData adData, final VideoRewardCallback callback, IAdVideoService adVideoService) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("source", adData.getSource());
            jsonObject.put("ad_type", adData.getType());
            jsonObject.put("ad_video",adVideoService.getVideoType());
            UnityNative.OnEventString("ad_show", jsonObject.toString());
            // The anonymous subclass arms its five-second timeout while being constructed, just
            // before showVideo is called.
            adVideoService.showVideo(AdVideoHelper.mainActivity.get(), adData, new AdShowListenerTO(adData) {
                @Override
                public void reward(boolean isValid, AdData adData1) {
                    // Each override calls super first so the pending timeout is cleared before any
                    // game callback runs.
                    super.reward(isValid, adData1);
                    try {
                        // Only reward videos refresh lastRewardPlay and notify GameDataService,
                        // whatever isValid says; every video reaching this path refreshes
                        // lastFullPlay, so any completed video restarts the full-video cooldown.
                        if ("reward_video".equals(adData.getType())) {
                            lastRewardPlay = SystemClock.elapsedRealtime();
                            GameDataService.onRewardVideoOver();
                        }
                        lastFullPlay = SystemClock.elapsedRealtime();

                        if (callback!=null)
                            callback.onAdOver();
                        if(callback != null)
                            callback.onAdOver(adData1.getAdSourceId());
                    } catch (Exception e) {
                    }
                }

                @Override
                public void error(int errorCode, AdData adData) {
                    super.error(errorCode, adData);
                    try {
                        // Error code 2005 counts as still loading: the game is not told and the
                        // timeout stays armed, so a later success or the timeout decides the
                        // outcome.
                        if (isMindError(errorCode)) {
                            if(callback != null)
                                callback.onAdError();
                            jsonObject.put("ec", errorCode);
                            UnityNative.OnEventString("ad_error", jsonObject.toString());
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void startPlay(AdData adData) {
                    super.startPlay(adData);
                    try {
                        if (callback!= null) {
                            callback.onAdPlay();
                        }
                        try {
                            jsonObject.put("sourceid", adData.getAdSourceId());
                        } catch (Exception ex) {
                        }
                        UnityNative.OnEventString("ad_play", jsonObject.toString());
                        TrackingIOHelper.report(adData.getSource(), adData.getType(),adData.getAdSourceId());
                    } catch (Exception e) {

                    }
                }

                @Override
                public void timeout(AdData adData) {
                    // Reached from the delayed runnable; the game gets onAdError, and the reward
                    // handler above still runs if a reward arrives afterwards.
                    super.timeout(adData);
                    try {
                        UnityNative.OnEventString("ad_timeout", jsonObject.toString());
                        if (callback != null) {
                            callback.onAdError();
                        }
                    } catch (Exception e) {

                    }
                }
            });

        } catch (Exception e) {
            // A failure while building the payload or starting the video ends in onAdError; the
            // inner try absorbs a null callback.
            try {
                callback.onAdError();
            }catch (Exception ex){

            }
        }
    }

    /**
     * Uses a plain listener with no five-second timeout and logs under interstitial_show and
     * interstitial_error. The callback must be non-null, since adShow and error call it directly;
     * a NullPointerException there is swallowed.
     */
    private static void showInterstitial(AdData adData, VideoRewardCallback callback){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("source", adData.getSource());
            jsonObject.put("ad_type", adData.getType());
         
            ADInterstitialManager.getInstance().showInterstitial(adData, new OnAdShowListner() {
                @Override
                public void reward(boolean b, AdData data2) {
                    // A reward counts as a real show only more than one second after adShow:
                    // adShow at t with reward at t+400 ms logs nothing, reward at t+1500 ms logs
                    // inter_real_show. If adShow never fired, the old value (0 at start) makes the
                    // gap large and the event is logged.
                    if(System.currentTimeMillis() - ADInterShowTime > 1000){
                        UnityNative.OnEventString("inter_real_show",jsonObject.toString());
                    }
                }

                @Override
                public void startPlay(AdData data2) {

                }

                @Override
                public void timeout(AdData data2) {

                }

                @Override
                public void adShow(AdData data2) {
                    ADInterShowTime = System.currentTimeMillis();
                    try {
                        // A fake-full show restarts only the fake-full cooldown and a normal show
                        // only the interstitial cooldown.
                        if("fakefull".equals(data2.getType())){
                            lastFakeFullPlay = SystemClock.elapsedRealtime();
                        }else {
                            lastInterShow = SystemClock.elapsedRealtime();
                        }
                        callback.onAdPlay();
                        try {
                            jsonObject.put("sourceid", data2.getAdSourceId());
                        } catch (Exception ex) {
                        }
                        UnityNative.OnEventString("interstitial_show", jsonObject.toString());
                    } catch (Exception e) {

                    }
                }

                @Override
                public void error(int errorCode, AdData adData1) {
                    try {
                        if (isMindError(errorCode)) {
                            callback.onAdError();
                            jsonObject.put("ec", errorCode);
                            UnityNative.OnEventString("interstitial_error", jsonObject.toString());
                        }
                    } catch (Exception e) {
                    }
                }
            });

        }catch (Exception e){
            try {
                callback.onAdError();
            }catch (Exception ex){

            }
        }

    }
    /**
     * Every code except ERROR_LOADING counts as a real failure.
     */
    public static boolean isMindError(int errorCode) {
        return ERROR_LOADING != errorCode;
    }

    
    
    /**
     * Base video listener that arms a timeout on the main looper when constructed and cancels it
     * on reward, startPlay or a real error. removeCallbacksAndMessages(null) touches only this
     * instance's pending timeout, since each listener owns its own Handler.
     */
    public static class AdShowListenerTO implements OnAdShowListner {
        /**
         * Bound to the main looper explicitly, so timeout runs on the main thread whichever thread
         * built the listener.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());

        public AdShowListenerTO(final AdData adData) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timeout(adData);
                }
            }, AD_TIMEOUT);
        }

        @Override
        public void reward(boolean isValid, AdData adData) {
            mHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public void error(int errorCode, AdData adData) {
            if(isMindError(errorCode))
                mHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public void startPlay(AdData adData) {
            mHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public void adShow(AdData adData) {

        }

        @Override
        public void timeout(AdData adData) {

        }
    }

    /**
     * Seconds left before the next reward video; zero or negative means ready. Example: interval
     * 60 and last reward 45,500 ms ago gives 45,500/1000 = 45 by integer division, so 15 is
     * returned. Throws if InitConfigService is not registered.
     */
    public static long getRewardCD(){
        InitConfigService configService = ServiceManager.getService(InitConfigService.class);
        return configService.getRewardAdInterval() - (SystemClock.elapsedRealtime() - lastRewardPlay) / 1000;
    }

    /**
     * Returns true to let the ad proceed. A reward video in cooldown shows a toast and reports
     * onAdCD; an interstitial in cooldown reports onAdCD and then logs an ad_error with ec 0 and
     * the remaining time; a full video in cooldown reports onAdOver and tries a fake-full
     * interstitial. Other types pass, and any exception also lets the ad through.
     */
    private static boolean checkAdCD(AdData adData, VideoRewardCallback callback) {
        try {
            long waitingTime;
            if ("reward_video".equals(adData.getType())) {
                InitConfigService configService = ServiceManager.getService(InitConfigService.class);
                // Integer division truncates elapsed time to whole seconds: 59,999 ms counts as
                // 59, so with a 60 second interval the wait is 1 and the ad is refused.
                waitingTime =configService.getRewardAdInterval() - (SystemClock.elapsedRealtime() - lastRewardPlay) / 1000;
                if (waitingTime > 0) {
                    JSONObject jsonObject = new JSONObject();
                    // The toast text is a fixed message with the remaining seconds appended.
                    jsonObject.put("msg", "视频冷却中，冷却倒计时：" + waitingTime);
                    BridgeHelper.getBridge().XSSdkCallback("toast", jsonObject.toString());
                    callback.onAdCD();
                    return false;
                } else {
                    return true;
                }
            } else if ("interstitial".equals(adData.getType()) ) {
                waitingTime = ServiceManager.getService(InitConfigService.class).getInterAdInterval() -
                        (SystemClock.elapsedRealtime() - lastInterShow) / 1000;
                if (waitingTime > 0) {
                    callback.onAdCD();
                }
                else{
                    return true;
                }
            } else if ("full_video".equals(adData.getType())) {
                waitingTime = ServiceManager.getService(InitConfigService.class).getFullInterval() -
                        (SystemClock.elapsedRealtime() - lastFullPlay) / 1000;
                if (waitingTime > 0) {
                    callback.onAdOver();
                    tryShowFakeFull(adData);
                    return false;
                }
                else{
                    return true;
                }
            }
            else{
                return true;
            }
            // Only the interstitial-in-cooldown branch reaches here; every other branch has
            // already returned.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("source", adData.getSource());
                jsonObject.put("ad_type", adData.getType());
                jsonObject.put("ec", "0");
                jsonObject.put("time",waitingTime + "");
                UnityNative.OnEventString("ad_error", jsonObject.toString());
            } catch (Exception e) {
            }
            return false;
        }catch (Exception e){
           return true;
        }


    }






    /**
     * 播放全屏
     * @param adData
     */
    private static void  tryShowFakeFull(AdData adData){
        // Runs only after a full video was refused for cooldown, and shows an interstitial of type
        // fakefull once the fake-full interval has passed. setType changes the caller's own
        // AdData, and adShow reads that type to refresh lastFakeFullPlay; the callback ignores
        // every event.
        InitConfigService configData = ServiceManager.getService(InitConfigService.class);
        long waitingTime = configData.getFakeFullInterval() -
                (SystemClock.elapsedRealtime() - lastFakeFullPlay) / 1000;
        if(waitingTime > 0)
            return;
        adData.setType("fakefull");
        showInterstitial(adData, new VideoRewardCallback() {
            @Override
            public void onAdPlay() {

            }

            @Override
            public void onAdOver() {

            }

            @Override
            public void onAdOver(String adSourceId) {

            }

            @Override
            public void onAdError() {

            }

            @Override
            public void onAdCD() {

            }
        });
    }
    public static void onGameWindowShow(int showType,int type){

    }
    public static void onGameWindowClose(int showType,int type){

    }
    public static void onGameDestroyed(){
        // Passes null when onGameStart never ran or the overlay was already collected.
        ADBannerManager.getInstance().cleanBannerShow(adContainer == null ? null : adContainer.get());
    }
    
    /**
     * Implemented by AdShowListenerTO for videos and by an anonymous class in showInterstitial.
     */
    public static interface OnAdShowListner{
        void reward(boolean isValid, AdData adData);

        void startPlay(AdData adData);

        void timeout(AdData adData);

        void adShow(AdData adData);

        void error(int errorCode, AdData adData);
    }
}
