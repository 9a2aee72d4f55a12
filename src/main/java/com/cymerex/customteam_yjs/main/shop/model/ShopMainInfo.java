package com.cymerex.customteam_yjs.main.shop.model;

import java.util.List;

/**
 * Gson model of one page of the mall's goods (mall/goods/lst); goods_total counts all pages.
 */
public class ShopMainInfo {

    private int goods_total;
    private List<GoodsListBean> goods_list;

    public int getGoods_total() {
        return goods_total;
    }

    public List<GoodsListBean> getGoods_list() {
        return goods_list;
    }

    /**
     * One goods item of the grid; price in yuan.
     */
    public static class GoodsListBean {
        private int id;
        private String title;
        private String title_img;
        private float price;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle_img() {
            return title_img;
        }

        public float getPrice() {
            return price;
        }
    }
}
