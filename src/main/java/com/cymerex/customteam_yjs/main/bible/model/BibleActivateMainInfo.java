/*
 * Plain data holder for the levels response: the course being studied, which may be null, and the
 * list of all stages, each described by a nested bean whose fields keep the response's snake_case
 * names. It has no logic; callers must handle null for both the course and level_list.
 */
package com.cymerex.customteam_yjs.main.bible.model;

import java.util.List;

/**
 * bible/levels 的数据：当前学习的课程（没有则为 null）和宝典的全部阶段。
 */
public class BibleActivateMainInfo {

    private CourseBean course;
    private List<LevelListBean> level_list;

    public CourseBean getCourse() {
        return course;
    }

    public void setCourse(CourseBean course) {
        this.course = course;
    }

    public List<LevelListBean> getLevel_list() {
        return level_list;
    }

    public void setLevel_list(List<LevelListBean> level_list) {
        this.level_list = level_list;
    }

    /**
     * The course being studied, with its stage name and title.
     */
    public static class CourseBean {
        private int id;
        private String level_name;
        private String title;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getLevel_name() {
            return level_name;
        }

        public void setLevel_name(String level_name) {
            this.level_name = level_name;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * One stage of the guide: its id and title.
     */
    public static class LevelListBean {
        private int id;
        private String title;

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
    }
}
