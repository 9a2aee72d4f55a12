/*
 * Holds the home page payload: the unread count, the banner slides, the common questions and the
 * leader avatars, each list with its own small row type that has getters and setters. Every list
 * field stays null when never assigned, so callers check each one before use.
 */
package com.cymerex.customteam_yjs.main.home.model;

import java.util.List;

/**
 * 首页数据（index）：未读消息数、轮播图、常见问题、领袖。热门文章（hot_articles）逐条解析为 HotArticlesBean，
 * 文章、产品列表和搜索结果也用它。
 */
public class HomeDataInfo {
    private int unread_total;
    private List<BannerListBean> banner_list;
    private List<QaListBean> qa_list;
    private List<LeaderListBean> leader_list;

    public int getUnread_total() {
        return unread_total;
    }

    public void setUnread_total(int unread_total) {
        this.unread_total = unread_total;
    }

    public List<BannerListBean> getBanner_list() {
        return banner_list;
    }

    public void setBanner_list(List<BannerListBean> banner_list) {
        this.banner_list = banner_list;
    }

    public List<QaListBean> getQa_list() {
        return qa_list;
    }

    public void setQa_list(List<QaListBean> qa_list) {
        this.qa_list = qa_list;
    }

    public List<LeaderListBean> getLeader_list() {
        return leader_list;
    }

    public void setLeader_list(List<LeaderListBean> leader_list) {
        this.leader_list = leader_list;
    }

    /**
     * 轮播图：kind 决定点击打开的页面，oid 为目标 id。
     */
    public static class BannerListBean {
        private String img;
        private int kind;
        private int oid;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public int getKind() {
            return kind;
        }

        public void setKind(int kind) {
            this.kind = kind;
        }

        public int getOid() {
            return oid;
        }

        public void setOid(int oid) {
            this.oid = oid;
        }
    }

    /**
     * This row carries only the question text and no id, so a tapped row can be told apart only by
     * its position. It is a different type from TeamDynamicStateInfo.QaListBean, which the
     * question adapter takes, even though both expose getQuestion.
     */
    public static class QaListBean {
        private String question;

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }
    }

    /**
     * This is a reduced leader row with only id and avatar. LeaderMienInfo.LeaderListBean adds
     * nick_name, title and summary, and the two types do not convert into each other.
     */
    public static class LeaderListBean {
        private int id;
        private String avatar;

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
    }

    /**
     * A flat row with id, title, cover and pv; with no nested objects, one instance stands for one
     * list entry, whichever list it came from.
     */
    public static class HotArticlesBean {
        private int id;
        private String title;
        private String title_img;
        private int pv;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle_img() {
            return title_img;
        }

        public void setTitle_img(String title_img) {
            this.title_img = title_img;
        }

        public int getPv() {
            return pv;
        }

        public void setPv(int pv) {
            this.pv = pv;
        }
    }
}
