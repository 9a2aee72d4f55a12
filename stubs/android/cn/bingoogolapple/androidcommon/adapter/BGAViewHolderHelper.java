// Stand-in for BGABaseAdapter (cn.bingoogolapple.androidcommon.adapter), which no registry serves:
// finds (and remembers) the views of one item.
package cn.bingoogolapple.androidcommon.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class BGAViewHolderHelper {
    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    public BGAViewHolderHelper(View convertView) {
        this.convertView = convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * This is the stub's only setter; the library's helper also has others, such as
     * setImageResource and setVisibility.
     */
    public BGAViewHolderHelper setText(int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    public View getConvertView() {
        return convertView;
    }
}
