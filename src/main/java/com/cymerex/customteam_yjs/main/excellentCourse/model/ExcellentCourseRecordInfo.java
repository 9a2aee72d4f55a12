/*
 * Models the learning record: course_count plus one entry per course, each pairing the course (cid
 * and its c-prefixed fields) with the lesson last studied in it (id and title). The counts are
 * plain ints from the payload, and nothing here derives one from another or checks them against
 * each other.
 */
package com.cymerex.customteam_yjs.main.excellentCourse.model;

import java.util.List;

/**
 * 学习记录：每门课程最近学过的一节
 */
public class ExcellentCourseRecordInfo {
    private int course_count;
    private List<CourseListBean> course_list;

    public int getCourse_count() {
        return course_count;
    }

    public List<CourseListBean> getCourse_list() {
        return course_list;
    }

    /**
     * Open the lesson with id and the course with cid; the two ids name different things.
     */
    public static class CourseListBean {
        /** 最近学过的一节的id */
        private int id;
        /** 该节的标题 */
        private String title;
        /** 课程id */
        private int cid;
        private String ctitle;
        private String ctitle_img;
        private int video_count;
        private int learn_count;
        private int watch_count;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getCid() {
            return cid;
        }

        public String getCtitle() {
            return ctitle;
        }

        public String getCtitle_img() {
            return ctitle_img;
        }

        public int getVideo_count() {
            return video_count;
        }

        public int getLearn_count() {
            return learn_count;
        }

        public int getWatch_count() {
            return watch_count;
        }
    }
}
