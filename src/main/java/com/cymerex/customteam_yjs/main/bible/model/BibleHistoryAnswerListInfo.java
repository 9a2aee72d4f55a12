/*
 * Holds one page of a user's test history for a stage together with the overall record count,
 * which lets the caller tell whether more pages remain.
 */
package com.cymerex.customteam_yjs.main.bible.model;

import java.util.List;

/**
 * bible/history 的数据：某阶段我的测评记录总数和一页记录。
 */
public class BibleHistoryAnswerListInfo {

    /**
     * Total records across all pages, not the size of exam_list.
     */
    private int exam_total;
    private List<ExamListBean> exam_list;

    public int getExam_total() {
        return exam_total;
    }

    public void setExam_total(int exam_total) {
        this.exam_total = exam_total;
    }

    public List<ExamListBean> getExam_list() {
        return exam_list;
    }

    public void setExam_list(List<ExamListBean> exam_list) {
        this.exam_list = exam_list;
    }

    public static class ExamListBean {
        private int id;
        /** 0 = 未通过 */
        private int status;
        /**
         * Score achieved on that attempt.
         */
        private int real_score;
        /** 第几次测评 */
        private int times;
        /** 秒 */
        private int create_time;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getReal_score() {
            return real_score;
        }

        public void setReal_score(int real_score) {
            this.real_score = real_score;
        }

        public int getTimes() {
            return times;
        }

        public void setTimes(int times) {
            this.times = times;
        }

        /**
         * Seconds held in an int; multiply by 1000L rather than 1000 when building a millisecond
         * time, because an int product such as 1,700,000,000 × 1000 overflows.
         */
        public int getCreate_time() {
            return create_time;
        }

        public void setCreate_time(int create_time) {
            this.create_time = create_time;
        }
    }
}
