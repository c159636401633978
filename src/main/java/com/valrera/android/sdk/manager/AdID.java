/*
 * Resolves the placement ID for an ad type and the current distribution channel. Each type has a
 * public HashMap keyed by channel whose entries override a private default ID. getAdID looks up
 * ChannelTools.getChannel() in that map and falls back to the default when the channel has no
 * entry.
 */
package com.valrera.android.sdk.manager;

import com.valrera.android.sdk.utils.ChannelTools;

import java.util.HashMap;

public class AdID {

    //头条的ID
    private static final String REWARD_PLACEMENTID = "YOUR_REWARD_PLACEMENT_ID";
    private static final String FULL_PLACEMENTID= "YOUR_FULL_PLACEMENT_ID";

    //聚合头条的id
    public static final String SPLASH = "YOUR_SPLASH_PLACEMENT_ID";
    /**
     * Type keys that getAdID accepts; SPLASH is itself a placement ID and has no branch there.
     */
    public static final String INTER_AD = "inter_ad";
    public static final String NATIVE_AD = "native_ad";
    public static final String BANNER_AD = "banner_ad";
    public static final String FULL_VIDEO = "full_video";
    public static final String REWARD_VIDEO = "reward_video";
    public static final String REWARD2_VIDEO = "reward2_video";

    private static final String REWARD2_PLACEMENTID = "YOUR_REWARD2_PLACEMENT_ID";

    private static final String INTER_PLACEMENTID = "YOUR_INTER_PLACEMENT_ID";
    private static final String NATIVE_PLACEMENTID = "YOUR_NATIVE_PLACEMENT_ID";
    private static final String BANNER_PLACEMENTID = "YOUR_BANNER_PLACEMENT_ID";

    /**
     * Keyed by channel; these maps start empty and init adds nothing, so lookups return the
     * defaults until entries are put in.
     */
    public static HashMap<String,String> hashMapFull = new HashMap<>();
    public static HashMap<String,String> hashMapReward = new HashMap<>();
    public static HashMap<String,String> hashMapReward2 = new HashMap<>();
    public static HashMap<String,String> hashMapInter = new HashMap<>();
    public static HashMap<String,String> hashMapNative = new HashMap<>();
    public static HashMap<String,String> hashMapBanner = new HashMap<>();

    public static void init(){

    }

    public static String getAdID(String type){

        // Example: for REWARD2_VIDEO with no hashMapReward2 entry for the channel,
        // REWARD2_PLACEMENTID is returned. Any type matching no branch returns null, and a null
        // type throws NullPointerException at the first equals.
        String channel = ChannelTools.getChannel();

        if (type.equals(FULL_VIDEO)){
            if (hashMapFull.get(channel) == null){
                return FULL_PLACEMENTID;
            }
            return  hashMapFull.get(channel);
        }

        if (type.equals(REWARD_VIDEO)){
            if (hashMapReward.get(channel) == null){
                return REWARD_PLACEMENTID;
            }

            return  hashMapReward.get(channel);
        }

        if (type.equals(REWARD2_VIDEO)){
            if (hashMapReward2.get(channel) == null){
                return REWARD2_PLACEMENTID;
            }

            return  hashMapReward2.get(channel);
        }
        if (type.equals(INTER_AD)){
            if (hashMapInter.get(channel) == null){
                return INTER_PLACEMENTID;
            }

            return  hashMapInter.get(channel);
        }

        if (type.equals(NATIVE_AD)){
            if (hashMapNative.get(channel) == null){
                return NATIVE_PLACEMENTID;
            }

            return  hashMapNative.get(channel);
        }

        if (type.equals(BANNER_AD)){
            if (hashMapBanner.get(channel) == null){
                return BANNER_PLACEMENTID;
            }

            return  hashMapBanner.get(channel);
        }
        return null;

    }

}
