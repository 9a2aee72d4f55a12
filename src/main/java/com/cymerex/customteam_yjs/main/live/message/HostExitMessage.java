package com.cymerex.customteam_yjs.main.live.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * The host left the live room: type "4" is the live ended (viewers then see the end screen);
 * duration is how long it ran, as text.
 */
@MessageTag(value = "app:HostExitMsg", flag = MessageTag.ISPERSISTED)
public class HostExitMessage extends MessageContent {

    private final String type;
    private final String duration;

    public HostExitMessage(String type, String duration) {
        this.type = type;
        this.duration = duration;
    }

    public String getType() {
        return type;
    }

    public String getDuration() {
        return duration;
    }
}
