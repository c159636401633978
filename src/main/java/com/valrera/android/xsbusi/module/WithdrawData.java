/*
 * An account string paired with a single withdrawal option.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawData {
    public String fjAccount;
    public WithdrawItemV3 withdrawConfigs;
}
