package com.cymerex.customteam_yjs.main.my.model;

/**
 * One bank of my/banks, to withdraw to.
 */
public class BankListInfo {

    private int id;
    private String bank_name;

    public int getId() {
        return id;
    }

    public String getBank_name() {
        return bank_name;
    }
}
