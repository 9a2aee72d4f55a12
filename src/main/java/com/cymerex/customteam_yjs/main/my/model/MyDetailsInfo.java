package com.cymerex.customteam_yjs.main.my.model;

/**
 * Gson model of the personal centre's data (my/index): the user and the counts shown on the 我的
 * tab. Field names match the JSON keys.
 */
public class MyDetailsInfo {

    private UserBean user;
    private int collect_count;
    private int order_count;
    private int learn_count;

    public UserBean getUser() {
        return user;
    }

    public int getCollect_count() {
        return collect_count;
    }

    public int getOrder_count() {
        return order_count;
    }

    public int getLearn_count() {
        return learn_count;
    }

    /**
     * The user's profile, anchor rights and money (yuan): money is the balance, tradeable_money
     * the part that may be withdrawn.
     */
    public static class UserBean {
        private int id;
        private String avatar;
        private String nick_name;
        private String group_name;
        private String level_name;
        private int is_group_anchor;
        private int is_anchor;
        private double money;
        private double tradeable_money;

        public int getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getGroup_name() {
            return group_name;
        }

        public String getLevel_name() {
            return level_name;
        }

        public int getIs_group_anchor() {
            return is_group_anchor;
        }

        public int getIs_anchor() {
            return is_anchor;
        }

        public double getMoney() {
            return money;
        }

        public double getTradeable_money() {
            return tradeable_money;
        }
    }
}
