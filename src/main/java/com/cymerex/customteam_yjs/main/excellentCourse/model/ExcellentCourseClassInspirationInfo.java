/*
 * Defines one comment row, shared by learner insights, shares and messages: the author (uid,
 * avatar, nick_name), the text, the creation time, the like count and the current user's like
 * flag. All fields are read through getters only.
 */
package com.cymerex.customteam_yjs.main.excellentCourse.model;

/**
 * 评论（学员感悟、学员分享、留言）
 */
public class ExcellentCourseClassInspirationInfo {
    public static class ComListBean {
        private int id;
        private int uid;
        private String avatar;
        private String nick_name;
        private String content;
        /** 秒 */
        private int create_time;
        private int like_count;
        /** 1 当前用户已点赞 */
        private int liked;

        public int getId() {
            return id;
        }

        public int getUid() {
            return uid;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getContent() {
            return content;
        }

        /**
         * The value is int seconds, so convert with create_time * 1000L; in int arithmetic
         * 1,500,000,000 * 1000 overflows.
         */
        public int getCreate_time() {
            return create_time;
        }

        public int getLike_count() {
            return like_count;
        }

        public int getLiked() {
            return liked;
        }
    }
}
