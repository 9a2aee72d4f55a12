/*
 * Models one mall order. The wrapper holds an OrderBean that carries the order's figures, a
 * shipping address flattened into separate fields, and a list of ItemsBean goods lines. There are
 * only getters, so values come only from parsing the reply.
 */
package com.cymerex.customteam_yjs.main.shop.model;

import java.util.List;

/**
 * Gson model of one mall order (mall/order), also the rows of mall/order/lst.
 */
public class ShopTrolleyCloseInfo {

    /**
     * This is null when the reply carries no order.
     */
    private OrderBean order;

    public OrderBean getOrder() {
        return order;
    }

    /**
     * An order with its shipping address (address_id 0: none yet) and goods. status: 0 to pay,
     * 1 to ship, 2 shipped, 3 done; express_id is the tracking number once shipped.
     */
    public static class OrderBean {
        private int id;
        private String sn;
        private int create_time;
        private int status;
        /**
         * A float stores amounts approximately, so 19.9 reads back as 19.8999996…; showing it
         * needs rounding to two places.
         */
        private float pay_money;
        private int item_count;
        /**
         * A String, so tracking numbers keep leading zeros and letters.
         */
        private String express_id;
        private int address_id;
        private String reciver_name;
        private String mobile;
        /**
         * The address arrives as separate province, city, area and street fields rather than as a
         * nested object.
         */
        private String province;
        private String city;
        private String area;
        private String address;
        /**
         * This is null when the reply has no items.
         */
        private List<ItemsBean> items;

        public int getId() {
            return id;
        }

        public String getSn() {
            return sn;
        }

        public int getCreate_time() {
            return create_time;
        }

        public int getStatus() {
            return status;
        }

        public float getPay_money() {
            return pay_money;
        }

        public int getItem_count() {
            return item_count;
        }

        public String getExpress_id() {
            return express_id;
        }

        public int getAddress_id() {
            return address_id;
        }

        public String getReciver_name() {
            return reciver_name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getArea() {
            return area;
        }

        public String getAddress() {
            return address;
        }

        public List<ItemsBean> getItems() {
            return items;
        }

        /**
         * One goods line of an order; price_total = price × number.
         */
        public static class ItemsBean {
            private String goods_name;
            private String title_img;
            private int number;
            /**
             * For 3 units at 9.90 this reads 29.7. The unit price is not carried, so it would have
             * to be price_total / number, which has no value when number is 0.
             */
            private float price_total;

            public String getGoods_name() {
                return goods_name;
            }

            public String getTitle_img() {
                return title_img;
            }

            public int getNumber() {
                return number;
            }

            public float getPrice_total() {
                return price_total;
            }
        }
    }
}
