/*
 * Balances kept by GameDataService: amount changes by deltas, while fjAmount is overwritten.
 */
package com.valrera.android.xsbusi.module;

public class UserAccount extends BaseRespBean {
    public int amount;
    public int fjAmount;
}
