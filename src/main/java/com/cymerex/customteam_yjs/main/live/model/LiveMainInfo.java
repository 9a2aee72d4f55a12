/*
 * Describes one row of the live list: the room's id and title, the host's avatar and name, status,
 * viewer total, start time in seconds, page views and is_req_pwd, all read through getters only.
 */
package com.cymerex.customteam_yjs.main.live.model;

/**
 * 直播列表
 */
public class LiveMainInfo {
    public static class LiveListBean {
        private int id;
        private String title;
        private String avatar;
        private String nick_name;
        /** 0 正在直播，1 预告，其他 回放 */
        private int status;
        private int member_total;
        /** 秒 */
        private int start_time;
        private int pv;
        private int is_req_pwd;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNick_name() {
            return nick_name;
        }

        /**
         * Any status other than 0 or 1, such as 2 or -1, falls into playback, so a new status code
         * would show as playback.
         */
        public int getStatus() {
            return status;
        }

        public int getMember_total() {
            return member_total;
        }

        public int getStart_time() {
            return start_time;
        }

        public int getPv() {
            return pv;
        }

        public int getIs_req_pwd() {
            return is_req_pwd;
        }
    }
}
