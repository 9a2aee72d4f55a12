/*
 * Holds one page of the circle-of-friends feed: the total count across pages and the rows of this
 * page. Each row has an author, a time, text, pipe-joined image paths, three counters and two
 * flags for the current user. Unlike the course models this one has setters, so a row can be
 * edited in place, for example after a like, without reloading the page.
 */
package com.cymerex.customteam_yjs.main.hairRing.model;

import java.util.List;

/**
 * feeling/lst 的数据：朋友圈素材总数和一页素材。
 */
public class CircleFriendInfo {

    /**
     * This is the total over all pages, not this page's size: with 25 in total and 20 rows loaded,
     * one more page remains.
     */
    private int feeling_total;
    private List<FeelingListBean> feeling_list;

    public int getFeeling_total() {
        return feeling_total;
    }

    public void setFeeling_total(int feeling_total) {
        this.feeling_total = feeling_total;
    }

    public List<FeelingListBean> getFeeling_list() {
        return feeling_list;
    }

    public void setFeeling_list(List<FeelingListBean> feeling_list) {
        this.feeling_list = feeling_list;
    }

    public static class FeelingListBean {
        private int id;
        private String avatar;
        private String nick_name;
        /** 秒 */
        private int create_time;
        private String content;
        /** 图片地址，用 "|" 分隔 */
        private String img;
        private int like_count;
        private int collect_count;
        private int share_count;
        /** 1 = 我已点赞 */
        private int liked;
        /** 1 = 我已收藏 */
        private int collected;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        /**
         * The value is seconds as an int, so multiply by 1000L, not 1000, to get milliseconds;
         * 1,500,000,000 * 1000 overflows int.
         */
        public int getCreate_time() {
            return create_time;
        }

        public void setCreate_time(int create_time) {
            this.create_time = create_time;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * String.split takes a regex, so split with "\\|": "a.jpg|b.jpg" gives two paths, while
         * "|" alone splits between every character. An empty string still gives one empty element,
         * and null throws.
         */
        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public int getLike_count() {
            return like_count;
        }

        public void setLike_count(int like_count) {
            this.like_count = like_count;
        }

        public int getCollect_count() {
            return collect_count;
        }

        public void setCollect_count(int collect_count) {
            this.collect_count = collect_count;
        }

        public int getShare_count() {
            return share_count;
        }

        public void setShare_count(int share_count) {
            this.share_count = share_count;
        }

        public int getLiked() {
            return liked;
        }

        /**
         * This sets only the flag; like_count is a separate field, so a toggle must change both.
         */
        public void setLiked(int liked) {
            this.liked = liked;
        }

        public int getCollected() {
            return collected;
        }

        public void setCollected(int collected) {
            this.collected = collected;
        }
    }
}
