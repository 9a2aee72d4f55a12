// Stand-in for BGAPhotoPicker (cn.bingoogolapple.photopicker), which no registry serves: the grid
// both nine-photo layouts lay their items out in (three square columns; one larger item when the
// layout asks for it), and the image loading they share (Glide, served).
package cn.bingoogolapple.photopicker.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public abstract class PhotoGrid extends ViewGroup {
    protected final ArrayList<String> mData = new ArrayList<>();
    protected Activity mActivity;
    private final int gap;

    public PhotoGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    public ArrayList<String> getData() {
        return mData;
    }

    public int getItemCount() {
        return mData.size();
    }

    /** Rebuilds the child views from mData. */
    protected abstract void refresh();

    /** True when a single photo should be shown larger (two columns wide). */
    protected boolean singleLarge() {
        return false;
    }

    public static void loadImage(ImageView imageView, String path) {
        try {
            Glide.with(imageView).load(path).into(imageView);
        } catch (RuntimeException e) {
            // the page is gone: nothing to show the image in
        }
    }

    protected ImageView newImageView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(0xFFEEEEEE);
        return imageView;
    }

    private int itemSize(int width) {
        int item = (width - 2 * gap) / 3;
        return singleLarge() && getChildCount() == 1 ? item * 2 + gap : item;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
        int n = getChildCount();
        int item = itemSize(width - getPaddingLeft() - getPaddingRight());
        int rows = (n + 2) / 3;
        int spec = MeasureSpec.makeMeasureSpec(item, MeasureSpec.EXACTLY);
        for (int i = 0; i < n; i++) {
            getChildAt(i).measure(spec, spec);
        }
        int height = n == 0 ? 0 : rows * item + (rows - 1) * gap + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int item = itemSize(r - l - getPaddingLeft() - getPaddingRight());
        for (int i = 0; i < getChildCount(); i++) {
            int x = getPaddingLeft() + (i % 3) * (item + gap);
            int y = getPaddingTop() + (i / 3) * (item + gap);
            View child = getChildAt(i);
            child.layout(x, y, x + item, y + item);
        }
    }
}
