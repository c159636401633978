/*
 * Shows a congratulation dialog with the awarded amount on the main activity held by
 * AdVideoHelper. Its only button closes the dialog.
 */
package com.valrera.android.xsbusi.view;

import android.app.Activity;
import android.app.AlertDialog;

import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardConfig;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

public class RewardPopup {

    public static void showRewardPopup(RedPacketRewardConfig config, int amount) {
        try {
            Activity activity = AdVideoHelper.mainActivity.get();
            // It returns silently when no activity is held or the activity is finishing, since a
            // dialog cannot be attached to a closing window.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle("恭喜获得")
                    .setMessage(amount + "红豆")
                    .setPositiveButton("开心收下", null)
                    .show();
        } catch (Exception e) {
            // Any failure is reported with its stack trace and not passed on to the caller.
            XSSDKDebug.onError("ERROR_showRewardPopup", e);
        }
    }
}
