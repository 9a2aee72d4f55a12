/*
 * Builds a bottom-sheet dialog holding three NumberPicker wheels whose contents cascade: setPicker
 * fills the first wheel and refreshes the second and third from nested lists, and turning a wheel
 * refills the wheels to its right through fillSecond and fillThird. The submit button reports the
 * three selected indexes to the builder's listener, and both buttons dismiss the dialog.
 * setSelectOptions reuses the lists stored by setPicker; if it is called earlier, the lists are
 * still null and the second and third wheels are hidden.
 */
package com.cymerex.customteam_yjs.addressSelect;

import android.app.Dialog;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cymerex.customteam_yjs.R;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 描述：底部弹出的三级联动选项选择器（如省、市、区）。第二、三列随前一列的选中项变化，
 * 确定时把三列的选中位置交给 OnOptionsSelectListener。
 */
public class OptionsPickerView<T> implements View.OnClickListener {

    private final OptionsPickerBuilder builder;
    private final Dialog dialog;
    private final View rootView;
    /**
     * Wheel values are indexes into the option lists, not the items themselves.
     */
    private final NumberPicker wheel1, wheel2, wheel3;
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;

    OptionsPickerView(OptionsPickerBuilder builder) {
        this.builder = builder;
        // Inflated without a parent; the dialog takes the view as its content below.
        rootView = LayoutInflater.from(builder.context).inflate(R.layout.pickerview_options, null);
        ((TextView) rootView.findViewById(R.id.tvTitle)).setText(builder.titleText);
        rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
        wheel1 = rootView.findViewById(R.id.options1);
        wheel2 = rootView.findViewById(R.id.options2);
        wheel3 = rootView.findViewById(R.id.options3);
        // Wrapping is off, so the first and last items are the ends of each wheel. The text colour
        // and size setters exist only from API 29 (Q), so older devices keep the default look.
        for (NumberPicker wheel : new NumberPicker[]{wheel1, wheel2, wheel3}) {
            wheel.setWrapSelectorWheel(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                wheel.setTextColor(builder.textColorCenter);
                // Converts sp to px: 18 sp at scaledDensity 3.0 gives 54 px.
                wheel.setTextSize(builder.contentTextSize * builder.context.getResources().getDisplayMetrics().scaledDensity);
            }
        }
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A new first-column choice resets the second column to its top item, and
                // fillSecond then refreshes the third.
                fillSecond(newVal, 0);
            }
        });
        wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only the third column changes; the first wheel's current value selects the outer
                // list.
                fillThird(wheel1.getValue(), newVal);
            }
        });

        dialog = new Dialog(builder.context, R.style.BottomDialog);
        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.BottomDialog_Animation);
        }
    }

    /** 三级联动数据：options2Items.get(i) 是第一列第 i 项的第二列，options3Items.get(i).get(j) 同理 */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        setValues(wheel1, options1Items);
        // Starts at the top of each column; setValues has already set wheel1 to 0.
        fillSecond(0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        // The second index is clamped inside fillSecond and the third one here, so an index past
        // the end of a short list selects its last item; option3 = 9 with four entries selects
        // index 3.
        wheel1.setValue(option1);
        fillSecond(option1, option2);
        wheel3.setValue(Math.min(option3, wheel3.getMaxValue()));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Submit passes the three wheel indexes, not the items, plus the clicked view; cancel and
        // any other click only dismiss.
        if (v.getId() == R.id.btnSubmit && builder.listener != null)
            builder.listener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), wheel3.getValue(), v);
        dialog.dismiss();
    }

    private void fillSecond(int option1, int option2) {
        // An index with no matching sublist gives null, which hides wheel2.
        List<T> second = options2Items != null && option1 < options2Items.size() ? options2Items.get(option1) : null;
        setValues(wheel2, second);
        // Clamped so that a remembered index larger than the new list picks its last entry;
        // option2 = 5 with three entries gives 2.
        wheel2.setValue(Math.min(option2, wheel2.getMaxValue()));
        // wheel2 is read back so the third column follows the clamped index.
        fillThird(option1, wheel2.getValue());
    }

    private void fillThird(int option1, int option2) {
        List<T> third = null;
        // If either level is missing, third stays null and the wheel is hidden.
        if (options3Items != null && option1 < options3Items.size()) {
            List<List<T>> areas = options3Items.get(option1);
            if (areas != null && option2 < areas.size())
                third = areas.get(option2);
        }
        setValues(wheel3, third);
    }

    private void setValues(NumberPicker wheel, List<T> items) {
        String[] values;
        if (items == null || items.isEmpty()) {
            // An empty list still gets one blank entry, because setMaxValue rejects a negative
            // maximum and values.length - 1 would be -1.
            values = new String[]{""};
        } else {
            values = new String[items.size()];
            for (int i = 0; i < items.size(); i++)
                values[i] = text(items.get(i));
        }
        // Clearing first lets the range change without the wheel still indexing the old, shorter
        // array.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setValue(0);
        // Only a null list hides the wheel; an empty one stays visible with its single blank row.
        wheel.setVisibility(items == null ? View.GONE : View.VISIBLE);
    }

    /** The text of an item: its getPickerViewText() when it has one, else toString(). */
    private static String text(Object item) {
        if (item == null)
            return "";
        try {
            // Reflection finds a public getPickerViewText on any item type, so T needs no shared
            // interface; a null result shows as empty text.
            Method m = item.getClass().getMethod("getPickerViewText");
            Object text = m.invoke(item);
            return text == null ? "" : text.toString();
        } catch (Exception e) {
            // Any failure, including a missing method, falls back to toString.
            return item.toString();
        }
    }
}
