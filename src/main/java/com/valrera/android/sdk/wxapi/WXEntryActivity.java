/*
 * Receives the result of the login authorization and turns it into a broadcast. The API handles
 * the launch intent, and any new intent, and calls onResp. An approved auth response sends its
 * code with the phone ID to "vx/bind", and every outcome ends in sendResult, which broadcasts
 * success or failure with a message to this app's own package. The activity finishes as soon as
 * onResp runs, without waiting for the bind request.
 */
package com.valrera.android.sdk.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.network.HttpRequestHelper;

import org.json.JSONObject;

/**
 * 微信授权结果回调页面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxHandler.getInstance().getIWXAPI().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest launch.
        setIntent(intent);
        WxHandler.getInstance().getIWXAPI().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only an auth response with ERR_OK binds. A user cancel gets the cancel message, and
        // every other case, including a non-auth response, gets the refusal message.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            bind(getApplicationContext(), ((SendAuth.Resp) resp).code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            sendResult(getApplicationContext(), false, "用户取消授权");
        } else {
            sendResult(getApplicationContext(), false, "用户拒绝授权");
        }
        finish();
    }

    /**
     * Uses the application context because the request can finish after this activity is gone.
     */
    private static void bind(final Context context, String code) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", code);
            jsonObject.put("phoneId", UnityNative.getPhoneID());
            HttpRequestHelper.post("vx/bind", jsonObject.toString(), new HttpRequestHelper.RequestCallback() {
                @Override
                public void onRequestOk(String data) {
                    try {
                        JSONObject result = new JSONObject(data);
                        // Server code "0" means the bind succeeded; the server's msg is forwarded
                        // either way.
                        boolean success = "0".equals(result.optString("code"));
                        sendResult(context, success, result.optString("msg"));
                    } catch (Exception e) {
                        sendResult(context, false, "微信绑定失败");
                    }
                }

                @Override
                public void onRequestError() {
                    sendResult(context, false, "网络异常，请重试");
                }
            });
        } catch (Exception e) {
            sendResult(context, false, "微信绑定失败");
        }
    }

    private static void sendResult(Context context, boolean success, String msg) {
        Intent intent = new Intent(success ? WxHandler.ACTION_WX_BIND : WxHandler.ACTION_WX_BIND_FAIL);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("msg", msg);
        context.sendBroadcast(intent);
    }
}
