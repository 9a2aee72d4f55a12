/*
 * Holds the outcome of one submitted test: the score against the full mark, a pass status, whether
 * this was the last stage, and the wrongly answered questions, each with its options, the user's
 * answer, the right answer and the course it came from. All fields are plain getters and setters
 * with no logic.
 */
package com.cymerex.customteam_yjs.main.bible.model;

import java.util.List;

/**
 * bible/result 的数据：一次测评的得分、是否通过、是否最后阶段，以及答错的题目。
 */
public class BibleStageResultInfo {

    private int id;
    /**
     * True when the tested stage is the final one of the guide.
     */
    private boolean last_level;
    /** 0 = 未通过 */
    private int status;
    /** 满分 */
    private int score;
    /** 得分 */
    private int real_score;
    /**
     * Wrongly answered questions only; null if the list was never set.
     */
    private List<TopicsBean> topics;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isLast_level() {
        return last_level;
    }

    public void setLast_level(boolean last_level) {
        this.last_level = last_level;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getReal_score() {
        return real_score;
    }

    public void setReal_score(int real_score) {
        this.real_score = real_score;
    }

    public List<TopicsBean> getTopics() {
        return topics;
    }

    public void setTopics(List<TopicsBean> topics) {
        this.topics = topics;
    }

    /**
     * One missed question, carrying both the user's answer and the right answer so they can be
     * compared.
     */
    public static class TopicsBean {
        private String title;
        private String option_a;
        private String option_b;
        private String option_c;
        private String option_d;
        /** 我的答案，如 "A,C" */
        private String answer;
        /**
         * Correct answer as received.
         */
        private String right_answer;
        /**
         * Title of the course the question was drawn from.
         */
        private String course_title;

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

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getRight_answer() {
            return right_answer;
        }

        public void setRight_answer(String right_answer) {
            this.right_answer = right_answer;
        }

        public String getCourse_title() {
            return course_title;
        }

        public void setCourse_title(String course_title) {
            this.course_title = course_title;
        }
    }
}
