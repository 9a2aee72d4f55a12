// Stand-in for BGAPhotoPicker (cn.bingoogolapple.photopicker), which no registry serves: shows up to
// nine photos (URLs or paths) in a grid, a single one larger, and tells the delegate which one was
// clicked or long-pressed; hidden while empty.
package cn.bingoogolapple.photopicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class BGANinePhotoLayout extends PhotoGrid {
    private Delegate mDelegate;
    private int mCurrentClickItemPosition;

    public interface Delegate {
        void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models);

        boolean onLongClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models);
    }

    public BGANinePhotoLayout(Context context) {
        this(context, null);
    }

    public BGANinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void setData(ArrayList<String> photos) {
        mData.clear();
        if (photos != null) {
            for (String photo : photos) {
                if (photo != null && !photo.isEmpty() && mData.size() < 9) {
                    mData.add(photo);
                }
            }
        }
        refresh();
    }

    public String getCurrentClickItem() {
        return mData.get(mCurrentClickItemPosition);
    }

    public int getCurrentClickItemPosition() {
        return mCurrentClickItemPosition;
    }

    /**
     * Always true, and the constructor reads none of the library's bga_npl_ layout attributes, so
     * a single photo is always drawn two columns wide, whereas the library lets
     * showAsLargeWhenOnlyOne turn this off.
     */
    @Override
    protected boolean singleLarge() {
        return true;
    }

    @Override
    protected void refresh() {
        removeAllViews();
        setVisibility(mData.isEmpty() ? GONE : VISIBLE);
        for (int i = 0; i < mData.size(); i++) {
            final int position = i;
            ImageView imageView = newImageView();
            addView(imageView);
            loadImage(imageView, mData.get(i));
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentClickItemPosition = position;
                    if (mDelegate != null) {
                        mDelegate.onClickNinePhotoItem(BGANinePhotoLayout.this, v, position, mData.get(position), mData);
                    }
                }
            });
            imageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mCurrentClickItemPosition = position;
                    return mDelegate != null && mDelegate.onLongClickNinePhotoItem(BGANinePhotoLayout.this, v, position, mData.get(position), mData);
                }
            });
        }
    }
}
