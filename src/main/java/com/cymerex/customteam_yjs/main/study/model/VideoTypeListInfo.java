/*
 * Gson model of one training-course category: an id and its title.
 */
package com.cymerex.customteam_yjs.main.study.model;

/**
 * 创业培训课的分类
 */
public class VideoTypeListInfo {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
