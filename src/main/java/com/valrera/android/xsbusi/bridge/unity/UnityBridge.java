/*
 * Forwards SDK events to the Unity game layer. A lazily created singleton looks up
 * UnityPlayer.UnitySendMessage by reflection once, in its constructor. Each XSSdkCallback call
 * then posts a task to the main looper. That task wraps the action and any JSON payload into one
 * object and sends it to the "callback" method of the "XSSdkCallback" game object. If the Unity
 * class or method cannot be found, mCallback stays null and every callback is dropped without a
 * message.
 */
package com.valrera.android.xsbusi.bridge.unity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.bridge.CallbackApi;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnityBridge implements CallbackApi {

    /**
     * Created on the first getInstance call and reused for all later calls.
     */
    private static UnityBridge callbackApi;
    private Handler handler;
    /**
     * Held weakly so this static field does not keep the activity reachable; in the code shown it
     * is only written, in setMainGameActivity.
     */
    private static WeakReference<Activity> mainGameActivity = null;
    /**
     * Reflective handle to the static UnitySendMessage; null when the lookup failed, which turns
     * XSSdkCallback into a no-op.
     */
    private Method mCallback;


    public static UnityBridge getInstance() {
        if (callbackApi == null) {
            callbackApi = new UnityBridge();
        }
        return callbackApi;
    }

    private UnityBridge() {
        try {
            // Passing false loads UnityPlayer without running its static initializers;
            // XSBusi.context must already be set, otherwise the failure is caught and logged
            // below.
            Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer", false, XSBusi.context.getClassLoader());
            mCallback = unityPlayerClass.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
            mCallback.setAccessible(true);
            // The handler is created only after the reflection succeeds, so on failure both
            // mCallback and handler stay null.
            handler = new Handler(Looper.getMainLooper());
        } catch (Exception e) {
            XSSDKDebug.onError("ERROR_UnityBridge", e);
        }

    }



    @Override
    public void XSSdkCallback(String action, String data) {
        if (mCallback == null) {
            return;
        }
        if (handler != null) {
            try {
                // Posting moves the send onto the main thread, and callbacks from one thread are
                // delivered in the order they were posted.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("action", action);
                            // Data is attached as parsed JSON under "jsonData" only when it starts
                            // with { or [; any other non-empty text is left out. Malformed JSON
                            // throws, is logged, and nothing is sent. Example: action "toast" with
                            // data {"msg":"hi"} sends {"action":"toast","jsonData":{"msg":"hi"}}.
                            if (!TextUtils.isEmpty(data)) {
                                Object object = null;
                                if (data.startsWith("{")) {
                                    object = new JSONObject(data);
                                } else if (data.startsWith("[")) {
                                    object = new JSONArray(data);
                                }
                                if (object != null) {
                                    jsonObject.put("jsonData", object);
                                }
                            }
                            // The receiver is null because UnitySendMessage is static.
                            mCallback.invoke(null, "XSSdkCallback", "callback", jsonObject.toString());
                        } catch (Exception e) {
                            XSSDKDebug.onError("ERROR_XSSdkCallback_" + action + ":" + data + ":" + e.getClass().getName(), e);
                        }
                    }
                });
            } catch (Exception e) {

            }
        }

    }

    @Override
    public void setMainGameActivity(Activity activity) {
        // Replaces any activity reference set earlier.
        mainGameActivity = new WeakReference<>(activity);
    }




}
