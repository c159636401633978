package com.valrera.android.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.xsbusi.BridgeHelper;
import com.valrera.android.xsbusi.gamemodule.WxBindResult;
import com.valrera.android.xsbusi.network.HttpRequestHelper;

import java.util.Objects;

import org.json.JSONObject;

/**
 * Manages WeChat login binding for one process-wide instance. registerWx creates the WeChat API
 * client and registers a receiver for bind success and failure broadcasts. wxLogin stores a result
 * callback and sends an auth request. When the success broadcast arrives, the receiver marks the
 * user registered, notifies the callback, and posts device and identity data to the server. The
 * name and avatar in the server's reply are then saved through UnityNative. The withdraw flow uses
 * a built-in callback that reports results to the game bridge as JSON.
 */
public class WxHandler {

    public static final String ACTION_WX_BIND = "action_wx_bind";
    public static final String ACTION_WX_BIND_FAIL = "action_wx_bind_fail";

    /**
     * 微信注册参数
     */
    private static final String WX_KEY = "YOUR_WX_APP_ID";
    private IWXAPI curIwxapi;


    public static WxHandler wxHandler;


    /**
     * Lazily creates the shared instance while holding the class lock, so concurrent first calls
     * still get the same object.
     */
    public static WxHandler getInstance() {
        synchronized (WxHandler.class) {
            if (wxHandler == null) {
                wxHandler = new WxHandler();
            }
            return wxHandler;
        }
    }

    /**
     * wxLogin depends on this method, because curIwxapi is only assigned here. The API client is
     * created once. The receiver is registered on the application context each time this is
     * called.
     */
    public IWXAPI registerWx(Context context) {
        context = context.getApplicationContext();
        if (curIwxapi == null) {
            //第二个参数是指你应用在微信开放平台上的AppID
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, WX_KEY, true);
            iwxapi.registerApp(WX_KEY);
            curIwxapi = iwxapi;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_WX_BIND);
        intentFilter.addAction(ACTION_WX_BIND_FAIL);
        // On Android 13 and later, dynamically registered receivers must state whether they are
        // exported. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mReceiver, intentFilter);
        }
        return curIwxapi;
    }

    public static boolean isWxInstalled() {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws when the package is absent. The catch leaves packageInfo null,
            // so the method returns false.
            packageInfo = ValreRaApplication.mApplication.getPackageManager().getPackageInfo("com.tencent.mm", 0);
        } catch (Exception e) {
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Holds the callback from the latest wxLogin call. Each new call replaces it, so only the most
     * recent caller is notified.
     */
    private WXLoginResultCallback mCallback;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // onRegisterSuccess must run before syncUserInfo. The server response handler
                // stores the name and avatar only when hasRegister is already true.
                if (ACTION_WX_BIND.equals(intent.getAction())) {
                    //onRegisterSuccess
                    UnityNative.onRegisterSuccess();
                    if (mCallback != null) {
                        mCallback.onWxBindSuccess();
                    }
                    syncUserInfo();
                } else if (ACTION_WX_BIND_FAIL.equals(intent.getAction())) {
                    if (mCallback != null) {
                        // A missing "msg" extra becomes "" through Objects.toString, so callbacks
                        // never receive null.
                        mCallback.onWxBindError(Objects.toString(intent.getStringExtra("msg"), ""));
                    }
                }
            }catch (Exception e) {
                UnityNative.OnEvent("WXBIND_BROCAST_EXCEPTION");
            }
        }
    };

    /**
     * Receives the bind result. Exactly one of these two methods is called for each bind outcome
     * that reaches it.
     */
    public static interface WXLoginResultCallback {
        void onWxBindSuccess();

        void onWxBindError(String errorMsg);
    }

    /**
     * 提现时的微信绑定结果回调
     */
    private WXLoginResultCallback mWithdrawWXBindResultCallback = new WXLoginResultCallback() {
        // Maps the bind outcome to a WxBindResult: code 0 for success, -1 with the error message
        // for failure.
        @Override
        public void onWxBindSuccess() {
            sendWxBindResultBridge(new WxBindResult(0, "微信绑定成功"));
        }

        @Override
        public void onWxBindError(String errorMsg) {
            sendWxBindResultBridge(new WxBindResult(-1, errorMsg));
        }
    };

    public void wxLoginWithdraw() {
        wxLogin(mWithdrawWXBindResultCallback);
    }

    /**
     * Logs the start event before anything else. If WeChat is missing, the callback is told at
     * once and no request is sent. The auth request carries the phone ID as its state value.
     */
    public void wxLogin(WXLoginResultCallback callback) {
        UnityNative.OnEvent("WXBIND_START");
        this.mCallback = callback;
        if (!isWxInstalled()) {
            if (mCallback != null) {
                mCallback.onWxBindError("请安装微信客户端");
            }
        } else {
            //需要唤醒微信
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = UnityNative.getPhoneID();
            curIwxapi.sendReq(req);
        }
    }

    public IWXAPI getIWXAPI() {
        return curIwxapi;
    }

    private void sendWxBindResultBridge(WxBindResult result) {
        try {
            // Sends the result to the game as fastjson text under the "wxbind" tag, then logs a
            // success event or an error event. The error event name includes the message.
            BridgeHelper.getBridge().XSSdkCallback("wxbind", JSON.toJSONString(result));
            if(result.code == 0) {
                UnityNative.OnEvent("WXBIND_SUCCESS");
            }else {
                UnityNative.OnEvent("WXBIND_ERROR:" + result.msg);
            }
        } catch (Exception e) {
            UnityNative.OnEvent("WXBIND_CALLBACK_EXCEPTION");
        }
    }

    /**
     * 同步用户信息到服务器的接口
     */
    public void syncUserInfo() {
        try {
            // The mobileInfo and ab fields reuse UnityNative's device JSON and pipe-text builders.
            // Building them can save the random ID and the first-active time as a side effect.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phoneId", UnityNative.getPhoneID());
            jsonObject.put("mobileInfo", UnityNative.GetDeviceInfo());
            jsonObject.put("flag", UnityNative.GetRandomId());
            jsonObject.put("ab", UnityNative.GetUAParam());
            HttpRequestHelper.post("user/account/v2", jsonObject.toString(), new HttpRequestHelper.RequestCallback() {
                @Override
                public void onRequestOk(String response) {
                    //服务器返回用户的信息
                    try {
                        //初始化请求返回的结果
                        JSONObject jsonObject = new JSONObject(response);
                        // optString turns a numeric 0 into "0", so code 0 matches whether it is
                        // sent as a number or a string. A missing "data" object throws, and the
                        // catch ignores it.
                        if( "0".equals(jsonObject.optString("code")) ) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            //如果已经注册上的情况下，显示用户名称和图片
                            if( UnityNative.hasRegister() ) {
                                UnityNative.setUserWx(dataObject.optString("vxName", null), dataObject.optString("vxImg", null));
                            }
                        }
                    }catch (Exception e) {

                    }
                }

                @Override
                public void onRequestError() {

                }
            });
        } catch (Exception e) {

        }
    }
}
