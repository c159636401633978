/*
 * Response bean carrying a WithdrawData payload on top of code and msg.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawBeanV3 extends BaseRespBean {
    public WithdrawData data;
}
