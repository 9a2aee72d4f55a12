package com.cymerex.customteam_yjs.main.live.model;

/**
 * Gson model of the gift ranking ("live/rank"): each row of gift_list is one giver and the sum of
 * what that giver gave. Field names match the JSON keys.
 */
public class LiveListPlaybackInfo {

    public static class SessionListBean {
        private String avatar;
        private String nick_name;
        private float money;

        public String getAvatar() {
            return avatar;
        }

        public String getNick_name() {
            return nick_name;
        }

        public float getMoney() {
            return money;
        }
    }
}
