package com.cymerex.customteam_yjs.main.live.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * The host (compere) has joined the live room and is streaming (type "7"); viewers reload the
 * stream on it.
 */
@MessageTag(value = "app:CompereOpenMsg", flag = MessageTag.ISPERSISTED)
public class CompereOpenMessage extends MessageContent {

    private final String type;
    private final String content;

    public CompereOpenMessage(String type, String content) {
        this.type = type;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
