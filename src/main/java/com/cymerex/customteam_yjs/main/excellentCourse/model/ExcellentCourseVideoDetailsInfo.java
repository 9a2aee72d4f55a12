/*
 * Gathers what one lesson's page reads: the lesson itself as a VideoBean with its playable url,
 * cover and watch count; the parent course's two membership flags; and the course's lesson list
 * for moving between lessons. The three parts are separate references with getters only, and each
 * stays null if never assigned.
 */
package com.cymerex.customteam_yjs.main.excellentCourse.model;

import java.util.List;

/**
 * 精品课一节的详情：这一节、所属课程和课程的全部小节
 */
public class ExcellentCourseVideoDetailsInfo {
    private VideoBean video;
    private CourseBean course;
    private List<VideoListBean> video_list;

    public VideoBean getVideo() {
        return video;
    }

    public CourseBean getCourse() {
        return course;
    }

    public List<VideoListBean> getVideo_list() {
        return video_list;
    }

    public static class VideoBean {
        private int id;
        private String title;
        private String title_img;
        private String url;
        private int watch_count;

        public int getId() {
            return id;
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
    }

    public static class CourseBean {
        /** 1 会员课程 */
        private int member;
        /** 1 当前用户是会员 */
        private int bmember;

        public int getMember() {
            return member;
        }

        public int getBmember() {
            return bmember;
        }
    }

    /**
     * This type carries only id and title. The detail model's VideoListBean also has kind and
     * watch count, so the two types are not interchangeable.
     */
    public static class VideoListBean {
        private int id;
        private String title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
