/*
 * Describes one entry of the full course list: a course's id, title, small cover image, number of
 * videos and watch count. The fields have only getters, so any field never set reads as 0 or null.
 */
package com.cymerex.customteam_yjs.main.excellentCourse.model;

/**
 * 精品课：全部课程
 */
public class ExcellentCourseAllClassInfo {
    public static class CourseListBean {
        private int id;
        private String title;
        private String title_img_mini;
        private int video_count;
        private int watch_count;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle_img_mini() {
            return title_img_mini;
        }

        public int getVideo_count() {
            return video_count;
        }

        public int getWatch_count() {
            return watch_count;
        }
    }
}
