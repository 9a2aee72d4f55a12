/*
 * Category tag with id, parent id, title, sort order, image and status; only id and title can be
 * read back.
 */
package com.cymerex.customteam_yjs.main.study.model;

/**
 * 分类（课程、文章、产品、圈子的分类标签）
 */
public class VideoClassListInfo {
    private int id;
    private int pid;
    private String title;
    private int sort;
    private String title_img;
    private int status;

    public VideoClassListInfo() {
    }

    /**
     * Builds a tag in code; the no-argument constructor leaves every field at its default.
     */
    public VideoClassListInfo(int id, int pid, String title, int sort, String title_img, int status) {
        this.id = id;
        this.pid = pid;
        this.title = title;
        this.sort = sort;
        this.title_img = title_img;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
