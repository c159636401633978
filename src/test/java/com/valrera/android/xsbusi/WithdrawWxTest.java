/*
 * Tests withdrawal, its config and records, registration and WeChat binding, as the game and
 * WeChat call them. The helpers set server answers (config with items from item()), fetch the
 * config and set the account (ready), withdraw and return the last withdraw callback (withdraw),
 * build the expected callback text (result), rerun anti-fraud init and look for an mvt report
 * (registerReports), and deliver a WeChat auth response to a new WXEntryActivity (weChatAnswers).
 * Each test checks Unity callbacks, posted request bodies and SDK getters.
 */
package com.valrera.android.xsbusi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valrera.android.sdk.GameHost;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Registration, withdraw config, withdraw and records, WeChat binding, as the game and WeChat call them. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawWxTest extends GameHost {
    private static String item(int id, int type, int residue, int fj, int beans) {
        return "{'id':" + id + ",'type':" + type + ",'residue':" + residue + ",'fjBeans':" + fj + ",'redBeans':" + beans + "}";
    }

    private static void config(String items, String more) throws Exception {
        // more is added after data, at the top level, for keys such as timeStamp.
        answer("withdraw/config/v3", "{'code':'0','data':{'fjAccount':'0','withdrawConfigs':[" + items + "]}" + more + "}");
    }

    private static JSONObject ready(int beans, int fj) throws Exception {
        // The first call starts the config fetch; after settling and syncing the account, the
        // second call returns the config as JSON.
        XSBusiSdk.getNewWithdrawConfig();
        GameHost.settle();
        XSBusi.syncUserAccount("" + beans, "" + fj);
        return new JSONObject(XSBusiSdk.getNewWithdrawConfig());
    }

    private static String withdraw(int id) throws Exception {
        XSBusiSdk.withdraw(id);
        GameHost.settle();
        return GameHost.lastCallback("withdraw").toString();
    }

    private static String result(int code, String msg, boolean toast) {
        // Negative codes carry no toast key: result(-1, "x", false) gives {"code":-1,"msg":"x"},
        // while result(1006, "m", true) gives {"code":1006,"msg":"m","toast":true}.
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\"" + (code < 0 ? "" : ",\"toast\":" + toast) + "}";
    }

    private static boolean registerReports(String event) throws Exception {
        ValreRaApplication.mXsBusiApp.initAntiFraud();
        GameHost.settle();
        // Matches the whole bracketed action, so only an event of exactly that text counts.
        return GameHost.posted("mvt").toString().contains("[action=" + event + "]");
    }

    private static WXEntryActivity weChatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // A new entry activity is built for each response.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        GameHost.settle();
        return entry;
    }

    @Test
    public void withdrawTakesTheBeans() throws Exception {
        answer("withdraw", "{'code':'0','msg':'提现成功','data':{'fjAccount':'2'}}");
        UnityNative.onRegisterSuccess();
        ready(5000, 5);
        XSBusiSdk.withdraw(1);
        // The second withdraw, made while the first is still running, only gets a toast, so a
        // single withdraw callback arrives.
        XSBusiSdk.withdraw(1);
        GameHost.settle();
        assertEquals("提现正在进行中，请耐心等待", GameHost.lastCallback("toast").getString("msg"));
        assertEquals("[" + result(0, "提现成功", true) + "]", GameHost.callbacks("withdraw").toString());
        JSONObject body = GameHost.posted("withdraw").get(0);
        // The body has n=1 and a non-empty blackBox. Beans go from 5000 to 2000, and fjAccount 2
        // and residue 0 come from the answer.
        assertTrue(body.getInt("n") == 1 && !body.getString("blackBox").isEmpty());
        assertEquals(2000, XSBusiSdk.getBeansAmount());
        JSONObject config = new JSONObject(XSBusiSdk.getNewWithdrawConfig());
        assertEquals("2", config.getString("fjAccount"));
        assertEquals(0, config.getJSONArray("withdrawConfigs").getJSONObject(0).getInt("residue"));
    }

    @Test
    public void serverCodes100008And100025() throws Exception {
        UnityNative.onRegisterSuccess();
        ready(5000, 0);
        answer("withdraw", "{'code':'100008','msg':'今日已提现'}");
        // Code 100008 maps to 1006 with the server's message and leaves the 5000 beans untouched.
        assertEquals(result(1006, "今日已提现", true), withdraw(1));
        assertEquals(5000, XSBusiSdk.getBeansAmount());
        // Code 100025 also maps to 1006 but takes the beans (5000 to 2000) and replaces the config
        // item with the one in the answer: residue 3, redBeans 100.
        answer("withdraw", "{'code':'100025','msg':'审核中','data':{'withdrawConfigs':" + item(1, 1, 3, 0, 100) + "}}");
        assertEquals(result(1006, "审核中", true), withdraw(1));
        assertEquals(2000, XSBusiSdk.getBeansAmount());
        JSONObject first = new JSONObject(XSBusiSdk.getNewWithdrawConfig()).getJSONArray("withdrawConfigs").getJSONObject(0);
        assertEquals(3, first.getInt("residue"));
        assertEquals(100, first.getInt("redBeans"));
    }

    @Test
    public void refusalsInTheCodesOrder() throws Exception {
        // Item 1 has residue 0 and costs 99999 beans; item 2 costs 3000 beans and 99 fj. Nothing
        // is posted, because each refusal is decided on the device.
        config(item(1, 1, 0, 0, 99999) + "," + item(2, 0, 0, 99, 3000), "");
        // The refusals come in order: 1007 before registration, 1001 before anti-fraud init, 1002
        // before the config is fetched and again for unknown id 9, 1003 for residue 0, 1005 for
        // 1000 beans under 3000, then 1005 naming the 95 fj missing (99 - 4).
        assertEquals(result(1007, "请先绑定微信", false), withdraw(1));
        UnityNative.onRegisterSuccess();
        assertEquals(result(1001, "正在检测支付环境，请稍后重试。", false), withdraw(1));
        ValreRaApplication.mXsBusiApp.initAntiFraud();
        assertEquals(result(1002, "提现额度未开启", true), withdraw(1));
        ready(1000, 4);
        assertEquals(result(1002, "提现额度未开启", true), withdraw(9));
        assertEquals(result(1003, "您已领取该福利", true), withdraw(1));
        assertEquals(result(1005, "余额不足，无法提现", true), withdraw(2));
        XSBusi.syncUserAccount("5000", "4");
        assertEquals(result(1005, "还需95福券，可通过观看视频获得", true), withdraw(2));
        assertTrue(GameHost.posted("withdraw").isEmpty());
    }

    @Test
    public void configExpiresWithTheDayAndWithdrawBackRefetches() throws Exception {
        // Returned records 7 and 9 add 300 + 20 = 320 beans, while all three ids are posted to
        // withdraw/back/clean.
        answer("withdraw/back", "{'code':'0','data':{'withdraws':[{'id':7,'returnd':true,'amount':'300'},"
                + "{'id':8,'returnd':false,'amount':'500'},{'id':9,'returnd':true,'amount':'20'}]}}");
        // A timeStamp 172800000 ms (48 h) old counts as expired: the config reads "null" and is
        // fetched again, for two requests in all.
        config("", ",'timeStamp':" + (System.currentTimeMillis() - 172800000L));
        assertEquals("null", XSBusiSdk.getNewWithdrawConfig());
        Thread.sleep(1500);
        GameHost.settle();
        assertEquals(320, XSBusiSdk.getBeansAmount());
        assertEquals("[{\"id\":7},{\"id\":8},{\"id\":9}]", GameHost.posted("withdraw/back/clean").get(0).getJSONArray("withdraws").toString());
        assertEquals(2, GameHost.posted("withdraw/config/v3").size());
        // Item 1 needs 10 fj and 100 beans with residue 1, so the red dot shows at 1000 beans and
        // 10 fj, and hides at 9 fj or at 99 beans.
        config(item(1, 1, 1, 10, 100) + "," + item(2, 0, 5, 0, 0) + "," + item(3, 1, 0, 0, 0), "");
        // getWithdrawConfig also reads "null" before fetching, making three requests.
        assertEquals("null", XSBusiSdk.getWithdrawConfig());
        GameHost.settle();
        assertEquals(3, GameHost.posted("withdraw/config/v3").size());
        assertEquals("10", ready(1000, 10).getString("fjAccount"));
        assertTrue(XSBusiSdk.isWithdrawRedotShow());
        XSBusi.syncUserAccount("1000", "9");
        assertFalse(XSBusiSdk.isWithdrawRedotShow());
        XSBusi.syncUserAccount("99", "10");
        assertFalse(XSBusiSdk.isWithdrawRedotShow());
    }

    @Test
    public void recordsMapStatusesAndReportFailure() throws Exception {
        answer("withdraw/list", "{'code':'0','data':[{'status':4},{'status':5},{'status':10},{'status':11},"
                + "{'status':0},{'status':3},{'status':1},{'status':7}]}");
        XSBusiSdk.getWithdrawRecord(12);
        GameHost.settle();
        // The record id passed in is sent as maxId.
        assertEquals(12, GameHost.posted("withdraw/list").get(0).getInt("maxId"));
        String statuses = GameHost.lastCallback("withdraw_record").getJSONArray("data").toString();
        // The regex reduces each {"id":0,"status":N} to N. Server statuses 4, 5, 10 and 11 map to
        // 2; 0 and 3 map to 6; 1 and 7 stay as they are.
        assertEquals("[2,2,2,2,6,6,1,7]", statuses.replaceAll("\\{\"id\":0,\"status\":(\\d+)}", "$1"));
        answer("withdraw/list", "{'code':'3001','msg':'查询失败'}");
        XSBusiSdk.getWithdrawRecord(0);
        GameHost.settle();
        // On failure the callback carries the server's code string and message as they are.
        assertEquals("{\"code\":\"3001\",\"msg\":\"查询失败\"}", GameHost.lastCallback("withdraw_record").toString());
    }

    @Test
    public void registrationKeepsTheDeviceIdOnce() throws Exception {
        // The device id from logon/user is reported in REGISTER:, kept as the phone ID, and the
        // anti-fraud value becomes "1:0"; a second init posts no second registration.
        assertTrue(registerReports("REGISTER:td-device-0001"));
        assertFalse(GameHost.posted("logon/user").get(0).getString("blackBox").isEmpty());
        assertEquals("td-device-0001", UnityNative.getPhoneID());
        assertEquals("1:0", UnityNative.getAntiFraund());
        registerReports("");
        assertEquals(1, GameHost.posted("logon/user").size());
    }

    @Test
    public void registrationErrorsAreReported() throws Exception {
        // Each failure is reported as REGISTER_ERROR_NETWORK with its own number, and no tdid is
        // kept.
        answer("logon/user", "{'code':'0','data':{'deviceId':'','code':2}}");
        assertTrue(registerReports("REGISTER_ERROR_NETWORK_3"));
        answer("logon/user", "{'code':'7'}");
        assertTrue(registerReports("REGISTER_ERROR_NETWORK_7"));
        answer("logon/user", "{'code':'0'}");
        assertTrue(registerReports("REGISTER_ERROR_NETWORK_2"));
        down("logon/user");
        assertTrue(registerReports("REGISTER_ERROR_NETWORK_1"));
        assertEquals("", UnityNative.getTdid());
    }

    @Test
    public void weChatCodeBindsAndKeepsTheUser() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature("00")};
        // Registers a package named com.tencent.mm with one signature, so the SDK sees WeChat as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        XSBusiSdk.wxBind();
        assertTrue(weChatAnswers(0, "CODE1").isFinishing());
        assertEquals("CODE1", GameHost.posted("vx/bind").get(0).getString("code"));
        // The code is posted to vx/bind, a single success callback arrives, and the user info then
        // carries the WeChat name and avatar from the answer.
        assertEquals("[{\"code\":0,\"msg\":\"微信绑定成功\"}]", GameHost.callbacks("wxbind").toString());
        assertTrue(XSBusiSdk.isWXBind());
        JSONObject user = new JSONObject(XSSdk.getUserInfo());
        assertEquals("玩家小明", user.getString("wx_uname"));
        assertEquals("http://127.0.0.1/avatar.png", user.getString("wx_uavatar"));
    }

    @Test
    public void noWeChatRefusedCancelledOrServerErrorAnswerMinusOne() throws Exception {
        // With no WeChat installed, wxBind itself answers -1. The -4 and -2 responses and a server
        // error each add another -1 with their own message, and no account request follows.
        XSBusiSdk.wxBind();
        weChatAnswers(-4, null);
        weChatAnswers(-2, null);
        answer("vx/bind", "{'code':'40029','msg':'code无效'}");
        weChatAnswers(0, "CODE2");
        assertEquals("[" + result(-1, "请安装微信客户端", false) + ", " + result(-1, "用户拒绝授权", false) + ", "
                + result(-1, "用户取消授权", false) + ", " + result(-1, "code无效", false) + "]", GameHost.callbacks("wxbind").toString());
        assertFalse(XSBusiSdk.isWXBind());
        assertTrue(GameHost.posted("user/account/v2").isEmpty());
    }
}
