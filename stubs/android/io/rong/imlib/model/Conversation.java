// Stand-in for RongCloud's IM client (io.rong.imlib), which no registry serves: conversation kinds.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE, GROUP, CHATROOM, SYSTEM
    }
}
