/*
 * Carries one course's detail page: a CourseBean header with title, cover image, member flag and
 * counts, plus the course's table of contents as VideoListBean rows. The outer object also holds
 * video_toal as a number of its own, so a count shown to the user need not equal video_list's
 * size. No setters exist, and a field never assigned keeps its Java default: 0 for ints and null
 * for strings and the list. Callers therefore check video_list before iterating.
 */
package com.cymerex.customteam_yjs.main.excellentCourse.model;

import java.util.List;

/**
 * 精品课详情：课程和它的目录
 */
public class ExcellentCourseClassDetailsInfo {
    private CourseBean course;
    private int video_toal;
    private List<VideoListBean> video_list;

    public CourseBean getCourse() {
        return course;
    }

    public int getVideo_toal() {
        return video_toal;
    }

    public List<VideoListBean> getVideo_list() {
        return video_list;
    }

    public static class CourseBean {
        private int id;
        private String title;
        private String title_img;
        private int member;
        private int video_count;
        private int watch_count;

        public String getTitle() {
            return title;
        }

        public String getTitle_img() {
            return title_img;
        }

        public int getMember() {
            return member;
        }

        public int getVideo_count() {
            return video_count;
        }

        public int getWatch_count() {
            return watch_count;
        }
    }

    public static class VideoListBean {
        private int id;
        private String title;
        /** 0 视频，1 音频 */
        private int kind;
        private int watch_count;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getKind() {
            return kind;
        }

        public int getWatch_count() {
            return watch_count;
        }
    }
}
