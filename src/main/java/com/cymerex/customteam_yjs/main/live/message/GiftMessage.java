package com.cymerex.customteam_yjs.main.live.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A gift given in a live room, sent to the room after live/gift succeeds: type is the gift's effect
 * picture, content its name, giftId its id. The sender travels as the message's user info.
 */
@MessageTag(value = "app:GiftMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class GiftMessage extends MessageContent {

    private final String type;
    private final String content;
    private final String giftId;

    public GiftMessage(String type, String content, String giftId) {
        this.type = type;
        this.content = content;
        this.giftId = giftId;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getGiftId() {
        return giftId;
    }
}
