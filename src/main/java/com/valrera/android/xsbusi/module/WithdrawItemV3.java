/*
 * One withdrawal option whose numeric fields can be refreshed from another instance.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawItemV3 {
    public int id;
    public int fjBeans;
    public int residue;
    public String balance;
    public int type;
    public int redBeans;


    /**
     * Copies every field except balance, which keeps its current value; a null item leaves this
     * instance unchanged.
     */
    public void updateItem(WithdrawItemV3 item) {
        if (item != null) {
            this.id = item.id;
            this.redBeans = item.redBeans;
            this.fjBeans = item.fjBeans;
            this.type = item.type;
            this.residue = item.residue;
        }
    }
}
