/*
 * Gson model of the course detail's data object: the course header and its sections.
 * StartUpBusinessDetailsActivity fills its header views from course and its list from video_list.
 */
package com.cymerex.customteam_yjs.main.study.model;

import java.util.List;

/**
 * 创业培训课详情：课程介绍和它的小节
 */
public class StartUpBusinessDetailsInfo {
    private CourseBean course;
    /**
     * The activity copies this with addAll, so it must be present in every success response;
     * addAll of null throws.
     */
    private List<VideoListBean> video_list;

    public CourseBean getCourse() {
        return course;
    }

    public List<VideoListBean> getVideo_list() {
        return video_list;
    }

    public static class CourseBean {
        private int id;
        private String title;
        private String title_img;
        private String summary;
        private int video_count;
        private int watch_count;
        /**
         * The detail page shows its member badge for any nonzero value.
         */
        private int is_member;

        public String getTitle() {
            return title;
        }

        public String getTitle_img() {
            return title_img;
        }

        public String getSummary() {
            return summary;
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

    /**
     * One section: its id becomes the video_id extra and kind picks the audio or video page.
     */
    public static class VideoListBean {
        private int id;
        private String title;
        /** 0 视频，1 音频 */
        private int kind;
        private float price;
        private int is_buy;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getKind() {
            return kind;
        }

        public float getPrice() {
            return price;
        }

        public int getIs_buy() {
            return is_buy;
        }
    }
}
