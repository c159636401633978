/*
 * One record with an id, a string amount, an int status and createTime as a string.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawRecord {
    public int id;
    public String amount;
    public int status;
    public String createTime;
}
