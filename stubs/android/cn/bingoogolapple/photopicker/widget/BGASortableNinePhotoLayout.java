// Stand-in for BGAPhotoPicker (cn.bingoogolapple.photopicker), which no registry serves: an editable
// grid of up to nine chosen photos. Each photo has a delete mark; a "+" tile follows the photos while
// there is room; long-press and drag moves a photo to another place when sorting is on. Clicks go to
// the delegate, which decides what to do (open the picker, remove, preview).
package cn.bingoogolapple.photopicker.widget;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class BGASortableNinePhotoLayout extends PhotoGrid {
    private Delegate mDelegate;
    private boolean mIsPlusSwitchOpened = true;
    private boolean mIsSortable = true;
    private int mMaxItemCount = 9;

    public interface Delegate {
        void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models);

        void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);
    }

    public BGASortableNinePhotoLayout(Context context) {
        this(context, null);
    }

    /**
     * None of the library's bga_snpl_ layout attributes (maximum count, plus tile, sorting) are
     * read here, so the field defaults hold until the setters are called.
     */
    public BGASortableNinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        refresh();
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void setIsPlusSwitchOpened(boolean opened) {
        mIsPlusSwitchOpened = opened;
        refresh();
    }

    public void setIsSortable(boolean sortable) {
        mIsSortable = sortable;
    }

    public void setMaxItemCount(int maxItemCount) {
        mMaxItemCount = maxItemCount;
        refresh();
    }

    public void setData(ArrayList<String> photos) {
        mData.clear();
        if (photos != null) {
            mData.addAll(photos);
        }
        refresh();
    }

    public void removeItem(int position) {
        mData.remove(position);
        refresh();
    }

    @Override
    protected void refresh() {
        removeAllViews();
        for (int i = 0; i < mData.size(); i++) {
            addView(photoTile(i));
        }
        if (mIsPlusSwitchOpened && mData.size() < mMaxItemCount) {
            TextView plus = new TextView(getContext());
            plus.setText("+");
            plus.setTextSize(36);
            plus.setTextColor(Color.GRAY);
            plus.setGravity(Gravity.CENTER);
            plus.setBackgroundColor(0xFFEEEEEE);
            plus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDelegate != null) {
                        mDelegate.onClickAddNinePhotoItem(BGASortableNinePhotoLayout.this, v, mData.size(), mData);
                    }
                }
            });
            addView(plus);
        }
    }

    private View photoTile(final int position) {
        FrameLayout tile = new FrameLayout(getContext());
        ImageView imageView = newImageView();
        tile.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        loadImage(imageView, mData.get(position));
        TextView delete = new TextView(getContext());
        delete.setText("×");
        delete.setTextColor(Color.WHITE);
        delete.setBackgroundColor(0x88000000);
        delete.setGravity(Gravity.CENTER);
        int size = (int) (22 * getResources().getDisplayMetrics().density);
        tile.addView(delete, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDelegate != null) {
                    mDelegate.onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout.this, v, position, mData.get(position), mData);
                }
            }
        });
        tile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDelegate != null) {
                    mDelegate.onClickNinePhotoItem(BGASortableNinePhotoLayout.this, v, position, mData.get(position), mData);
                }
            }
        });
        tile.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Sorting here uses the platform's drag and drop: the dragged position travels as
                // local state and moveItem applies it when the drop lands on another tile, not the
                // library's RecyclerView item-touch dragging.
                return mIsSortable && v.startDragAndDrop(ClipData.newPlainText("photo", mData.get(position)),
                        new DragShadowBuilder(v), position, 0);
            }
        });
        tile.setOnDragListener(new OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                if (event.getAction() == DragEvent.ACTION_DROP && event.getLocalState() instanceof Integer) {
                    moveItem((Integer) event.getLocalState(), position);
                }
                return mIsSortable;
            }
        });
        return tile;
    }

    /** Moves the photo at from to the place to, shifting the ones between. */
    public void moveItem(int from, int to) {
        if (from != to && from >= 0 && from < mData.size() && to >= 0 && to < mData.size()) {
            mData.add(to, mData.remove(from));
            refresh();
        }
    }
}
