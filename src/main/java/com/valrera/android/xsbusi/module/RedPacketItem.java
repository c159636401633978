/*
 * Flat field bag for one red-packet entry: mostly ints, with baseBeans, types and redPackets kept
 * as strings.
 */
package com.valrera.android.xsbusi.module;

public class RedPacketItem {
    public int id;
    public int isdouble;
    public int hasClose;
    public int excess;
    public int redBeanLimit;
    public String baseBeans;
    public String types;
    public String redPackets;
    public int cd;
    public int scene;
    public int sceneParmas;
    public int fullScreen;
    public int fullScreenparams;
}
