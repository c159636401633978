/*
 * Runs a cash-out flow on top of a config that BaseService fetches and treats as valid for the
 * current day. getGameConfig hands the config to the game, and withdraw checks a chosen item
 * against local balances before posting the request. Each rejection or server response of a
 * withdraw attempt is pushed back through the bridge's "withdraw" callback. withdrawDoing and
 * withdrawTTL are shared by withdraw and sendWithdrawResult to block overlapping attempts, and
 * sendWithdrawResult is what clears them. Record queries and a one-time check for returned
 * withdrawals report results or adjust balances through GameDataService.
 */
package com.valrera.android.xsbusi.service;

import android.os.SystemClock;
import android.text.TextUtils;

import cn.tongdun.android.shell.FMAgent;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.BridgeHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.WithdrawBack;
import com.valrera.android.xsbusi.module.WithdrawBackBean;
import com.valrera.android.xsbusi.module.WithdrawBeanV3;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawConfigV3;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.module.WithdrawRecord;
import com.valrera.android.xsbusi.module.WithdrawRecordList;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawServiceV3 extends BaseService<WithdrawConfigV3> {

    /**
     * Server response codes, compared with the code string passed to onPostRequestServerError.
     */
    private static final String RESPCODE_HASDRAW = "100008";
    private static final String RESPCODE_WAIT_WITHDRAW = "100025";

    /**
     * 600000 ms is ten minutes; getGameConfig re-runs FMAgent.init once that long has passed since
     * lastFMAgentInit, and the starting value of 0 makes the first call always initialise.
     */
    private static final int FMAGENT_INIT_EXPERID = 600000;
    private long lastFMAgentInit = 0;

    /**
     * Result codes sent to the game inside WithdrawResult; success is reported as 0.
     */
    private static final int CODE_ITEM_ERROR = 1002;
    private static final int CODE_ITEM_HASDRAW_ERROR = 1003;
    private static final int CODE_ITEM_NOTENOUGH_ERROR = 1005;
    private static final int CODE_BLACKBOX_ERROR = 1001;

    private static final int CODE_WITHDRAWSGIN_ERROR = 2001;
    private static final int CODE_WITHDRAWSGIN_SUCCESS = 0;

    private static final int CODE_WITHDRAW_ERROR = 1006;
    private static final int CODE_WITHDRAW_SUCCESS = 0;

    private static final int CODE_WXBIND_ERROR = 1007;

    private static final int CODE_WITHDRAW_TIMEOUT_ERROR = 1008;

    /**
     * Set on the first checkConfigUpdate so checkWithdrawBack runs once per instance, including
     * when withdrawBackClean later calls checkConfigUpdate again.
     */
    private boolean hasCheckWithdrawBack;

    @Override
    protected boolean isExpired() {
        // A config whose timeStamp is not today, as judged by the inherited isToday, counts as
        // expired, so yesterday's config is fetched again.
        return config == null || config.data == null || !isToday(config.timeStamp);
    }

    @Override
    public void checkConfigUpdate() {
        if(!hasCheckWithdrawBack){
            hasCheckWithdrawBack = true;
            checkWithdrawBack();
        }
        super.checkConfigUpdate();
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        if(config != null && config.data != null){
            // The server's fjAccount string replaces the locally held amount after each successful
            // config fetch.
            ServiceManager.getService(GameDataService.class).updateFjAmount(Utils.getIntValue( config.data.fjAccount));
        }
    }

    @Override
    protected Map<String, Object> getRequestParams() {
        Map<String, Object> map = new HashMap<>();
        // The config request always sends status 0.
        map.put("status", 0);
        return map;
    }

    /**
     * Callers must handle null: an expired config starts a refresh, reports an error and returns
     * nothing for now. Otherwise fjAccount in the returned data is overwritten with
     * GameDataService's current amount, so the game sees the local count rather than the fetched
     * one.
     */
    public WithdrawConfigBean getGameConfig() {
        if (isExpired()) {
            checkConfigUpdate();
            reportConfigError();
            return null;
        }
        //检测FMAgent初始化
        if (System.currentTimeMillis() - lastFMAgentInit > FMAGENT_INIT_EXPERID) {
            //初始化同盾
            FMAgent.init(XSBusi.context, FMAgent.ENV_PRODUCTION);
            lastFMAgentInit = System.currentTimeMillis();
        }
        if (config.data != null) {
            config.data.fjAccount = "" + ServiceManager.getService(GameDataService.class).getFjAmount();
        }
        return config.data;
    }

    /**
     * Volatile guard read in withdraw and reset in sendWithdrawResult; withdrawTTL holds the
     * elapsedRealtime at which the current attempt started.
     */
    private volatile boolean withdrawDoing;
    private volatile long withdrawTTL;

    public void withdraw(final int withdrawId) {
        // A repeat while an attempt is pending only shows a toast. For example, started at
        // 1,000,000 ms and retried at 1,050,000 gives 50,000 < 90,000, so it is blocked; at
        // 1,095,000 it proceeds. elapsedRealtime keeps wall-clock changes out of this.
        if (withdrawDoing && SystemClock.elapsedRealtime() - withdrawTTL < 90000) {
            //有提现走在进行中。toast用户耐心等待。
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msg", "提现正在进行中，请耐心等待");
                BridgeHelper.getBridge().XSSdkCallback("toast", jsonObject.toString());
            } catch (Exception e) {
            }
            return;
        }
        // Still set here means the previous attempt got no result within 90 seconds; it is logged
        // and a new attempt starts.
        if (withdrawDoing) {
            XSSDKDebug.onError("ERROR_WITHDRAW_1008");
        }
        // The guard is set before validation, so each rejection below must go through
        // sendWithdrawResult to clear it.
        withdrawDoing = true;
        withdrawTTL = SystemClock.elapsedRealtime();

        // The binding and blackBox rejections pass toast=false, while the item checks below pass
        // true.
        if (!UnityNative.hasRegister()) {
            //微信没有绑定
            sendWithdrawResult(new WithdrawResult(CODE_WXBIND_ERROR, "请先绑定微信", false));
            return;
        }
        // FMAgent.onEvent supplies the token sent as "blackBox"; an empty one ends the attempt
        // with CODE_BLACKBOX_ERROR.
        final String blackBox = FMAgent.onEvent(XSBusi.context);
        if (TextUtils.isEmpty(blackBox)) {
            sendWithdrawResult(new WithdrawResult(CODE_BLACKBOX_ERROR, "正在检测支付环境，请稍后重试。", false));
            XSSDKDebug.onError("ERROR_WITHDRAW_" + CODE_BLACKBOX_ERROR);
            return;
        }
        final WithdrawItemV3 withdrawItem = getWithdrawItemById(withdrawId);
        if (withdrawItem == null) {
            //提现额度未开启
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_ERROR, "提现额度未开启", true));
            XSSDKDebug.onError("ERROR_WITHDRAW_" + CODE_ITEM_ERROR);
            return;
        }
        // Only type 1 items have their residue checked; residue 0 means that item is used up.
        if (hasTimeLimit(withdrawItem) && withdrawItem.residue == 0) {
            //已领取
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, "您已领取该福利", true));
            return;
        }
        if (withdrawItem.redBeans > ServiceManager.getService(GameDataService.class).getAmount()) {
            //红豆数量不足
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_NOTENOUGH_ERROR, "余额不足，无法提现", true));
            return;
        }
        // Shortfall in fj beans: an item needing 50 with 30 held gives 20, and the message asks
        // for 20 more; zero or less passes.
        int fjBeans = withdrawItem.fjBeans - ServiceManager.getService(GameDataService.class).getFjAmount();
        if(fjBeans > 0){
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_NOTENOUGH_ERROR, "还需" + fjBeans + "福券，可通过观看视频获得", true));
            return;
        }
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("blackBox", blackBox);
            // "n" carries the item id; "types" is always 10.
            params.put("n", withdrawId);
            params.put("types", 10);
            postRequest(Constant.ACTION_WITHDRAW, params, new RequestHandler<WithdrawBeanV3>() {
                @Override
                public void onPostRequestSuccess(String body, WithdrawBeanV3 data, String statusCode) {
                    // The red-bean cost is debited locally on success before the response body is
                    // read.
                    ServiceManager.getService(GameDataService.class).onWithdraw(withdrawItem.redBeans);
                    if (data.data != null) {
                        if (!TextUtils.isEmpty(data.data.fjAccount)) {
                            ServiceManager.getService(GameDataService.class).updateFjAmount(Utils.getIntValue( data.data.fjAccount));
                        }

                        // residue is decremented locally, then updateItem applies whatever item
                        // the server returned, and restoreConfig is called after these in-memory
                        // changes.
                        withdrawItem.residue--;
                        withdrawItem.updateItem(data.data.withdrawConfigs);
                        restoreConfig();
                        // For example, residue 2 drops to 1 but the response holds no item, so the
                        // item cannot be refreshed from the server and this is logged.
                        if(withdrawItem.residue != 0 && data.data.withdrawConfigs == null){
                            XSSDKDebug.onError("ERROR_WITHDRAW_" + RESPCODE_WAIT_WITHDRAW);
                        }
                    }
                    // Concatenating with "" turns a null msg into the text "null" instead of
                    // failing.
                    sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_SUCCESS, "" + data.msg, true));
                }

                @Override
                public void onPostRequestFail(String url, int errorCode, String msg) {
                    onWithdrawRequestError("" + msg, false);
                }

                @Override
                public void onPostRequestServerError(String body, String code, String msg) {
                    // The error body is parsed without failing the handler; a parse error leaves
                    // configs and fjAmount null and only the code decides the outcome.
                    WithdrawItemV3 configs = null;
                    String fjAmount = null;
                    try {
                        WithdrawBeanV3 data = JSON.parseObject(body, WithdrawBeanV3.class);
                        if (data.data != null) {
                            fjAmount = data.data.fjAccount;
                            configs = data.data.withdrawConfigs;
                        }

                    }catch (Exception e){}
                    if (!TextUtils.isEmpty(fjAmount)) {
                        ServiceManager.getService(GameDataService.class).updateFjAmount(Utils.getIntValue(fjAmount));
                        restoreConfig();
                    }
                    // RESPCODE_HASDRAW changes nothing locally. RESPCODE_WAIT_WITHDRAW updates
                    // local state exactly like a success (debit, decrement, item update) but
                    // reports CODE_WITHDRAW_ERROR with a toast. Any other code is an error without
                    // a toast.
                    if(RESPCODE_HASDRAW.equals(code)){
                        onWithdrawRequestError("" + msg, true);
                    }else if(RESPCODE_WAIT_WITHDRAW.equals(code)){
                        ServiceManager.getService(GameDataService.class).onWithdraw(withdrawItem.redBeans);
                        withdrawItem.residue--;
                        withdrawItem.updateItem(configs);

                        restoreConfig();

                        onWithdrawRequestError("" + msg, true);
                        if(withdrawItem.residue != 0 && configs == null){
                            XSSDKDebug.onError("ERROR_WITHDRAW_" + RESPCODE_WAIT_WITHDRAW);
                        }
                    }else {
                        onWithdrawRequestError("" + msg, false);
                    }
                }
            });
        } catch (Exception e) {
            // An exception while building or posting the request is still reported, so the
            // in-progress guard is cleared.
            onWithdrawRequestError("提现异常", false);
        }

    }

    public void onWithdrawRequestError(final String msg, boolean toast) {
        // Every request-level failure is reported under CODE_WITHDRAW_ERROR; toast is passed into
        // the result unchanged.
        sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_ERROR, msg, toast));
    }

    private void sendWithdrawResult(WithdrawResult result) {
        // Clearing the guard here is what lets the next withdraw call proceed.
        withdrawDoing = false;
        withdrawTTL = 0;
        BridgeHelper.getBridge().XSSdkCallback("withdraw", JSON.toJSONString(result));
    }

    private WithdrawItemV3 getWithdrawItemById(int withdrawId) {
        // Returns null when the config, its data or its item list is missing, or no id matches;
        // with duplicate ids the first match wins.
        if (config == null || config.data == null || config.data.withdrawConfigs == null) {
            return null;
        }
        for (WithdrawItemV3 item : config.data.withdrawConfigs) {
            if (item.id == withdrawId) {
                return item;
            }
        }
        return null;
    }

    public void getWithdrawRecord(int maxId) {
        Map<String, Object> params = new HashMap<>();
        // maxId is passed through to the record request. Successes and failures all go to the
        // "withdraw_record" callback; a failure sends a list carrying only code and msg.
        params.put("maxId", maxId);
        postRequest(Constant.ACTION_WITHDRAW_RECORD, params, new RequestHandler<WithdrawRecordList>() {
            @Override
            public void onPostRequestSuccess(String body, WithdrawRecordList data, String statusCode) {
                setRecordStatus(data);
                sendWithdrawRecord(data);
            }

            @Override
            public void onPostRequestFail(String url, int errorCode, String msg) {
                WithdrawRecordList list = new WithdrawRecordList();
                // The int error code is sent as a string to match the server-error case.
                list.code = "" + errorCode;
                list.msg = msg;
                sendWithdrawRecord(list);
            }

            @Override
            public void onPostRequestServerError(String url, String errorCode, String msg) {
                WithdrawRecordList list = new WithdrawRecordList();
                list.code = errorCode;
                list.msg = msg;
                sendWithdrawRecord(list);
            }
        });
    }

    private void setRecordStatus(WithdrawRecordList data) {
        if (data != null && data.data != null) {
            for (WithdrawRecord item : data.data) {
                // Rewrites statuses in place: 4, 5, 10 and 11 become 2, and 0 and 3 become 6. For
                // example, 10 gives 2, 3 gives 6 and 7 stays 7.
                if (item.status != 4 && item.status != 5 && item.status != 10 && item.status != 11) {
                    if (item.status == 0 || item.status == 3) {
                        item.status = 6;
                    }
                } else {
                    item.status = 2;
                }
            }
        }
    }

    private void sendWithdrawRecord(WithdrawRecordList data) {
        BridgeHelper.getBridge().XSSdkCallback("withdraw_record", JSON.toJSONString(data));
    }

    public void checkWithdrawBack(){
        // Failures are ignored; because hasCheckWithdrawBack is already set, this instance never
        // retries the check.
        postRequest(Constant.ACTION_WITHDRAW_BACK, new HashMap<>(), new RequestHandler<WithdrawBackBean>() {
            @Override
            public void onPostRequestSuccess(String url, WithdrawBackBean data, String code) {
                if(data.data != null && data.data.withdraws != null && !data.data.withdraws.isEmpty()){
                    withdrawBackClean(data.data.withdraws);
                }
            }

            @Override
            public void onPostRequestFail(String url, int errorCode, String msg) {

            }

            @Override
            public void onPostRequestServerError(String body, String errorCode, String msg) {

            }
        });
    }

    private void withdrawBackClean(List<WithdrawBack> withdrawBacks){
        Map<String, Object> map = new HashMap<>();
        // Sends the ids as a JSON array of {"id": ...} objects.
        JSONArray idsJsonArray = new JSONArray();
        try {
            for(WithdrawBack withdrawBack : withdrawBacks){
                JSONObject object = new JSONObject();
                object.put("id", withdrawBack.id);
                idsJsonArray.put(object);
            }
        }catch (Exception e){}
        map.put("withdraws", idsJsonArray);
        postRequest(Constant.ACTION_WITHDRAW_BACK_CLEAN, map, new RequestHandler<BaseRespBean>() {
            @Override
            public void onPostRequestSuccess(String url, BaseRespBean data, String code) {
                // After the server accepts the clean-up, only entries flagged returnd are
                // credited. For example, amounts "3" (returnd) and "5" (not returnd) credit 3.
                int returnInfo = 0;
                for(WithdrawBack withdrawBack : withdrawBacks){
                    if(withdrawBack.returnd){
                        returnInfo += Utils.getIntValue(withdrawBack.amount);
                    }
                }
                ServiceManager.getService(GameDataService.class).onWithdrawBack(returnInfo);
                //强制更新配置
                config = null;
                checkConfigUpdate();
            }

            @Override
            public void onPostRequestFail(String url, int errorCode, String msg) {

            }

            @Override
            public void onPostRequestServerError(String url, String errorCode, String msg) {

            }
        });
    }

    @Override
    protected String getRequestAction() {
        return Constant.ACTION_WITHDRAW_CONFIG_V3;
    }

    public boolean isWithdrawRedotShow(){
        // The red dot shows exactly when hasWithdrawItem is true.
        return hasWithdrawItem();
    }

    private boolean hasTimeLimit(WithdrawItemV3 item){
        // An item has a time limit when its type is 1; only such items have residue checked and
        // count for hasWithdrawItem.
        return item.type == 1;
    }

    public boolean hasWithdrawItem(){
        // True only if some type 1 item has residue left and both its fj and red-bean costs are
        // covered by the local balances; items of other types never count.
        if(config == null || config.data == null || config.data.withdrawConfigs == null){
            return false;
        }
        for (WithdrawItemV3 item : config.data.withdrawConfigs) {
            if (hasTimeLimit(item) && item.residue > 0) {
                if(item.fjBeans <= ServiceManager.getService(GameDataService.class).getFjAmount()){
                    if(item.redBeans <= ServiceManager.getService(GameDataService.class).getAmount()){
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
