/*
 * Response bean whose data holds the list of WithdrawBack entries.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class WithdrawBackBean extends BaseRespBean {
    public Data data;

    public static class Data {
        public List<WithdrawBack> withdraws;
    }
}
