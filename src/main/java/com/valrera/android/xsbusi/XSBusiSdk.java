/*
 * Static facade the game calls for red-packet, currency, withdrawal and bonus features, each
 * method looking up one registered service and delegating to it. Methods that return objects
 * serialize them with fastjson, so the game receives JSON strings. None catch exceptions, so a
 * call before XSBusi.init, or for a service whose construction failed, throws a
 * NullPointerException to the caller. WeChat binding goes through WxHandler and the bound check
 * through UnityNative, not through the services.
 */
package com.valrera.android.xsbusi;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardConfig;
import com.valrera.android.xsbusi.module.RedPacketItem;
import com.valrera.android.xsbusi.service.BonusService;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketService;
import com.valrera.android.xsbusi.service.WithdrawServiceV3;

public class XSBusiSdk {
    /**
     * Always passes 0 as the second argument, so only the source selects the config.
     */
    public static String getRedPacketRewardConfig(int source){
        RedPacketService redPacketService = ServiceManager.getService(RedPacketService.class);
        RedPacketRewardConfig item = redPacketService.getRedPacketRewardConfig(source,0);
        return JSON.toJSONString(item);
    }
    /**
     * Returns nothing, so any reward outcome reaches the game through the service, not through
     * this call.
     */
    public static void getRedPacketReward(String source,boolean double_reward){
        RedPacketService redPacketService = ServiceManager.getService(RedPacketService.class);
        redPacketService.getRedPacketReward(source,double_reward);
    }
    public static int getBeansAmount(){
        GameDataService gameDataService = ServiceManager.getService(GameDataService.class);
        return gameDataService.getAmount();
    }
    public static int getFjAmount(){
        GameDataService gameDataService = ServiceManager.getService(GameDataService.class);
        return gameDataService.getFjAmount();
    }
    public static int getCombineReward(){
        RedPacketService redPacketService = ServiceManager.getService(RedPacketService.class);
        return redPacketService.getCombineReward();
    }
    public static RedPacketItem getRedPacketItemBySource(int source){
        RedPacketService redPacketService = ServiceManager.getService(RedPacketService.class);
        return redPacketService.getRedPacketItemById(source);
    }
    /**
     * Serializes the same WithdrawServiceV3 game config as getNewWithdrawConfig, so both return
     * the same JSON.
     */
    public static String getWithdrawConfig(){
        WithdrawServiceV3 withdrawService = ServiceManager.getService(WithdrawServiceV3.class);
        return JSON.toJSONString(withdrawService.getGameConfig());

    }
    public static void wxBind(){
        WxHandler.getInstance().wxLoginWithdraw();
    }

    /**
     * Treats registration with UnityNative as the bound state.
     */
    public static boolean isWXBind() {
       return UnityNative.hasRegister();
    }
    public static long getFloatRewardCD(){
        RedPacketService redPacketService = ServiceManager.getService(RedPacketService.class);
        return redPacketService.getFloatCDTime();

    }
    public static long getCDRewardCD(){
        return ServiceManager.getService(RedPacketService.class).getCDRewardCD();
    }
    public static long getRedCarCD(){
        return ServiceManager.getService(RedPacketService.class).getRedCarCD();
    }
    public static void onRedPacketClosed(String source){
        ServiceManager.getService(RedPacketService.class).onRedPacketClosed(source);

    }
    public static void onRedPacketOpen(String source){
        ServiceManager.getService(RedPacketService.class).onRedPacketOpen(source);
    }
    public static String getNewWithdrawConfig(){
        return JSON.toJSONString(ServiceManager.getService(WithdrawServiceV3.class).getGameConfig());

    }
    /**
     * The cash id goes to the service unchecked.
     */
    public static void withdraw(int cashId){
        ServiceManager.getService(WithdrawServiceV3.class).withdraw(cashId);
    }
    public static void getWithdrawRecord(int pageId){
        ServiceManager.getService(WithdrawServiceV3.class).getWithdrawRecord(pageId);
    }
    public static boolean isWithdrawRedotShow(){
        return  ServiceManager.getService(WithdrawServiceV3.class).isWithdrawRedotShow();
    }
    public static void reportUserLevel(int level){
        ServiceManager.getService(RedPacketService.class).reportUserLevel(level);
    }
    /**
     * Visibility comes from InitConfigService, while the amount comes from BonusService.
     */
    public static boolean isBonusShow(){
        return  ServiceManager.getService(InitConfigService.class).isBonusOpen();
    }
    public static String getBonusAmount(){
        return ServiceManager.getService(BonusService.class).getBonusValue();
    }

}
