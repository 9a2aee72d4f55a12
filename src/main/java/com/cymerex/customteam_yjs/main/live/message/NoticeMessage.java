package com.cymerex.customteam_yjs.main.live.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * The lucky draw's winner, announced to the live room by the host: the winner's name and avatar.
 */
@MessageTag(value = "app:NoticeMsg", flag = MessageTag.ISPERSISTED)
public class NoticeMessage extends MessageContent {

    private final String userName;
    private final String userAvatar;

    public NoticeMessage(String userName, String userAvatar) {
        this.userName = userName;
        this.userAvatar = userAvatar;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }
}
