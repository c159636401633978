/*
 * Tests XSBusiSdk and XSBusi as Unity calls them: config sync, account amounts, red packet offers
 * and claims, combine rewards, level reports, user binding and claim errors. Server answers are
 * set per path with GameHost.answer, using single-quoted JSON. config() answers the red packet
 * config path with items built by item(), then runs XSBusi.checkService and settles. Results are
 * read back through the SDK getters, the requests GameHost records as posted, and the callbacks
 * sent to Unity.
 */
package com.valrera.android.xsbusi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.unity3d.player.UnityPlayerActivity;
import com.valrera.android.sdk.GameHost;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.Constant;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.TreeSet;

/** Config sync, account, red packets, combine, level, binding and bonus as Unity calls them, then their rules. */
@RunWith(RobolectricTestRunner.class)
public class BusiJobsTest extends GameHost {
    static String item(int id, String more) {
        // Each item has base beans 100, types '0,1', redPackets '3,1', excess 7 and cd 30. more is
        // added after these keys, and the tests use a repeated key in it, such as 'cd' or 'types',
        // to override one default.
        return "{'id':" + id + ",'isdouble':2,'hasClose':1,'excess':7,'baseBeans':'100','types':'0,1','redPackets':'3,1','cd':30" + more + "}";
    }

    static void config(String conf, String... items) throws Exception {
        // With conf null, the check/conf answer already set is kept; the red packet answer always
        // has totalLimit 700.
        if (conf != null) GameHost.answer("check/conf", conf);
        GameHost.answer("base/tv/config/v4", "{'code':'0','data':{'totalLimit':700,'baseTvConfig':[" + String.join(",", items) + "]}}");
        XSBusi.checkService();
        GameHost.settle();
    }

    static JSONObject offer(int source) {
        // Each call asks for a new offer; when there is none, fastjson turns the null result into
        // a null object.
        return JSON.parseObject(XSBusiSdk.getRedPacketRewardConfig(source));
    }

    @Test
    public void configSyncWaitsForRedPacketsKeepsConfigsOverRestartAndFailure() throws Exception {
        // Before any sync the bonus amount is "0".
        assertEquals("0", XSBusiSdk.getBonusAmount());
        GameHost.answer("check/conf", "{'code':'0','bonusOpen':false}");
        XSBusi.checkService();
        // Polls for up to 400 × 25 ms = 10 s until the red packet config request is posted, then
        // waits half a second more; check/conf must still be unposted, because the sync waits for
        // red packets first.
        for (int i = 0; i < 400 && GameHost.posted("base/tv/config/v4").isEmpty(); i++) Thread.sleep(25);
        Thread.sleep(500);
        assertTrue(GameHost.posted("check/conf").isEmpty());
        GameHost.settle();
        // After settling, all four requests have been posted.
        for (String a : new String[]{"check/conf", "withdraw/config/v3", "withdraw/back", "daily/dividend"}) assertFalse(a, GameHost.posted(a).isEmpty());
        // The bean total, hidden bonus (bonusOpen false), bonus amount 1.88 and float reward CD 30
        // all come from the answers.
        assertEquals(300, XSBusiSdk.getBeansAmount());
        assertFalse(XSBusiSdk.isBonusShow());
        assertEquals("1.88", XSBusiSdk.getBonusAmount());
        assertEquals(30, XSBusiSdk.getFloatRewardCD());
        GameHost.reset();
        // After a reset with the red packet config path down, the float CD is still 30, so the
        // config is kept, and ERROR_CONFIG_RedPacketService is posted.
        down("base/tv/config/v4");
        XSBusi.checkService();
        GameHost.settle();
        assertEquals(30, XSBusiSdk.getFloatRewardCD());
        assertTrue(GameHost.posted("mvt").toString().contains("ERROR_CONFIG_RedPacketService"));
        GameHost.reset();
        // An empty check/conf answer does not undo bonusOpen false, and a later checkConfigUpdate
        // with bonusOpen false still leaves the bonus hidden.
        answer("check/conf", "");
        XSBusi.checkService();
        GameHost.settle();
        answer("check/conf", "{'code':'0','bonusOpen':false}");
        ServiceManager.getService(InitConfigService.class).checkConfigUpdate();
        GameHost.settle();
        assertFalse(XSBusiSdk.isBonusShow());
    }

