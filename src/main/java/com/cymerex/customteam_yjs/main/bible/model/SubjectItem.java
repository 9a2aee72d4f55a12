/*
 * One row of the test list, pairing a question with one of its options; rows for the same question
 * share subjectId and subjectName.
 */
package com.cymerex.customteam_yjs.main.bible.model;

/**
 * 测评列表的一行：一道题的一个选项（题号、题目、选项编号、选项文字、是否多选）。
 */
public class SubjectItem {

    private String subjectId;
    private String subjectName;
    private String itemId;
    private String itemName;
    /**
     * Boxed but initialised to false, and the setter takes a primitive, so getIsMultiChoice never
     * returns null.
     */
    private Boolean isMultiChoice = false;

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public Boolean getIsMultiChoice() {
        return isMultiChoice;
    }

    public void setIsMultiChoice(boolean isMultiChoice) {
        this.isMultiChoice = isMultiChoice;
    }
}
