package com.cymerex.customteam_yjs.main.my.model;

/**
 * Gson model of the "me" part of my/index and member/index: live room and membership.
 */
public class MeInfo {

    private MeBean me;

    public MeBean getMe() {
        return me;
    }

    /**
     * member_status: 0 not a member, 1 active, 2 expired; member_time is when it was opened and
     * member_exp when it ends (Unix seconds). room_id 0 means no live room.
     */
    public static class MeBean {
        private int room_id;
        private int member_status;
        private int member_time;
        private int member_exp;

        public int getRoom_id() {
            return room_id;
        }

        public int getMember_status() {
            return member_status;
        }

        public int getMember_time() {
            return member_time;
        }

        public int getMember_exp() {
            return member_exp;
        }
    }
}