    @Test
    public void accountKeepsAmountsAndToastsTheVideoReward() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        XSBusi.syncUserAccount("1000", "5");
        // syncUserAccount("1000", "5") sets beans and fj, which sum to 1005.
        assertEquals(1000 + 5, XSBusiSdk.getBeansAmount() + XSBusiSdk.getFjAmount());
        // onVideoRewardGet(8, 3) sets fj to 8, and the toast after a reward video names the 3.
        XSBusi.onVideoRewardGet(8, 3);
        assertEquals(8, XSBusiSdk.getFjAmount());
        GameHost.settle();
        XSAdSdk.showAd("{'ad_id':'1','ad_type':'reward_video','ad_source':'1'}");
        GameHost.settle();
        assertEquals("视频观看成功，获得3福券", GameHost.lastCallback("toast").getString("msg"));
    }

    @Test
    public void redPacketOfferedOpenedClosedClaimed() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Item 2 has types '0,0,1', item 3 adds fullScreen 1 with fullScreenparams 2, and item 5
        // keeps the defaults; 41 s of idling lets the ads load.
        config(null, item(2, ",'types':'0,0,1'"), item(3, ",'fullScreen':1,'fullScreenparams':2"), item(5, ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertEquals(30, XSBusiSdk.getRedPacketItemBySource(5).cd);
        XSBusiSdk.onRedPacketOpen(offer(2).getString("configId"));
        for (int i = 0; i < 2; i++) XSBusiSdk.onRedPacketClosed(offer(3).getString("configId"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GameHost.settle();
        String events = GameHost.posted("mvt").toString();
        // Opening source 2 posts an interstitial_show for source 2, and closing source 3 twice
        // posts a FullAD for source 3.
        assertTrue(events, events.contains("interstitial_show,source=2") && events.contains("FullAD,source=3"));
        JSONObject offer = offer(5);
        assertEquals(200, offer.getIntValue("videovalue"));
        int before = XSBusiSdk.getBeansAmount();
        XSBusiSdk.getRedPacketReward(offer.getString("configId"), true);
        GameHost.settle();
        var posted = GameHost.posted("red/beans").get(0);
        // A claim with video adds 200, and the red/beans body carries the new total, double=true
        // and type 16, the server task id for source 5 with video.
        assertEquals((before + 200) + ",true,16", posted.get("amount") + "," + posted.get("double") + "," + posted.get("type"));
        assertEquals(before + 200, XSBusiSdk.getBeansAmount());
        assertEquals(200, GameHost.lastCallback("beans_add_sync").getInt("addAmount"));
        assertEquals(0, GameHost.lastCallback("redpacket_got").getInt("code"));
        // The amount is also shown in the latest alert dialog.
        assertEquals("200红豆", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void combineRewardPaysOncePerCd() throws Exception {
        // With cd 1 second the first call pays 100, a second call inside the cd pays 0, and after
        // 1.1 s it pays 100 again.
        config(null, item(2, ",'cd':1"));
        int before = XSBusiSdk.getBeansAmount();
        assertEquals(100, XSBusiSdk.getCombineReward());
        assertEquals(0, XSBusiSdk.getCombineReward());
        assertEquals(before + 100, XSBusiSdk.getBeansAmount());
        Thread.sleep(1100);
        assertEquals(100, XSBusiSdk.getCombineReward());
    }

    @Test
    public void levelPostedAndKeyLevelTracked() throws Exception {
        // Level 2 leaves the UA parameter ending lv=0 and level 5 makes it lv=5; both levels are
        // posted to gate/num in order.
        XSBusiSdk.reportUserLevel(2);
        assertTrue(UnityNative.GetUAParam().endsWith("lv=0]"));
        XSBusiSdk.reportUserLevel(5);
        assertTrue(UnityNative.GetUAParam().endsWith("lv=5]"));
        GameHost.settle();
        var gates = GameHost.posted("gate/num");
        assertEquals("2,5", gates.get(0).getInt("gateNumber") + "," + gates.get(1).getInt("gateNumber"));
    }

    @Test
    public void bindUserInfoPostsOnceAndReturnsTheUser() throws Exception {
        // Binding the same id twice posts only once. The returned userId equals the udid, and
        // getUserInfo's userId equals the phone ID.
        JSONObject user = JSON.parseObject(XSSdk.bindUserInfo("tfj7"));
        GameHost.settle();
        XSSdk.bindUserInfo("tfj7");
        GameHost.settle();
        var binds = GameHost.posted("tfj/user");
        assertEquals("1tfj7", binds.size() + binds.get(0).getString("tfjId"));
        assertEquals(UnityNative.getUdid(), user.getString("userId"));
        assertEquals(UnityNative.getPhoneID(), JSON.parseObject(XSSdk.getUserInfo()).getString("userId"));
    }

    static int value(int source) {
        // Each call draws a new offer and returns its value field.
        return offer(source).getIntValue("value");
    }

    static void claim(int source) {
        XSBusiSdk.getRedPacketReward(offer(source).getString("configId"), false);
        GameHost.settle();
    }

    /**
     * Concatenates the types of n new offers, with "-" for each draw that gave no offer.
     */
    static String draws(int n, int source) {
        String s = "";
        for (int i = 0; i < n; i++) {
            var o = offer(source);
            s += o == null ? "-" : o.getIntValue("type");
        }
        return s;
    }

    @Test
    public void valueFromBaseBeansUntilDayOrSourceLimitAgainNextDay() throws Exception {
        // Source 7 draws base beans from 100 to 300, source 8 pays 150 and source 9 pays 600, both
        // with redBeanLimit 600, under the totalLimit of 700.
        config(null, item(7, ",'baseBeans':'100,300'"), item(8, ",'baseBeans':'150','redBeanLimit':600"), item(9, ",'baseBeans':'600','redBeanLimit':600"));
        TreeSet<Integer> seen = new TreeSet<>();
        for (int i = 0; i < 50; i++) seen.add(value(7));
        assertTrue(seen.toString(), seen.size() > 1 && seen.first() >= 100 && seen.last() <= 300);
        // Claiming 600 fills source 9's limit, so its value drops to the excess 7 while source 8
        // still offers 150. Claiming that 150 brings the day to 750, past 700, so source 7 also
        // offers 7.
        claim(9);
        assertEquals("7,150", value(9) + "," + value(8));
        claim(8);
        assertEquals(7, value(7));
        // Moving the gain date back to a past day restores 600 and 150.
        DataCenter.putString(GameDataService.RED_BEANS_GAIN_DATE, "00-01-01");
        assertEquals("600,150", value(9) + "," + value(8));
    }

    @Test
    public void typeByWeightsFloatCapsAndRandomScenes() throws Exception {
        // Empty or all-zero weights give -1; "0,0,5,0" gives 2, the only nonzero weight; in 50
        // draws, "1,0,1" never gives index 1.
        assertEquals("-1,-1,2", Utils.randomArrayIndex("") + "," + Utils.randomArrayIndex("0,0") + "," + Utils.randomArrayIndex("0,0,5,0"));
        TreeSet<Integer> seen = new TreeSet<>();
        for (int i = 0; i < 50; i++) seen.add(Utils.randomArrayIndex("1,0,1"));
        assertEquals("[0, 2]", seen.toString());
        // With floatOpen false, source 1 gets no offer; source 4, with scene 2 and sceneParmas 50,
        // gives both no offer and type 1 within 60 draws.
        config("{'code':'0','floatOpen':false}", item(1, ""), item(4, ",'scene':2,'sceneParmas':50"));
        assertNull(offer(1));
        String chance = draws(60, 4);
        assertTrue(chance, chance.contains("-") && chance.contains("1"));
        GameHost.reset();
        // With scene 1 and sceneParmas 2, the draws come in fixed sequences: "122-" for source 1
        // and "-1-1" for source 4.
        config(null, item(1, ""), item(4, ",'scene':1,'sceneParmas':2"));
        assertEquals("122-", draws(4, 1));
        assertEquals("-1-1", draws(4, 4));
    }

    @Test
    public void claimErrorsRunningClaimCdsAndTaskIds() throws Exception {
        // Before any config, each of the three CDs is Integer.MAX_VALUE.
        assertEquals(3L * Integer.MAX_VALUE, XSBusiSdk.getFloatRewardCD() + XSBusiSdk.getCDRewardCD() + XSBusiSdk.getRedCarCD());
        config(null, item(1, ""), item(6, ",'cd':0"));
        assertEquals(30, XSBusiSdk.getFloatRewardCD());
        assertEquals(Integer.MAX_VALUE, XSBusiSdk.getCDRewardCD());
        // An unknown configId answers -1. Claiming the same offer twice posts once. A server code
        // 9 answer, then a network failure, each give -1 with their own messages, in the order the
        // callbacks are checked below.
        XSBusiSdk.getRedPacketReward("none", false);
        String id = offer(6).getString("configId");
        XSBusiSdk.getRedPacketReward(id, false);
        XSBusiSdk.getRedPacketReward(id, false);
        GameHost.settle();
        assertEquals(1, GameHost.posted("red/beans").size());
        GameHost.answer("red/beans", "{'code':'9','msg':'领取太频繁'}");
        claim(6);
        down("red/beans");
        claim(6);
        String got = "";
        for (var cb : GameHost.callbacks("redpacket_got")) got += cb.getInt("code") + cb.getString("msg") + ",";
        assertEquals("-1未找到对应的红包配置,0领取成功,-1领取太频繁,-1网络异常，请稍后重试,", got);
        String ids = "";
        // Server task ids for sources 1 to 6 with video, then source 1 without: 4, -1, 14, 15, 16,
        // 16, 5.
        for (int r = 1; r <= 6; r++) ids += Constant.getServerTaskId(r, true) + ",";
        assertEquals("4,-1,14,15,16,16,5", ids + Constant.getServerTaskId(1, false));
    }
}
