/*
 * Entry point the host app calls at lifecycle moments, forwarding each to the service registry and
 * the ad helpers. init must run first: it stores the application context and the game activity's
 * class name and builds ServiceManager, so the services exist. Later calls compare an activity's
 * class name with that stored name, so only the main game activity triggers game setup or banner
 * cleanup. Every method catches exceptions and reports them through XSSDKDebug instead of throwing
 * into the host.
 */
package com.valrera.android.xsbusi;

import android.app.Activity;
import android.content.Context;

import com.valrera.android.sdk.manager.ADBannerManager;
import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.RedPacketService;
import com.valrera.android.xsbusi.service.TimeService;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

public class XSBusi {
    public static final String SDK_VERSION = "2";
    /**
     * Empty until init, and so matches no activity class name before then.
     */
    private static String GAME_MAIN_CLS = "";
    public static Context context;
    public static void init(Context ctx,String gameClsName){
        try {
            // The application context outlives any single activity; XSSdk uses it to start
            // activities.
            context = ctx.getApplicationContext();
            GAME_MAIN_CLS = gameClsName;
            ServiceManager.getInstance();

        }catch (Exception e){
            XSSDKDebug.onError("ERROR_XSBusi_init",e);
        }

    }
    public static String getGameMainCls(){
        return GAME_MAIN_CLS;
    }
    public static void checkService(){
        try {
            ServiceManager.getInstance().checkService();
        }catch (Exception e){
            XSSDKDebug.onError("ERROR_XSBusi_checkService",e);
        }

    }
    public static void onActivityCreate(Activity activity){
        try {
            if(activity.getClass().getName().equals(getGameMainCls())){
                BridgeHelper.getBridge().setMainGameActivity(activity);
                AdVideoHelper.getInstance().onGameStart(activity);
                // If init was not called, getService returns null here and the resulting
                // NullPointerException is reported under ERROR_XSBusi_onActivityCreate.
                ServiceManager.getService(RedPacketService.class).onGameCreate();
            }
        }catch (Exception e){
            XSSDKDebug.onError("ERROR_XSBusi_onActivityCreate",e);
        }
    }
    /**
     * Pauses TimeService timing and banner handling; onGameResume undoes both in the same order.
     */
    public static void onGamePause(){
        try {
            ServiceManager.getService(TimeService.class).onGameTimePause();
            ADBannerManager.getInstance().onGameActivityPause();
        }catch (Exception e){
            XSSDKDebug.onError("ERROR_XSBusi_onGamePause",e);
        }


    }
    public static void onGameResume(){
        try {
            ServiceManager.getService(TimeService.class).onGameTimeResume();
            ADBannerManager.getInstance().onGameActivityResume();
        }catch (Exception e){
            XSSDKDebug.onError("ERROR_XSBusi_onGameResume",e);
        }

    }
    /**
     * Hands the user id and extra text to GameDataService.init.
     */
    public static void syncUserAccount(String userid,String extTxt){
        try {
            ServiceManager.getService(GameDataService.class).init(userid,extTxt);
        }catch (Exception e){
            XSSDKDebug.onError("ERROR_XSBusi_syncUserAccount",e);
        }
    }
    public static void onVideoRewardGet(int id,int mark){
        try {
            ServiceManager.getService(GameDataService.class).onVideoReward(id,mark);
        }catch (Exception e){
            XSSDKDebug.onError("ERROR_XSBusi_onVideoRewardGet",e);
        }
    }
    public static void onGameDestroyed(Activity activity){
        try {
            if(activity.getClass().getName().equals(getGameMainCls())){
                XSAdSdk.onGameDestroyed();
            }
        }catch (Exception e){
            XSSDKDebug.onError("ERROR_XSBusi_onGameDestroyed",e);
        }


    }
    public static void onSplashReady(Activity activity){
        try {
            AdVideoHelper.getInstance().onSplashReady(activity);
        }catch (Exception e){
            XSSDKDebug.onError("ERROR_XSBusi_onSplashReady",e);
        }


    }

    
}
