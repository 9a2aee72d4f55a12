package com.cymerex.customteam_yjs.main.shop.model;

import java.util.List;

/**
 * Gson model of the user's cart (mall/cart/lst).
 */
public class ShopTrolleyInfo {

    private List<CartListBean> cart_list;

    public List<CartListBean> getCart_list() {
        return cart_list;
    }

    /**
     * One cart entry: id is the entry's own id (what an order is made of), goods_id the goods.
     * selected is only kept on the screen.
     */
    public static class CartListBean {
        private int id;
        private int goods_id;
        private String goods_name;
        private String title_img;
        private float price;
        private int number;
        private boolean selected;

        public int getId() {
            return id;
        }

        public int getGoods_id() {
            return goods_id;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public String getTitle_img() {
            return title_img;
        }

        public float getPrice() {
            return price;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
