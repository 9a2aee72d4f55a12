package com.cymerex.customteam_yjs.main.my.model;

/**
 * Gson model of the host's own live rooms ("live/my/lst"). status 0 = live now, 1 = scheduled;
 * bonlive 1 = the host's stream is up, 0 = it dropped (an unfinished live to resume).
 */
public class LiveRoomInfo {

    public static class LiveListBean {
        private int id;
        private String title;
        private int start_time;
        private int status;
        private int bonlive;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getStart_time() {
            return start_time;
        }

        public int getStatus() {
            return status;
        }

        public int getBonlive() {
            return bonlive;
        }
    }
}
