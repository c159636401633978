/*
 * Small helpers the game calls for user binding, analytics events, launching activities, the
 * load-finished signal and a user info summary. startLocalPage and getUserInfo read the
 * application context that XSBusi.init stores, so they need init to have run.
 */
package com.valrera.android.xsbusi;

import android.content.ComponentName;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.UtilsHelper;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

public class XSSdk {
    public static String bindUserInfo(String userinfo){
        return ServiceManager.getService(GameDataService.class).bindUserInfo(userinfo);
    }
    public static void onEvent(String eventName){
        UnityNative.OnEvent(eventName);
    }
    public static void onEvent(String eventName,String paramsJson){
        UnityNative.OnEventString(eventName,paramsJson);
    }
    /**
     * Starts the named activity class of this app from the application context, which needs
     * FLAG_ACTIVITY_NEW_TASK because there is no calling activity.
     */
    public static void startLocalPage(String mainCls){
        Intent intent = new Intent();
        ComponentName comp = new ComponentName(XSBusi.context, mainCls);
        intent.setComponent(comp);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        XSBusi.context.startActivity(intent);
    }
    /**
     * Logs main_open before XSAdSdk.onGameLoadOver resets the full-video cooldowns and shows the
     * banner.
     */
    public static void onGameLoadOver(){
        try {
            UnityNative.OnEvent("main_open");

            XSAdSdk.onGameLoadOver();
        }catch (Exception e){
            XSSDKDebug.onError("ERROR_onGameLoadOver",e);
        }
    }
    /**
     * Returns JSON with the phone id as userId, the WeChat name and avatar, and the app version
     * name; any failure is logged and null returned.
     */
    public static String getUserInfo(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", UnityNative.getPhoneID());
            jsonObject.put("wx_uname",UnityNative.getUserWxName());
            jsonObject.put("wx_uavatar",UnityNative.getUserWxAvatar());
            jsonObject.put("app_ver",UtilsHelper.getVersionName(XSBusi.context));
            return jsonObject.toJSONString();
        }catch (Exception e){
            XSSDKDebug.onError("ERROR_getUserInfo",e);
        }
        return null;
    }

}
