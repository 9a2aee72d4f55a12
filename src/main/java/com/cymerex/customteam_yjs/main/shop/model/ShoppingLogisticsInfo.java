package com.cymerex.customteam_yjs.main.shop.model;

import java.util.List;

/**
 * Gson model of a parcel's tracking (mall/express "result"): carrier, number, delivery state
 * (a number in text; 3 = signed for) and its steps, newest first.
 */
public class ShoppingLogisticsInfo {

    private String expName;
    private String number;
    private String deliverystatus;
    private List<ListBean> list;

    public String getExpName() {
        return expName;
    }

    public String getNumber() {
        return number;
    }

    public String getDeliverystatus() {
        return deliverystatus;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One tracking step: what happened and when (text).
     */
    public static class ListBean {
        private String time;
        private String status;

        public String getTime() {
            return time;
        }

        public String getStatus() {
            return status;
        }
    }
}
