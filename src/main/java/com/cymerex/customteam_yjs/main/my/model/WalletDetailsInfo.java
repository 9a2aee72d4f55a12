/*
 * Holds one set of wallet transaction data as plain fields with getters and setters: a total count
 * and a list of transaction entries. It carries no logic of its own.
 */
package com.cymerex.customteam_yjs.main.my.model;

import java.util.List;

public class WalletDetailsInfo {

    /**
     * Stored apart from trans_list, so nothing here ties it to the list's size.
     */
    private int trans_total;
    private List<TransListBean> trans_list;

    public int getTrans_total() {
        return trans_total;
    }

    public void setTrans_total(int trans_total) {
        this.trans_total = trans_total;
    }

    public List<TransListBean> getTrans_list() {
        return trans_list;
    }

    public void setTrans_list(List<TransListBean> trans_list) {
        this.trans_list = trans_list;
    }

    /**
     * Each entry holds its type codes trans_type and dtype, a float coin amount, a remark, and
     * create_time as an int, with no validation.
     */
    public static class TransListBean {

        private int trans_type;
        private float coin;
        private int dtype;
        private String remark;
        private int create_time;

        public int getTrans_type() {
            return trans_type;
        }

        public void setTrans_type(int trans_type) {
            this.trans_type = trans_type;
        }

        public float getCoin() {
            return coin;
        }

        public void setCoin(float coin) {
            this.coin = coin;
        }

        public int getDtype() {
            return dtype;
        }

        public void setDtype(int dtype) {
            this.dtype = dtype;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getCreate_time() {
            return create_time;
        }

        public void setCreate_time(int create_time) {
            this.create_time = create_time;
        }
    }
}
