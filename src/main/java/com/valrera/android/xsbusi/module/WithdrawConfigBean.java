/*
 * An account string together with the list of withdrawal options.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class WithdrawConfigBean {
    public String fjAccount;
    public List<WithdrawItemV3> withdrawConfigs;
}
