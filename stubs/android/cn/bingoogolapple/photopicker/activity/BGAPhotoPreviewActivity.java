// Stand-in for BGAPhotoPicker (cn.bingoogolapple.photopicker), which no registry serves: shows one
// photo, or several to swipe through from the given one, with "n/total" in the title; a tap closes it.
package cn.bingoogolapple.photopicker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

public class BGAPhotoPreviewActivity extends PhotoBaseActivity {
    private static final String EXTRA_SAVE_IMG_DIR = "EXTRA_SAVE_IMG_DIR";
    private static final String EXTRA_PREVIEW_PHOTOS = "EXTRA_PREVIEW_PHOTOS";
    private static final String EXTRA_CURRENT_POSITION = "EXTRA_CURRENT_POSITION";

    private ArrayList<String> mPhotos;

    public static Intent newIntent(Context context, File saveImgDir, String photoPath) {
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photoPath);
        return newIntent(context, saveImgDir, photos, 0);
    }

    public static Intent newIntent(Context context, File saveImgDir, ArrayList<String> previewPhotos, int currentPosition) {
        Intent intent = new Intent(context, BGAPhotoPreviewActivity.class);
        // This stub stores saveImgDir but never reads it back, so it offers no way to save the
        // image; the library's preview offers saving when a directory is given.
        intent.putExtra(EXTRA_SAVE_IMG_DIR, saveImgDir);
        intent.putStringArrayListExtra(EXTRA_PREVIEW_PHOTOS, previewPhotos);
        intent.putExtra(EXTRA_CURRENT_POSITION, currentPosition);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhotos = getIntent().getStringArrayListExtra(EXTRA_PREVIEW_PHOTOS);
        if (mPhotos == null) {
            mPhotos = new ArrayList<>();
        }
        LinearLayout page = pageWithTitleBar(null);
        ViewPager pager = photoPager(mPhotos);
        page.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        int current = getIntent().getIntExtra(EXTRA_CURRENT_POSITION, 0);
        pager.setCurrentItem(current);
        showTitle(current);
    }

    private void showTitle(int position) {
        mTitleTv.setText(mPhotos.isEmpty() ? "" : (position + 1) + "/" + mPhotos.size());
    }

    @Override
    protected void onPhotoTap() {
        finish();
    }
}
