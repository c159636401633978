/*
 * Entry point of the ad layer. It stores the game activity, preloads every ad manager when the
 * game starts, and picks which rewarded-video service serves each request. When bidding is on, the
 * three video services are ranked by the eCPM of their ready ad, and any service found neither
 * ready nor loading is told to preload along the way. Loaded eCPMs are averaged into values kept
 * in DataCenter, and isHAVGEcpm compares that average with a configured threshold.
 */
package com.valrera.android.sdk.manager;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.lang.ref.WeakReference;

public class AdVideoHelper {

    private static final String KEY_ECPM_AVG = "ECPM_AVG";
    private static final String KEY_ECPM_COUNT = "ECPM_COUNT";

    /**
     * Held weakly so the activity can be collected; getAdVideoService returns null once it is
     * gone, and managers such as ADRewardManager2 read it to create and show ads.
     */
    public static WeakReference<Activity> mainActivity;

    public static final String REWARD_VIDEO = AdID.REWARD_VIDEO;

    public static final String FULL_VIDEO = AdID.FULL_VIDEO;

    public static final String INTERSTITIAL = "interstitial";

    public static final String NATIVE_AD = "native";

    public static final String BANNER_AD = "banner";

    public static final String FAKE_FULL = "fakefull";



    private static AdVideoHelper adVideoHelper;
    public static synchronized AdVideoHelper getInstance() {
        if (adVideoHelper == null) {
            adVideoHelper = new AdVideoHelper();
        }
        return adVideoHelper;
    }

    public void onSplashReady(Activity activity) {
        ADRewardManager.getInstance().loadRewardAd(null, null, false);
    }

    public void onGameStart(Activity activity) {
        // Set before the preloads below, which read it.
        mainActivity = new WeakReference<Activity>(activity);
        //预加载各类广告
        ADRewardManager.getInstance().loadRewardAd(null, null, false);
        ADFullManager.getInstance().loadRewardAd(null, null, false);
        ADRewardManager2.getInstance().loadRewardAd(null, null, false);

        ADInterstitialManager.getInstance().loadRewardAd(null, null, false);

        ADNativeManager.getInstance().loadNativeAd();
        ADBannerManager.getInstance().loadBannerAd();

        XSAdSdk.onGameStart();

    }

    public IAdVideoService getAdVideoService(AdData adData){

        if (mainActivity == null || mainActivity.get() == null){
            return null;
        }

        //获取广告服务
        try {
            // A null adData throws here and, like any exception in this block, is logged and
            // yields null.
            if (REWARD_VIDEO.equals(adData.getType())){

                if (!ServiceManager.getService(InitConfigService.class).isBiddingOpen()){
                    return ADRewardManager.getInstance();
                }


                IAdVideoService as1 = ADRewardManager.getInstance();
                IAdVideoService as2 = ADRewardManager2.getInstance();
                IAdVideoService as3 = ADFullManager.getInstance();

                double sc1 = getEcpmAndCheckService(as1);
                double sc2 = getEcpmAndCheckService(as2);
                double sc3 = getEcpmAndCheckService(as3);

                // Worked cases: sc1=0, sc2=0, sc3=5 still returns as1 because of this check;
                // sc1=0, sc2=3, sc3=5 returns as3. Ties go to as1, then to as2.
                if (sc1 == 0 && sc2 == 0){
                    return as1;
                }

                if (sc1 >= sc2 && sc1 >= sc3){
                    return as1;
                }

                if (sc2 >= sc1 && sc2 >= sc3){
                    // Whenever another service wins, as1 is told to clearPlay, which in a manager
                    // like ADRewardManager2 drops its pending play request.
                    as1.clearPlay();
                    return as2;
                }

                as1.clearPlay();
                return as3;
            }else{
                return ADFullManager.getInstance();
            }

        }catch (Exception e){
            XSSDKDebug.onError("ERROR_GETADSERVICE:"+ JSON.toJSONString(adData));
        }

        return null;
    }


    private double getEcpmAndCheckService(IAdVideoService service){

        ATAdStatusInfo atAdStatusInfo = service.checkAdStatus();
        // A service that is not ready scores 0, so it can only be picked through the zero and tie
        // rules above.
        if (atAdStatusInfo != null && atAdStatusInfo.isReady()){
            ATAdStatusInfo.TopAdInfo topAdInfo = atAdStatusInfo.getATTopAdInfo();
            if (topAdInfo != null){
                return topAdInfo.getEcpm();
            }
        }else{
            //未就绪且未在加载时，顺带做自加载
            if (atAdStatusInfo!=null && !atAdStatusInfo.isReady() && !atAdStatusInfo.isLoading()) {
                service.preLoad();
            }
        }

        return 0;

    }

    //顺带处理一波统计
    public synchronized void onVideoLoaded(ATAdStatusInfo atAdStatusInfo) {
        if (atAdStatusInfo != null && atAdStatusInfo.getATTopAdInfo() != null){

            double ecpm = atAdStatusInfo.getATTopAdInfo().getEcpm();
            if (ecpm > 0) {
                addNewECPM((float) ecpm);
            }
        }
    }

    private void addNewECPM(float newECPM) {

        int ecpmcount = DataCenter.getInt(KEY_ECPM_COUNT, 0);

        float originECPM = DataCenter.getFloat(KEY_ECPM_AVG,0f);

        if(newECPM > 0){


            // Running average: with count 2 and average 3.0, a new 6.0 gives (3*2+6)/3 = 4.0 and
            // count 3.
            float newAvg = (originECPM * ecpmcount  + newECPM)/(ecpmcount +1);

            ecpmcount +=  1;

            DataCenter.putInt(KEY_ECPM_COUNT,ecpmcount);

            DataCenter.putFloat(KEY_ECPM_AVG,newAvg);

        }
    }


    public boolean isHAVGEcpm(){
        float originECPM = DataCenter.getFloat(KEY_ECPM_AVG,0f);
        int ecpmcount = DataCenter.getInt(KEY_ECPM_COUNT, 0);

        // At least two recorded eCPMs are needed before the average is compared with the
        // configured threshold.
        if (ecpmcount>=2 && originECPM>= ServiceManager.getService(InitConfigService.class).getHecpm()){
            return true;
        }else{
            return false;
        }
    }
}
