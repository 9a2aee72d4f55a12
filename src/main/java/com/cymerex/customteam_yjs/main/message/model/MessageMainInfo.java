/*
 * Holds one page of the message list: a count for all messages and this page's rows, each row a
 * plain MessageListBean with no logic.
 */
package com.cymerex.customteam_yjs.main.message.model;

import java.util.List;

/**
 * 消息列表（message/lst）：总数和一页消息。status 0 为未读；提现消息的 content 是一段 JSON。
 */
public class MessageMainInfo {
    /**
     * This counts every message, so it can be larger than the size of message_list on a single
     * page.
     */
    private int message_total;
    /**
     * This is null when the reply has no list, so callers check it before looping.
     */
    private List<MessageListBean> message_list;

    public int getMessage_total() {
        return message_total;
    }

    public void setMessage_total(int message_total) {
        this.message_total = message_total;
    }

    public List<MessageListBean> getMessage_list() {
        return message_list;
    }

    public void setMessage_list(List<MessageListBean> message_list) {
        this.message_list = message_list;
    }

    public static class MessageListBean {
        private int status;
        private String title;
        /**
         * The text is kept as raw text even when it is JSON; turning it into objects is left to
         * the reader.
         */
        private String content;
        private String icon;
        private int create_time;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getCreate_time() {
            return create_time;
        }

        public void setCreate_time(int create_time) {
            this.create_time = create_time;
        }
    }
}
