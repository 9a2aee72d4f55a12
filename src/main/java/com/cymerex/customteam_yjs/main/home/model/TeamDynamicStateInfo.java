/*
 * Holds a total count and a list of question entries, each with an id, question text and a quid,
 * through plain getters and setters with no checks. The total is stored apart from the list, and
 * nothing here ties it to the list's size; the entry type is static, so entries need no outer
 * instance.
 */
package com.cymerex.customteam_yjs.main.home.model;

import java.util.List;

public class TeamDynamicStateInfo {
    private int qa_total;
    private List<QaListBean> qa_list;

    public int getQa_total() {
        return qa_total;
    }

    public void setQa_total(int qa_total) {
        this.qa_total = qa_total;
    }

    public List<QaListBean> getQa_list() {
        return qa_list;
    }

    public void setQa_list(List<QaListBean> qa_list) {
        this.qa_list = qa_list;
    }

    public static class QaListBean {
        private int id;
        private String question;
        private int quid;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public int getQuid() {
            return quid;
        }

        public void setQuid(int quid) {
            this.quid = quid;
        }
    }
}
