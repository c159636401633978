/*
 * One entry of the WithdrawBackBean list: an id, the returnd flag and the amount as a string.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawBack {
    public int id;
    public boolean returnd;
    public String amount;
}
