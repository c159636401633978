/*
 * Holder for a bind outcome: a code and a message, both set by the constructor.
 */
package com.valrera.android.xsbusi.gamemodule;

public class WxBindResult {
    public int code;
    public String msg;

    public WxBindResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
