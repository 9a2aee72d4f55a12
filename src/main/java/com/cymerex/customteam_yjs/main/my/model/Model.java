package com.cymerex.customteam_yjs.main.my.model;

/**
 * One selectable chip (a viewer level of a group live): its index, its text, and whether it is
 * picked.
 */
public class Model {

    private int id;
    private String text;
    private boolean selected;

    public Model(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
