/*
 * Asks the server whether a newer build exists and, when asked later, shows an update dialog on
 * the game activity. checkUpdate posts the phone ID and the installed version code to
 * "check/version"; a reply with code "0" stores the download URL, message text and version code.
 * checkUpdateDialogShow compares that stored code with the installed one. If it is newer and the
 * activity held by AdVideoHelper.mainActivity is alive, it posts a non-cancelable dialog to that
 * activity's UI thread.
 */
package com.valrera.android.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.xsbusi.network.HttpRequestHelper;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import org.json.JSONObject;

/**
 * 版本更新检查
 */
public class UpgradeHelper {

    private static UpgradeHelper upgradeHelper;
    /**
     * These are volatile because the request callback writes them while checkUpdateDialogShow
     * reads them, possibly on different threads.
     */
    private volatile int newVersionCode;
    private volatile String downloadUrl;
    private volatile String content;

    public static synchronized UpgradeHelper getInstance() {
        if (upgradeHelper == null) {
            upgradeHelper = new UpgradeHelper();
        }
        return upgradeHelper;
    }

    public void checkUpdate() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phoneId", UnityNative.getPhoneID());
            jsonObject.put("versionCode", UtilsHelper.getVersionCode(ValreRaApplication.mApplication));
            HttpRequestHelper.post("check/version", jsonObject.toString(), new HttpRequestHelper.RequestCallback() {
                @Override
                public void onRequestOk(String result) {
                    try {
                        JSONObject resultJSON = new JSONObject(result);
                        // Any other code leaves earlier values untouched; missing fields read as
                        // "" or 0 through optString and optInt.
                        if ("0".equals(resultJSON.optString("code"))) {
                            JSONObject data = resultJSON.getJSONObject("data");
                            downloadUrl = data.optString("url");
                            content = data.optString("content");
                            newVersionCode = data.optInt("versionCode");
                        }
                    } catch (Exception e) {
                        XSSDKDebug.onError("ERROR_checkUpdate", e);
                    }
                }

                @Override
                public void onRequestError() {
                }
            });
        } catch (Exception e) {
            XSSDKDebug.onError("ERROR_checkUpdate", e);
        }
    }

    private boolean hasNewVersion() {
        // newVersionCode starts at 0 and getVersionCode returns 0 on failure, so this is false
        // until a reply arrives. For example, server 12 against installed 11 gives true.
        return newVersionCode > UtilsHelper.getVersionCode(ValreRaApplication.mApplication);
    }

    /**
     * 有新版本时在游戏页面弹出更新对话框
     *
     * @return 是否弹出
     */
    public boolean checkUpdateDialogShow() {
        // Returns false with nothing shown unless a newer version was received and the game
        // activity still exists and is not finishing.
        if (!hasNewVersion() || AdVideoHelper.mainActivity == null) {
            return false;
        }
        final Activity activity = AdVideoHelper.mainActivity.get();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // The dialog is built on the activity's UI thread, so the caller may be on any thread.
        // True means the dialog was scheduled, not that it is already visible.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("发现新版本")
                        .setMessage(content)
                        .setCancelable(false)
                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                                // NEW_TASK lets the viewer for the download URL open in its own
                                // task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            }
                        })
                        .show();
            }
        });
        return true;
    }
}
