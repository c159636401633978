/*
 * Keeps one typed configuration object per service subclass. The object is restored from
 * DataCenter in the constructor, under the subclass's class name, and refreshed from the server on
 * demand. checkConfigUpdate posts the subclass's action when isExpired says so, and the updating
 * flag lets only one such request run at a time. On success it stores the answer and saves it
 * back, and waitForUpdate lets a caller block briefly until that request ends. Responses are
 * parsed with fastjson and delivered to RequestHandler callbacks on the main thread.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.network.HttpRequestHelper;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public abstract class BaseService<T extends BaseRespBean> {
    /**
     * Upper bound for waitForUpdate in milliseconds: 10 * 1000 = 10 seconds.
     */
    private static final long UPDATE_WAIT_TIME = 10 * 1000;

    protected T config;
    private Class<T> configClass;
    private final Object updateLock = new Object();
    /**
     * True from the moment checkConfigUpdate claims the request until onUpdateEnd runs; it is read
     * and written only while holding updateLock.
     */
    private boolean updating;
    /**
     * Network callbacks are reposted here, so handlers and writes to config run on the main
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public BaseService() {
        // Requires the concrete class to extend BaseService directly with a concrete type
        // argument, as in class X extends BaseService<XResp>. A subclass of X would get X from
        // getGenericSuperclass, and the cast to ParameterizedType would throw.
        configClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            // The saved copy is keyed by the fully qualified class name, the same key
            // restoreConfig writes, so each subclass has its own entry. A parse failure is logged
            // and leaves config null, which the default isExpired treats as expired.
            String saved = DataCenter.getString(getClass().getName(), null);
            if (!TextUtils.isEmpty(saved)) {
                config = JSON.parseObject(saved, configClass);
            }
        } catch (Exception e) {
            XSSDKDebug.onError("ERROR_RESTORE_" + getClass().getSimpleName(), e);
        }
    }

    public void checkConfigUpdate() {
        // Services without an action, or whose config is still current, send nothing.
        if (getRequestAction() == null || !isExpired()) {
            return;
        }
        // Check and set happen under one lock, so two concurrent calls cannot both start a
        // request; the second one just returns.
        synchronized (updateLock) {
            if (updating) {
                return;
            }
            updating = true;
        }
        postRequest(getRequestAction(), getRequestParams(), new RequestHandler<T>() {
            @Override
            public void onPostRequestSuccess(String body, T data, String msg) {
                // Runs on the main thread, and the default onUpdateConfigSuccess persists this
                // value before onUpdateEnd releases any waiters.
                config = data;
                onUpdateConfigSuccess();
                onUpdateEnd();
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                // On either failure the old config, possibly null, is kept, so a later
                // checkConfigUpdate tries again while it is still expired.
                reportConfigError();
                onUpdateEnd();
            }

            @Override
            public void onPostRequestServerError(String body, String code, String msg) {
                reportConfigError();
                onUpdateEnd();
            }
        });
    }

    private void onUpdateEnd() {
        synchronized (updateLock) {
            updating = false;
            // Wakes every thread blocked in waitForUpdate so it can see that updating is now
            // false.
            updateLock.notifyAll();
        }
    }

    public void waitForUpdate() {
        // Callers wait only in subclasses that override isUpdateBlocked to return true.
        if (!isUpdateBlocked()) {
            return;
        }
        long end = System.currentTimeMillis() + UPDATE_WAIT_TIME;
        synchronized (updateLock) {
            // The loop re-checks after each wake-up, so spurious wake-ups do not end the wait
            // early; if no request is running it returns at once.
            while (updating && System.currentTimeMillis() < end) {
                try {
                    // Math.max keeps the timeout at 1 ms or more, because wait(0) would wait with
                    // no time limit.
                    updateLock.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early, whether or not the update has finished.
                    return;
                }
            }
        }
    }

    protected boolean isExpired() {
        // By default only a missing config counts as expired; subclasses can add time-based rules,
        // for example with isToday.
        return config == null;
    }

    protected String getRequestAction() {
        return null;
    }

    protected Map<String, Object> getRequestParams() {
        return new HashMap<>();
    }

    protected boolean isUpdateBlocked() {
        return false;
    }

    protected void onUpdateConfigSuccess() {
        // Overrides that do not call this leave the stored copy holding the previous config.
        restoreConfig();
    }

    protected void restoreConfig() {
        // Despite its name, this writes config to storage; the constructor is what reads it back.
        DataCenter.putString(getClass().getName(), JSON.toJSONString(config));
    }

    protected void reportConfigError() {
        XSSDKDebug.onError("ERROR_CONFIG_" + getClass().getSimpleName());
    }

    protected boolean isToday(long time) {
        // Compares calendar days by formatting both instants the same way in the default time
        // zone, taking now from TimeService; for example 23:59 and 00:01 on the next day give
        // different strings.
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
        long now = ServiceManager.getService(TimeService.class).getCurrentTime();
        return sdf.format(new Date(time)).equals(sdf.format(new Date(now)));
    }

    protected <R> void postRequest(final String action, Map<String, Object> params, final RequestHandler<R> handler) {
        // Resolved before sending, from the type argument the handler's class declares.
        final Class<R> dataClass = getDataClass(handler);
        try {
            org.json.JSONObject body = new org.json.JSONObject(params);
            // Every body carries phoneId on top of the caller's params, so a param with that name
            // is replaced.
            body.put("phoneId", UnityNative.getPhoneID());
            HttpRequestHelper.post(action, body.toString(), new HttpRequestHelper.RequestCallback() {
                @Override
                public void onRequestOk(final String data) {
                    // Both outcomes are handed to the main looper, so handlers never run on the
                    // network callback's thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostAnswer(action, data, dataClass, handler);
                        }
                    });
                }

                @Override
                public void onRequestError() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Transport failures are reported with code -1 and the action rather
                            // than a response body.
                            handler.onPostRequestFail(action, -1, "网络异常，请稍后重试");
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Errors while building the body or starting the request are logged under
            // ERROR_REQUEST_ plus the action.
            XSSDKDebug.onError("ERROR_REQUEST_" + action, e);
        }
    }

    private <R> void onPostAnswer(String action, String body, Class<R> dataClass, RequestHandler<R> handler) {
        JSONObject answer;
        try {
            // A body that does not parse, or parses to null, is reported as a failure with code
            // -1.
            answer = Objects.requireNonNull(JSON.parseObject(body));
        } catch (Exception e) {
            handler.onPostRequestFail(action, -1, "数据异常，请稍后重试");
            return;
        }
        String code = answer.getString("code");
        String msg = answer.getString("msg");
        // Only code "0" counts as success, and the whole answer object, not a nested field, is
        // mapped onto dataClass. Any other code goes to onPostRequestServerError with the server's
        // own code and msg.
        if ("0".equals(code)) {
            handler.onPostRequestSuccess(body, answer.toJavaObject(dataClass), msg);
        } else {
            handler.onPostRequestServerError(body, code, msg);
        }
    }

    private <R> Class<R> getDataClass(RequestHandler<R> handler) {
        // Reads the first type argument of the handler class's first interface. new
        // RequestHandler<Foo>() yields Foo.class, while new RequestHandler<T>() inside this class
        // yields a type variable, so configClass is used instead.
        Type type = ((ParameterizedType) handler.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
        return type instanceof Class ? (Class<R>) type : (Class<R>) configClass;
    }

    public interface RequestHandler<R> {
        void onPostRequestSuccess(String body, R data, String msg);

        void onPostRequestFail(String action, int code, String msg);

        void onPostRequestServerError(String body, String code, String msg);
    }
}
