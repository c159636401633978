/*
 * Response bean whose data is the list of WithdrawRecord entries itself, with no wrapper.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class WithdrawRecordList extends BaseRespBean {
    public List<WithdrawRecord> data;
}
