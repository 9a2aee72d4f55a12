package com.cymerex.customteam_yjs.main.live.model;

/**
 * Gson model of one live room's details ("live"): shared by the live, preview and recording
 * screens. Times are Unix seconds; server_time is the server's clock when it answered. Field names
 * match the JSON keys.
 */
public class LivePrevueInfo {

    private int id;
    private int uid;
    private int status;
    private String title;
    private String title_img;
    private String avatar;
    private String nick_name;
    private String summary;
    private String detail;
    private String url;
    private int pv;
    private int is_req_pwd;
    private int is_input_pwd;
    private int is_computer;
    private int start_time;
    private int server_time;

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_img() {
        return title_img;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getSummary() {
        return summary;
    }

    public String getDetail() {
        return detail;
    }

    public String getUrl() {
        return url;
    }

    public int getPv() {
        return pv;
    }

    public int getIs_req_pwd() {
        return is_req_pwd;
    }

    public int getIs_input_pwd() {
        return is_input_pwd;
    }

    public int getIs_computer() {
        return is_computer;
    }

    public int getStart_time() {
        return start_time;
    }

    public int getServer_time() {
        return server_time;
    }
}
