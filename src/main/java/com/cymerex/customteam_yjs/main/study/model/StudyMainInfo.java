/*
 * Holds only the nested LiveListBean, one live entry on the study home page; the outer class has
 * no fields of its own.
 */
package com.cymerex.customteam_yjs.main.study.model;

/**
 * 学习首页的直播条目（StudyMainLiveAdapter）
 */
public class StudyMainInfo {

    /**
     * Every field has a getter and none a setter, so an entry is read-only once Gson has filled
     * it.
     */
    public static class LiveListBean {
        private int id;
        private String avatar;
        private String nick_name;
        /** 0 正在直播 */
        private int kind;
        private String password;
        private int member_number;
        /**
         * Kept as the plain int received; nothing here converts it to a date.
         */
        private int begin_time;
        private String title;

        public int getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNick_name() {
            return nick_name;
        }

        public int getKind() {
            return kind;
        }

        public String getPassword() {
            return password;
        }

        public int getMember_number() {
            return member_number;
        }

        public int getBegin_time() {
            return begin_time;
        }

        public String getTitle() {
            return title;
        }
    }
}
