package com.cymerex.customteam_yjs.main.my.model;

/**
 * Gson model of one page of heart/send or heart/recv; the screen reads the rows one by one as
 * CommentListBean.
 */
public class MyHeartInfo {

    /**
     * One message: nick_name is the other side (the receiver of a sent message, the sender of a
     * received one), create_time in Unix seconds.
     */
    public static class CommentListBean {
        private String nick_name;
        private String content;
        private int create_time;

        public String getNick_name() {
            return nick_name;
        }

        public String getContent() {
            return content;
        }

        public int getCreate_time() {
            return create_time;
        }
    }
}
