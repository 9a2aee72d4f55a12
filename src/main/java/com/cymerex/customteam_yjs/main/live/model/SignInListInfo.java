package com.cymerex.customteam_yjs.main.live.model;

import java.util.List;

/**
 * Gson model of a room's sign-in list ("sign/lst"): the count, whether the asking user has signed
 * in (is_sign 0 = not yet), and one page of who signed. The draw list's rows use SignListBean too.
 */
public class SignInListInfo {

    private int sign_total;
    private int is_sign;
    private List<SignListBean> sign_list;

    public int getSign_total() {
        return sign_total;
    }

    public int getIs_sign() {
        return is_sign;
    }

    public List<SignListBean> getSign_list() {
        return sign_list;
    }

    public static class SignListBean {
        private String avatar;
        private String nick_name;
        private String group_name;

        public String getAvatar() {
            return avatar;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getGroup_name() {
            return group_name;
        }
    }
}
