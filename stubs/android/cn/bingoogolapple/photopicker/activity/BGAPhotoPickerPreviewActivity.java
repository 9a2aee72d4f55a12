// Stand-in for BGAPhotoPicker (cn.bingoogolapple.photopicker), which no registry serves: swipes
// through photos from the given one; a check box under each marks it chosen (up to the maximum).
// "完成" returns the chosen photos with RESULT_OK, back returns them with RESULT_CANCELED; read them
// with getSelectedImages(data).
package cn.bingoogolapple.photopicker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

public class BGAPhotoPickerPreviewActivity extends PhotoBaseActivity {
    private static final String EXTRA_SELECTED_PHOTOS = "EXTRA_SELECTED_PHOTOS";
    private static final String EXTRA_PREVIEW_PHOTOS = "EXTRA_PREVIEW_PHOTOS";
    private static final String EXTRA_MAX_CHOOSE_COUNT = "EXTRA_MAX_CHOOSE_COUNT";
    private static final String EXTRA_CURRENT_POSITION = "EXTRA_CURRENT_POSITION";
    private static final String EXTRA_IS_FROM_TAKE_PHOTO = "EXTRA_IS_FROM_TAKE_PHOTO";

    private ArrayList<String> mSelected;
    private ArrayList<String> mPreview;
    private int mMaxChooseCount;
    private int mCurrent;
    private boolean mDone;
    private CheckBox mChoose;

    public static Intent newIntent(Context context, int maxChooseCount, ArrayList<String> selectedPhotos,
                                   ArrayList<String> previewPhotos, int currentPosition, boolean isFromTakePhoto) {
        Intent intent = new Intent(context, BGAPhotoPickerPreviewActivity.class);
        intent.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, selectedPhotos);
        intent.putStringArrayListExtra(EXTRA_PREVIEW_PHOTOS, previewPhotos);
        intent.putExtra(EXTRA_MAX_CHOOSE_COUNT, maxChooseCount);
        intent.putExtra(EXTRA_CURRENT_POSITION, currentPosition);
        intent.putExtra(EXTRA_IS_FROM_TAKE_PHOTO, isFromTakePhoto);
        return intent;
    }

    public static ArrayList<String> getSelectedImages(Intent intent) {
        ArrayList<String> photos = intent == null ? null : intent.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS);
        return photos == null ? new ArrayList<String>() : photos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        mSelected = new ArrayList<>(getSelectedImages(in));
        mPreview = in.getStringArrayListExtra(EXTRA_PREVIEW_PHOTOS);
        if (mPreview == null) {
            mPreview = new ArrayList<>(mSelected);
        } else {
            mPreview = new ArrayList<>(mPreview);
        }
        mMaxChooseCount = Math.max(1, in.getIntExtra(EXTRA_MAX_CHOOSE_COUNT, 1));
        LinearLayout page = pageWithTitleBar("完成");
        mRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDone = true;
                finish();
            }
        });
        ViewPager pager = photoPager(mPreview);
        page.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mChoose = new CheckBox(this);
        mChoose.setText("选择");
        mChoose.setTextColor(Color.WHITE);
        page.addView(mChoose, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
        mChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCurrent();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                show(position);
            }
        });
        int current = Math.min(in.getIntExtra(EXTRA_CURRENT_POSITION, 0), Math.max(0, mPreview.size() - 1));
        pager.setCurrentItem(current);
        show(current);
    }

    private void show(int position) {
        mCurrent = position;
        mTitleTv.setText(mPreview.isEmpty() ? "" : (position + 1) + "/" + mPreview.size());
        mChoose.setChecked(!mPreview.isEmpty() && mSelected.contains(mPreview.get(position)));
        mRightTv.setText("完成(" + mSelected.size() + "/" + mMaxChooseCount + ")");
    }

    private void toggleCurrent() {
        if (mPreview.isEmpty()) {
            return;
        }
        String photo = mPreview.get(mCurrent);
        if (mSelected.contains(photo)) {
            mSelected.remove(photo);
        } else if (mSelected.size() < mMaxChooseCount) {
            mSelected.add(photo);
        } else {
            Toast.makeText(this, "您最多只能选择" + mMaxChooseCount + "张图片", Toast.LENGTH_SHORT).show();
        }
        show(mCurrent);
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, mSelected);
        data.putExtra(EXTRA_IS_FROM_TAKE_PHOTO, getIntent().getBooleanExtra(EXTRA_IS_FROM_TAKE_PHOTO, false));
        setResult(mDone ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        super.finish();
    }
}
