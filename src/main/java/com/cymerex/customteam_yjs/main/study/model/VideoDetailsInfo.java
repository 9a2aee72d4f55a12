/*
 * Gson model of one section's detail: video is the section being shown, with its media URL,
 * counts, price, purchase and member flags, and video_list lists the course's sections.
 */
package com.cymerex.customteam_yjs.main.study.model;

import java.util.List;

/**
 * 课程视频（音频）详情：当前一节和同一课程的全部小节
 */
public class VideoDetailsInfo {
    private VideoBean video;
    private List<VideoListBean> video_list;

    public VideoBean getVideo() {
        return video;
    }

    public List<VideoListBean> getVideo_list() {
        return video_list;
    }

    /**
     * The flags here are plain ints as received; nothing in this class turns them into booleans.
     */
    public static class VideoBean {
        private int id;
        private int course_id;
        private String title;
        private String title_img;
        private String url;
        private int watch_count;
        private int collected;
        private float price;
        private int is_buy;
        private int member;

        public int getId() {
            return id;
        }

        public int getCourse_id() {
            return course_id;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle_img() {
            return title_img;
        }

        public String getUrl() {
            return url;
        }

        public int getWatch_count() {
            return watch_count;
        }

        public int getCollected() {
            return collected;
        }

        public float getPrice() {
            return price;
        }

        public int getIs_buy() {
            return is_buy;
        }

        public int getMember() {
            return member;
        }
    }

    /**
     * Lighter than the course page's VideoListBean: with no kind, price or is_buy it cannot by
     * itself choose between the audio and video pages.
     */
    public static class VideoListBean {
        private int id;
        private String title;
        private String title_img;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle_img() {
            return title_img;
        }
    }
}
