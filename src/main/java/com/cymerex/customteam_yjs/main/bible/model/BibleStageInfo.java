/*
 * Describes one stage of the guide: a level bean with its unlock and pass flags, and the stage's
 * course list, each course marked as video or audio and as learned or not. The nested beans are
 * plain getters and setters, and the pass and learned flags use 1 for yes.
 */
package com.cymerex.customteam_yjs.main.bible.model;

import java.util.List;

/**
 * bible/level 的数据：一个阶段（是否可学、是否已通过测评）和它的课程。
 */
public class BibleStageInfo {

    private LevelBean level;
    private List<CourseListBean> course_list;

    public LevelBean getLevel() {
        return level;
    }

    public void setLevel(LevelBean level) {
        this.level = level;
    }

    public List<CourseListBean> getCourse_list() {
        return course_list;
    }

    public void setCourse_list(List<CourseListBean> course_list) {
        this.course_list = course_list;
    }

    /**
     * Stage header data: whether the stage can be studied depends on pre_passed, and whether it is
     * complete depends on passed.
     */
    public static class LevelBean {
        private int id;
        private String name;
        /**
         * Image for the stage title, kept as the string that was received.
         */
        private String title_img;
        /** 1 = 前一阶段已通过（第一阶段总是 1） */
        private int pre_passed;
        /** 1 = 本阶段测评已通过 */
        private int passed;
        /**
         * Course count as received; nothing here ties it to course_list.size().
         */
        private int course_count;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTitle_img() {
            return title_img;
        }

        public void setTitle_img(String title_img) {
            this.title_img = title_img;
        }

        public int getPre_passed() {
            return pre_passed;
        }

        public void setPre_passed(int pre_passed) {
            this.pre_passed = pre_passed;
        }

        public int getPassed() {
            return passed;
        }

        public void setPassed(int passed) {
            this.passed = passed;
        }

        public int getCourse_count() {
            return course_count;
        }

        public void setCourse_count(int course_count) {
            this.course_count = course_count;
        }
    }

    /**
     * One course in the stage's list.
     */
    public static class CourseListBean {
        private int id;
        private String title;
        /** 0 视频，1 音频 */
        private int kind;
        /** 1 = 已学 */
        private int learned;
        /**
         * Play count as received.
         */
        private int play_count;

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

        /**
         * Read-only here: unlike the other fields, kind has no setter.
         */
        public int getKind() {
            return kind;
        }

        public int getLearned() {
            return learned;
        }

        public void setLearned(int learned) {
            this.learned = learned;
        }

        public int getPlay_count() {
            return play_count;
        }

        public void setPlay_count(int play_count) {
            this.play_count = play_count;
        }
    }
}
