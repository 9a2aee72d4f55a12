/*
 * Holds one page of the leader introduction list: a header image, a total, and this page's rows,
 * each with id, avatar, name, title and summary. Setters let callers build or patch a page
 * locally.
 */
package com.cymerex.customteam_yjs.main.home.model;

import java.util.List;

/**
 * 领袖介绍列表（leader/lst）：头图、该级别领袖总数和一页领袖。
 */
public class LeaderMienInfo {
    private String bg_img;
    /**
     * This is the count across all pages; comparing it with the rows loaded so far, for example 12
     * of 30, tells whether to request another page.
     */
    private int leader_total;
    private List<LeaderListBean> leader_list;

    public String getBg_img() {
        return bg_img;
    }

    public void setBg_img(String bg_img) {
        this.bg_img = bg_img;
    }

    public int getLeader_total() {
        return leader_total;
    }

    public void setLeader_total(int leader_total) {
        this.leader_total = leader_total;
    }

    public List<LeaderListBean> getLeader_list() {
        return leader_list;
    }

    public void setLeader_list(List<LeaderListBean> leader_list) {
        this.leader_list = leader_list;
    }

    /**
     * This row is richer than HomeDataInfo.LeaderListBean, which keeps only id and avatar.
     */
    public static class LeaderListBean {
        private int id;
        private String avatar;
        private String nick_name;
        private String title;
        private String summary;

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

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }
    }
}
