/*
 * Bootstraps the game's SDK layer once per process. `init` creates a single instance, and its
 * `onCreate` stores the Application and the main activity class name, makes sure a persistent
 * device id exists, and then branches on the process name. Only the main process (name equal to
 * the package name, or unreadable) registers the lifecycle callback and starts statistics, ads,
 * update checks, the business SDK and WeChat registration; any other process only gets its own
 * WebView data directory. The lifecycle callback counts started activities to detect foreground
 * and background switches, forwards them to XSBusi and may show a splash on return.
 * `initAntiFraud` relies on `mApplication`, so it must run after `onCreate`; its callback feeds
 * `register`, which posts device details and stores the returned id.
 */
package com.valrera.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.tongdun.android.shell.FMAgent;
import cn.tongdun.android.shell.inter.FMCallback;

import com.bytedance.msdk.api.TTAdConfig;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.valrera.android.sdk.manager.AdID;
import com.valrera.android.sdk.scheck.XXXProtector;
import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.CrashReporter;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.sdk.utils.PermissionUtils;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.UpgradeHelper;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.network.HttpRequestHelper;
import com.valrera.android.xsbusi.service.InitConfigService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.UUID;

import org.json.JSONObject;

public class ValreRaApplication {

    /**
     * Set by `onCreate` and null until `init` has run; `initUUID` and `initAntiFraud` read it.
     */
    public static Application mApplication;

    /**
     * Fully qualified class name compared with `activity.getClass().getName()` to decide which
     * activity may trigger the return splash.
     */
    private String mGameMainCls;

    /**
     * Singleton created by `init`; the null check inside the synchronized `init` keeps `onCreate`
     * from running twice.
     */
    public static ValreRaApplication mXsBusiApp;
    /**
     * SharedPreferences file that holds the "udid" entry.
     */
    public static final String COMMON_SHARE = "xsbusisdk_common";
    /**
     * Main-looper handler, so the delayed splash launch runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Application.ActivityLifecycleCallbacks callback = new Application.ActivityLifecycleCallbacks() {

        // Time of the last splash launch; it starts at 0, so the first 30 second check always
        // passes.
        private long lastAdShowTime;
        // Stays true until the first `onActivityStopped`, so the very first start after launch
        // never shows the splash.
        private boolean isFirst = true;
        // Number of started but not yet stopped activities; 0 means the app is in the background.
        private int activityCount = 0;
        // Stays 0 while in the foreground and is set to the moment the count drops to 0.
        private long appBackgroundTime = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            XSBusi.onActivityCreate(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // A count of 0 here means this start is the switch from background to foreground.
            if (activityCount == 0) {
                XSBusi.onGameResume();
            }
            if (!isFirst && activityCount == 0 && activity.getClass().getName().equals(mGameMainCls)){
                // Both gaps must hold: for example, a return after 12 s in the background with the
                // last splash 40 s ago qualifies, but a 12 s absence with the last splash 25 s ago
                // does not. `getBackgroundTime` is read before the increment below, so the count
                // is still 0 and it returns elapsed time rather than -1.
                if (System.currentTimeMillis() - lastAdShowTime > 30*1000 && getBackgroundTime() > 10*1000) {
                    lastAdShowTime = System.currentTimeMillis();
                    try {
                        // Any failure in looking up the config service is swallowed and no splash
                        // is shown.
                        InitConfigService initConfigService = ServiceManager.getService(InitConfigService.class);
                        if (initConfigService.isSplashOpen()) {
                            // The 200 ms delay is posted on the main handler; the Runnable keeps
                            // the started activity and launches from it.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(activity, SplashActivity.class);
                                    intent.putExtra("isOpenH5", false);
                                    activity.startActivity(intent);
                                }
                            }, 200);
                        }
                    }catch (Exception e){}
                }
            }
            // Incremented only after the checks above, so they see the count as it was before this
            // start.
            activityCount ++;
            appBackgroundTime = 0;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount --;
            // The last visible activity stopped: record when the app went to the background.
            if (activityCount == 0){
                appBackgroundTime = System.currentTimeMillis();
                XSBusi.onGamePause();
            }
            isFirst = false;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            XSBusi.onGameDestroyed(activity);
        }

        public boolean isAppBackground(){
            return activityCount == 0;
        }

        // Milliseconds spent in the background so far, or -1 while any activity is started.
        public long getBackgroundTime(){
            if (isAppBackground()){
                return (System.currentTimeMillis() - appBackgroundTime);
            } else {
                return -1;
            }
        }
    };

    /**
     * Later calls are ignored, even with a different application or main class.
     */
    public static synchronized void init(Application application, String mainCls){
        if (mXsBusiApp == null){
            mXsBusiApp = new ValreRaApplication();
            mXsBusiApp.onCreate(application, mainCls);
        }
    }

