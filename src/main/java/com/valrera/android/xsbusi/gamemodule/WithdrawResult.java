/*
 * Result holder whose code, message and toast flag are all set by the constructor.
 */
package com.valrera.android.xsbusi.gamemodule;

public class WithdrawResult {
    public int code;
    public String msg;
    public boolean toast;

    public WithdrawResult(int code, String msg, boolean toast) {
        this.code = code;
        this.msg = msg;
        this.toast = toast;
    }
}
