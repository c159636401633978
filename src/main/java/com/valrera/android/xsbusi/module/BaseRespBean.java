/*
 * Shared code and msg string fields for the response beans that extend this class.
 */
package com.valrera.android.xsbusi.module;

public class BaseRespBean {
    public String code;
    public String msg;
}
