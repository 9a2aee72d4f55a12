/*
 * Holds the login reply: a token plus a MeBean with the user's profile, as plain getters and
 * setters with no logic. Field names such as nick_name and rc_token mirror the reply's keys, so
 * renaming a field changes which key fills it.
 */
package com.cymerex.customteam_yjs.main.login.model;

/**
 * 描述：登录返回（login/login 的 data）：token 与用户资料
 */
public class LoginInfo {

    private String token;
    private MeBean me;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public MeBean getMe() {
        return me;
    }

    public void setMe(MeBean me) {
        this.me = me;
    }

    /**
     * Each field stays null, or 0 for id, when the reply leaves it out.
     */
    public static class MeBean {
        private int id;
        private String username;
        private String mobile;
        private String nick_name;
        private String avatar;
        private String rc_token;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getRc_token() {
            return rc_token;
        }

        public void setRc_token(String rc_token) {
            this.rc_token = rc_token;
        }
    }
}
