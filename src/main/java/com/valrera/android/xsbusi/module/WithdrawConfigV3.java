/*
 * Response bean carrying a WithdrawConfigBean payload plus a long timeStamp.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawConfigV3 extends BaseRespBean {
    public WithdrawConfigBean data;
    public long timeStamp;
}
