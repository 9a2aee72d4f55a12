/*
 * Holds the member list of a live room, each member with an avatar and a nick name. member_list
 * stays null if never assigned, so check it before iterating.
 */
package com.cymerex.customteam_yjs.main.live.model;

import java.util.List;

/**
 * Gson model of who is in a live room ("live/members").
 */
public class UserListInfo {

    private List<MemberListBean> member_list;

    public List<MemberListBean> getMember_list() {
        return member_list;
    }

    public static class MemberListBean {
        private String avatar;
        private String nick_name;

        public String getAvatar() {
            return avatar;
        }

        public String getNick_name() {
            return nick_name;
        }
    }
}
