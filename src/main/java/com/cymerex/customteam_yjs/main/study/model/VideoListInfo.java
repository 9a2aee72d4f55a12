/*
 * Wrapper holding only CourseListBean, one course in a course list, filled by Gson.
 */
package com.cymerex.customteam_yjs.main.study.model;

/**
 * 课程列表
 */
public class VideoListInfo {
    /**
     * The same fields as StartUpBusinessDetailsInfo.CourseBean except summary, so a list row has
     * counts and the member flag but no description.
     */
    public static class CourseListBean {
        private int id;
        private String title;
        private String title_img;
        private int video_count;
        private int watch_count;
        private int is_member;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle_img() {
            return title_img;
        }

        public int getVideo_count() {
            return video_count;
        }

        public int getWatch_count() {
            return watch_count;
        }

        public int getIs_member() {
            return is_member;
        }
    }
}