    public void onCreate(Application application, String mainCls) {
        mApplication = application;
        mGameMainCls = mainCls;
        initUUID();
        CrashReporter.init(application);

        // Reads the name from /proc, and a null result falls into the main-process branch below.
        String processName = getProcessName(android.os.Process.myPid());
        if (processName != null && !processName.equals(application.getPackageName())) {//多进程
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                {
                    // From API 28, each process that uses WebView needs its own data directory;
                    // any exception here is ignored.
                    WebView.setDataDirectorySuffix(processName);
                }
            } catch (Exception e) {
            }
        } else {
            IDT.init(application);
            StatisticsHelper.init(application);
            // Registered only in the main process, so activity counts reflect that process alone.
            application.registerActivityLifecycleCallbacks(callback);
            // 头条聚合广告初始化
            TTMediationAdSdk.initialize(application.getApplicationContext(),
                    new TTAdConfig.Builder()
                            .appId("YOUR_APP_ID")
                            .appName("游戏机2048")
                            .build());
            // 热更新初始化
            UpgradeHelper.getInstance().checkUpdate();
            // 业务SDK初始化
            XSBusi.init(application.getApplicationContext(), mainCls);
            // 微信SDK初始化
            WxHandler.getInstance().registerWx(mApplication);
        }
        // Ad ids and the protector check are set up in every process, after either branch.
        AdID.init();

        XXXProtector.checkProtectorReport();
    }

    /**
     * Creates the device id only when it is missing or empty: two random UUIDs joined by "-00-".
     * `commit` writes synchronously, so the id is stored before later readers load it from the
     * same preferences file.
     */
    private void initUUID() {
        SharedPreferences sharedPreferences = mApplication.
                getSharedPreferences(COMMON_SHARE, Context.MODE_PRIVATE);
        String udid = sharedPreferences.getString("udid", null);
        if (TextUtils.isEmpty(udid)) {
            udid = UUID.randomUUID().toString() + "-00-" + UUID.randomUUID().toString();
            sharedPreferences.edit().putString("udid", udid).commit();
        }
    }

    /**
     * 初始化反欺诈SDK
     */
    public void initAntiFraud() {
        // Runs in the production environment; `onEvent` receives the black box token.
        FMAgent.initWithCallback(mApplication, FMAgent.ENV_PRODUCTION, new FMCallback() {
            @Override
            public void onEvent(String blackBox) {
                // Registration only happens when no TDID is stored yet, so an already registered
                // device skips the request.
                if (!UnityNative.hasTDID()) {
                    // 回调中获取 blackBox 后注册
                    register(blackBox);
                }
            }
        });
    }

    /**
     * Posts the token, device info, phone id, permission bits and type 1 to "logon/user" and
     * reports every outcome through UnityNative events instead of returning it.
     */
    private void register(String blackBoxToken) {
        try {
            JSONObject body = new JSONObject();
            body.put("blackBox", blackBoxToken);
            body.put("mobileInfo", UnityNative.GetDeviceInfo());
            body.put("phoneId", UnityNative.getUdid());
            body.put("p", PermissionUtils.getPermissionInt());
            body.put("type", 1);
            HttpRequestHelper.post("logon/user",
                    body.toString(),
                    new HttpRequestHelper.RequestCallback() {

                        @Override
                        public void onRequestOk(String result) {
                            try {
                                JSONObject resultJSON = new JSONObject(result);
                                String code = resultJSON.getString("code");
                                // The code is compared as text, so a numeric code 0 in the JSON
                                // also matches.
                                if ("0".equals(code)) {
                                    JSONObject data = resultJSON.getJSONObject("data");
                                    String deviceId = data.getString("deviceId");
                                    // An empty deviceId reports error 3, but the TD code and
                                    // permissions below are still saved.
                                    if (!TextUtils.isEmpty(deviceId)) {
                                        UnityNative.saveTDID(deviceId);
                                        UnityNative.OnEvent("REGISTER:" + deviceId);
                                    } else {
                                        UnityNative.OnEvent("REGISTER_ERROR_NETWORK_3");
                                    }
                                    // If "code" is absent, the throw lands in the catch as
                                    // REGISTER_ERROR_NETWORK_2, after any deviceId has already
                                    // been saved.
                                    int tdCode = data.getInt("code");
                                    UnityNative.saveTDCode(tdCode);
                                    UnityNative.savePermission(PermissionUtils.getPermissionInt());
                                } else {
                                    // The server code is appended, for example code "5" gives
                                    // "REGISTER_ERROR_NETWORK_5".
                                    UnityNative.OnEvent("REGISTER_ERROR_NETWORK_" + code);
                                }
                            } catch (Exception e) {
                                UnityNative.OnEvent("REGISTER_ERROR_NETWORK_2");
                            }
                        }

                        @Override
                        public void onRequestError() {
                            UnityNative.OnEvent("REGISTER_ERROR_NETWORK_1");
                        }
                    });
        } catch (Exception e) {
            // Reached when building the body or issuing the post throws, before any network
            // result.
            UnityNative.OnEvent("REGISTER_ERROR_LOCAL");
        }
    }

    /**
     * 获取进程号对应的进程名
     *
     * @param pid 进程号
     * @return 进程名
     */
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the process name followed by NUL bytes with no newline, so `readLine`
            // returns it with trailing NULs, which `trim` removes.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception exception) {
            }
        }
        // Returned on any read failure; `onCreate` then treats the process as the main one.
        return null;
    }


    public String getChannel() {
        return ChannelTools.getChannel();
    }

}
