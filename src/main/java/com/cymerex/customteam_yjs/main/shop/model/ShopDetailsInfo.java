package com.cymerex.customteam_yjs.main.shop.model;

/**
 * Gson model of one goods item's details (mall/goods) and the number of items in the user's cart.
 */
public class ShopDetailsInfo {

    private GoodsBean goods;
    private int cart_item_count;

    public GoodsBean getGoods() {
        return goods;
    }

    public int getCart_item_count() {
        return cart_item_count;
    }

    /**
     * album holds the banner's image addresses separated by commas; detail is HTML.
     */
    public static class GoodsBean {
        private String title;
        private String title_img;
        private String summary;
        private String album;
        private float price;
        private int sell_number;
        private String detail;

        public String getTitle() {
            return title;
        }

        public String getTitle_img() {
            return title_img;
        }

        public String getSummary() {
            return summary;
        }

        public String getAlbum() {
            return album;
        }

        public float getPrice() {
            return price;
        }

        public int getSell_number() {
            return sell_number;
        }

        public String getDetail() {
            return detail;
        }
    }
}
