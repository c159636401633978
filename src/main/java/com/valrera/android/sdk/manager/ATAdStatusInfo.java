/*
 * Snapshot of one ad service's state, namely whether an ad is ready, whether a load is running,
 * and its eCPM. The eCPM sits in an inner TopAdInfo that the constructor always creates, so
 * getATTopAdInfo never returns null.
 */
package com.valrera.android.sdk.manager;

public class ATAdStatusInfo {

    private TopAdInfo info;
    private boolean ready;

    private boolean loading;
    public ATAdStatusInfo(boolean ready, boolean loading, double ecpm){
        this.info = new TopAdInfo();
        this.info.ecpm = ecpm;
        this.ready =ready;
        this.loading =loading;
    }


    public boolean isReady() {
        return ready;
    }

    public boolean isLoading() {
        return loading;
    }

    public ATAdStatusInfo.TopAdInfo getATTopAdInfo(){

        return this.info;
    }
    public class TopAdInfo{
        public double ecpm;

        public double getEcpm(){
            return ecpm;
        }
    }
}
