/*
 * mvt posts the event name and the phone ID as JSON to the "mvt" endpoint with no callback. Any
 * failure while building or sending is silently dropped.
 */
package com.valrera.android.sdk.utils;

import com.valrera.android.xsbusi.network.HttpRequestHelper;

import org.json.JSONObject;

public class RequestHelper {

    /**
     * 上报统计事件
     */
    public static void mvt(String event) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phoneId", UnityNative.getPhoneID());
            jsonObject.put("mvt", event);
            HttpRequestHelper.post("mvt", jsonObject.toString(), null);
        } catch (Exception e) {
        }
    }
}
