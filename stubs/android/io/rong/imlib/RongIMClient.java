// Stand-in for RongCloud's IM client (io.rong.imlib.RongIMClient), which no registry serves and whose
// cloud can't be reached. It keeps the chat rooms in this process: connect(token) signs the client in
// (the user id is the token's text before any '@'; an empty token is "incorrect"), joinChatRoom /
// quitChatRoom change membership, and sendMessage delivers the message (with the user info it
// carries, or else the one given to setCurrentUserInfo) to the OnReceiveMessageListener of every other
// member of that room, on the main thread, then reports success to the sender.
// getInstance() is the app's client; newMember(...) adds another member (a second user, e.g. in tests).
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIMClient {

    public enum ErrorCode {
        UNKNOWN(-1, "unknown"),
        NOT_IN_CHATROOM(23408, "not in the chat room"),
        RC_NET_CHANNEL_INVALID(30001, "not connected"),
        PARAMETER_ERROR(33003, "parameter error");

        private final int code;
        private final String msg;

        ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return msg;
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, List<RongIMClient>> ROOMS = new HashMap<>();
    private static final Set<RongIMClient> CONNECTED = new HashSet<>();
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static int nextMessageId = 1;

    private String userId;
    private UserInfo currentUserInfo;
    private OnReceiveMessageListener listener;

    private RongIMClient() {
    }

    /**
     * This does nothing here. In the library, init sets up the SDK with the app key before any
     * connect.
     */
    public static void init(Context context) {
    }

    public static void init(Context context, String appKey) {
    }

    public static void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
        if (type.getAnnotation(MessageTag.class) == null) {
            throw new AnnotationNotFoundException(type.getName() + " has no @MessageTag");
        }
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        INSTANCE.listener = listener;
    }

    /**
     * Any non-blank token signs in here. The library checks the token with its server and calls
     * onTokenIncorrect for an invalid or expired token, not just an empty one.
     */
    public static RongIMClient connect(String token, ConnectCallback callback) {
        INSTANCE.signIn(token, callback);
        return INSTANCE;
    }

    /** Another member in this process (a second user), signed in with its own token and listener. */
    public static RongIMClient newMember(String token, OnReceiveMessageListener listener) {
        RongIMClient member = new RongIMClient();
        member.listener = listener;
        member.signIn(token, null);
        return member;
    }

    private void signIn(String token, final ConnectCallback callback) {
        if (token == null || token.trim().isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                }
            });
            return;
        }
        int at = token.indexOf('@');
        userId = at > 0 ? token.substring(0, at) : token;
        synchronized (ROOMS) {
            CONNECTED.add(this);
        }
        final String id = userId;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(id);
                }
            }
        });
    }

    public String getCurrentUserId() {
        return userId;
    }

    public void setCurrentUserInfo(UserInfo info) {
        currentUserInfo = info;
    }

    private boolean isConnected() {
        synchronized (ROOMS) {
            return CONNECTED.contains(this);
        }
    }

    /**
     * defMessageCount is ignored here, so no earlier room messages arrive on joining. The library
     * fetches that many recent messages.
     */
    public void joinChatRoom(final String chatRoomId, int defMessageCount, final OperationCallback callback) {
        final boolean ok = isConnected() && chatRoomId != null;
        if (ok) {
            synchronized (ROOMS) {
                List<RongIMClient> members = ROOMS.get(chatRoomId);
                if (members == null) {
                    members = new ArrayList<>();
                    ROOMS.put(chatRoomId, members);
                }
                if (!members.contains(this)) {
                    members.add(this);
                }
            }
        }
        answer(callback, ok ? null : ErrorCode.RC_NET_CHANNEL_INVALID);
    }

    public void quitChatRoom(String chatRoomId, OperationCallback callback) {
        boolean was;
        synchronized (ROOMS) {
            List<RongIMClient> members = ROOMS.get(chatRoomId);
            was = members != null && members.remove(this);
        }
        answer(callback, was ? null : ErrorCode.NOT_IN_CHATROOM);
    }

    /** Members of a chat room in this process (for checks). */
    public static int getChatRoomMemberCount(String chatRoomId) {
        synchronized (ROOMS) {
            List<RongIMClient> members = ROOMS.get(chatRoomId);
            return members == null ? 0 : members.size();
        }
    }

    /**
     * pushContent and pushData are ignored, because no push notification is sent here.
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, final IRongCallback.ISendMessageCallback callback) {
        if (content.getUserInfo() == null && currentUserInfo != null) {
            content.setUserInfo(currentUserInfo);
        }
        int id;
        synchronized (ROOMS) {
            id = nextMessageId++;
        }
        final Message message = new Message(type, targetId, userId, content, id, System.currentTimeMillis());
        final List<RongIMClient> receivers = new ArrayList<>();
        ErrorCode error = null;
        synchronized (ROOMS) {
            if (!CONNECTED.contains(this)) {
                error = ErrorCode.RC_NET_CHANNEL_INVALID;
            } else if (type == Conversation.ConversationType.CHATROOM) {
                List<RongIMClient> members = ROOMS.get(targetId);
                if (members == null || !members.contains(this)) {
                    error = ErrorCode.NOT_IN_CHATROOM;
                } else {
                    receivers.addAll(members);
                }
            } else {
                for (RongIMClient c : CONNECTED) {
                    if (targetId != null && targetId.equals(c.userId)) {
                        receivers.add(c);
                    }
                }
            }
        }
        receivers.remove(this);
        if (callback != null) {
            callback.onAttached(message);
        }
        final ErrorCode failure = error;
        post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    if (callback != null) {
                        callback.onError(message, failure);
                    }
                    return;
                }
                for (RongIMClient receiver : receivers) {
                    if (receiver.listener != null) {
                        // left is always 0 here. The library passes how many received messages are
                        // still to come.
                        receiver.listener.onReceived(message, 0);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }
        });
    }

    /** Leaves every room and signs out. */
    public void logout() {
        synchronized (ROOMS) {
            for (List<RongIMClient> members : ROOMS.values()) {
                members.remove(this);
            }
            CONNECTED.remove(this);
        }
    }

    /**
     * This is the same as logout here. In the library, disconnect still lets push notifications
     * arrive, while logout stops them.
     */
    public void disconnect() {
        logout();
    }

    private static void answer(final OperationCallback callback, final ErrorCode error) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    private static void post(Runnable task) {
        MAIN.post(task);
    }
}
