/*
 * Holds one stage test paper as received: its id, title, a switch for the question-type notes, and
 * its questions, each with four option texts and a kind flag. The classes are plain getters and
 * setters whose field names keep the response's snake_case keys.
 */
package com.cymerex.customteam_yjs.main.bible.model;

import java.util.List;

/**
 * bible/exam 的数据：一份阶段测评试卷和它的题目。
 */
public class BibleAppraisalListInfo {

    private int id;
    private String title;
    /** 0 = 显示题型说明 */
    private int switchs;
    /**
     * Null when no questions were set; callers must check before iterating.
     */
    private List<TopicsBean> topics;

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

    public int getSwitchs() {
        return switchs;
    }

    public void setSwitchs(int switchs) {
        this.switchs = switchs;
    }

    public List<TopicsBean> getTopics() {
        return topics;
    }

    public void setTopics(List<TopicsBean> topics) {
        this.topics = topics;
    }

    /**
     * One question; its options are kept as four separate strings, so a question holds at most
     * four options, A to D.
     */
    public static class TopicsBean {
        private int id;
        private String title;
        /**
         * Option texts in A to D order; any of them can be null if it was never set.
         */
        private String option_a;
        private String option_b;
        private String option_c;
        private String option_d;
        /** 1 = 多选题，其他 = 单选题 */
        private int kind;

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

        public String getOption_a() {
            return option_a;
        }

        public void setOption_a(String option_a) {
            this.option_a = option_a;
        }

        public String getOption_b() {
            return option_b;
        }

        public void setOption_b(String option_b) {
            this.option_b = option_b;
        }

        public String getOption_c() {
            return option_c;
        }

        public void setOption_c(String option_c) {
            this.option_c = option_c;
        }

        public String getOption_d() {
            return option_d;
        }

        public void setOption_d(String option_d) {
            this.option_d = option_d;
        }

        /**
         * Compare with 1 for multiple choice; every other value, including the default 0, means
         * single choice.
         */
        public int getKind() {
            return kind;
        }

        public void setKind(int kind) {
            this.kind = kind;
        }
    }
}
