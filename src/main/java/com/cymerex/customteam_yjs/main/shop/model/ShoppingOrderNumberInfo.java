package com.cymerex.customteam_yjs.main.shop.model;

/**
 * Gson model of a single-goods order to pay (shop/order): its shipping address (null when there
 * is none) and the order.
 */
public class ShoppingOrderNumberInfo {

    private AddressBean address;
    private OrderBean order;

    public AddressBean getAddress() {
        return address;
    }

    public OrderBean getOrder() {
        return order;
    }

    public static class AddressBean {
        private int id;
        private String reciver_name;
        private String mobile;
        private String province;
        private String city;
        private String area;
        private String address;

        public int getId() {
            return id;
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
    }

    /**
     * The order: its goods' name and image, the number bought and the price of all of them.
     */
    public static class OrderBean {
        private int id;
        private int create_time;
        private String img;
        private String goods_name;
        private float price_total;
        private int number;

        public int getId() {
            return id;
        }

        public int getCreate_time() {
            return create_time;
        }

        public String getImg() {
            return img;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public float getPrice_total() {
            return price_total;
        }

        public int getNumber() {
            return number;
        }
    }
}
