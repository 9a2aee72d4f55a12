// Stand-in for RongCloud's IM client (io.rong.imlib), which no registry serves: one delivered message
// (where it went, who sent it, its body).
package io.rong.imlib.model;

/**
 * This stub fixes every field in its one constructor and has no setters, whereas RongCloud's
 * Message is built with its static obtain method and setters.
 */
public class Message {
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String senderUserId;
    private final MessageContent content;
    private final int messageId;
    private final long sentTime;

    public Message(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content, int messageId, long sentTime) {
        this.conversationType = type;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.content = content;
        this.messageId = messageId;
        this.sentTime = sentTime;
    }

    public Conversation.ConversationType getConversationType() { return conversationType; }
    public String getTargetId() { return targetId; }
    public String getSenderUserId() { return senderUserId; }
    public MessageContent getContent() { return content; }
    public int getMessageId() { return messageId; }
    public long getSentTime() { return sentTime; }
}
