package com.valrera.android.xsbusi.gamemodule;

import java.util.UUID;

public class RedPacketRewardConfig {
    /**
     * Every new instance gets a fresh random UUID, so configs with equal values still have
     * different ids.
     */
    public String configId = UUID.randomUUID().toString();
    public int value;
    public int type;
    public int videovalue;
    public int rid;
    public boolean closeable;
    public int sourceId;
    public int index;
    public int doublevalue;
}
