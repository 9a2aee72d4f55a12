/*
 * Collects the title, colours and text size, then build passes the builder itself to a new
 * OptionsPickerView, which reads these package-private fields in its constructor. Setters called
 * after build do not reach a view that has already been built.
 */
package com.cymerex.customteam_yjs.addressSelect;

import android.content.Context;

/**
 * 描述：选项选择器的构建器（标题、分割线与选中项颜色、字号）
 */
public class OptionsPickerBuilder {

    final Context context;
    final OnOptionsSelectListener listener;
    String titleText = "";
    int dividerColor = 0xFFD5D5D5;
    int textColorCenter = 0xFF2A2A2A;
    /**
     * In sp; the view multiplies it by scaledDensity, so 18 at 2.0 gives 36 px, and it applies
     * only on API 29 and above.
     */
    int contentTextSize = 18;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public OptionsPickerBuilder setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }

    public OptionsPickerBuilder setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        return this;
    }

    public OptionsPickerBuilder setContentTextSize(int contentTextSize) {
        this.contentTextSize = contentTextSize;
        return this;
    }

    /**
     * The item type T is fixed by the caller's assignment, since the builder holds no list.
     */
    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(this);
    }
}
