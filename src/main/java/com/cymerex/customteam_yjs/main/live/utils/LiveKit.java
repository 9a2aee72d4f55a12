package com.cymerex.customteam_yjs.main.live.utils;

import android.os.Handler;
import android.os.Message;

import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.main.live.message.CompereOpenMessage;
import com.cymerex.customteam_yjs.main.live.message.GiftMessage;
import com.cymerex.customteam_yjs.main.live.message.HostExitMessage;
import com.cymerex.customteam_yjs.main.live.message.NoticeMessage;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * The live rooms' chat over the IM client (RongIMClient): connect with the user's Rong token, the
 * current user, join / leave the chat room of a live, send to it. Every message that arrives from
 * another member goes to the registered handlers as what MESSAGE_ARRIVED (0) with the message body
 * as obj; every message this client sent goes to them as MESSAGE_SENT (1) once delivered, or
 * MESSAGE_SEND_ERROR (-1). Outgoing messages carry the current user, by which the room shows who
 * sent them.
 */
public class LiveKit {

    public static final int MESSAGE_ARRIVED = 0;
    public static final int MESSAGE_SENT = 1;
    public static final int MESSAGE_SEND_ERROR = -1;

    private static final List<Handler> handlers = new ArrayList<>();
    private static UserInfo currentUser;
    private static String currentRoomId;
    private static boolean initialised;

    /** Registers the live message types and the receiver with the IM client, once. */
    private static void init() {
        if (initialised) {
            return;
        }
        initialised = true;
        RongIMClient.init(App.getContext());
        try {
            RongIMClient.registerMessageType(GiftMessage.class);
            RongIMClient.registerMessageType(NoticeMessage.class);
            RongIMClient.registerMessageType(HostExitMessage.class);
            RongIMClient.registerMessageType(CompereOpenMessage.class);
        } catch (AnnotationNotFoundException e) {
            throw new IllegalStateException(e);
        }
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(io.rong.imlib.model.Message message, int left) {
                if (message.getConversationType() == Conversation.ConversationType.CHATROOM
                        && message.getTargetId() != null && message.getTargetId().equals(currentRoomId)) {
                    handleEvent(MESSAGE_ARRIVED, message.getContent());
                }
                return false;
            }
        });
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        init();
        RongIMClient.connect(token, callback);
    }

    public static void setCurrentUser(UserInfo user) {
        currentUser = user;
        RongIMClient.getInstance().setCurrentUserInfo(user);
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    public static void joinChatRoom(String roomId, int defMessageCount, RongIMClient.OperationCallback callback) {
        currentRoomId = roomId;
        RongIMClient.getInstance().joinChatRoom(roomId, defMessageCount, callback);
    }

    public static void quitChatRoom(String roomId, RongIMClient.OperationCallback callback) {
        if (roomId != null && roomId.equals(currentRoomId)) {
            currentRoomId = null;
        }
        RongIMClient.getInstance().quitChatRoom(roomId, callback);
    }

    /** Sends a message, as the current user, to the chat room last joined. */
    public static void sendMessage(final MessageContent content) {
        content.setUserInfo(currentUser);
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, currentRoomId, content,
                null, null, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(io.rong.imlib.model.Message message) {
                    }

                    @Override
                    public void onSuccess(io.rong.imlib.model.Message message) {
                        handleEvent(MESSAGE_SENT, content);
                    }

                    @Override
                    public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                        handleEvent(MESSAGE_SEND_ERROR, content);
                    }
                });
    }

    public static void addEventHandler(Handler handler) {
        synchronized (handlers) {
            if (!handlers.contains(handler)) {
                handlers.add(handler);
            }
        }
    }

    public static void removeEventHandler(Handler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    /** Signs out of the IM client; the current user is forgotten. */
    public static void logout() {
        RongIMClient.getInstance().logout();
        currentUser = null;
        currentRoomId = null;
    }

    private static void handleEvent(int what, Object obj) {
        List<Handler> copy;
        synchronized (handlers) {
            copy = new ArrayList<>(handlers);
        }
        for (Handler handler : copy) {
            handler.sendMessage(Message.obtain(handler, what, obj));
        }
    }
}
