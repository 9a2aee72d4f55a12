// Stand-in for BGAPhotoPicker (cn.bingoogolapple.photopicker), which no registry serves: lists the
// device's images (MediaStore, or else the image files under the external storage directory), newest
// first, in a grid; a tap marks or unmarks one (up to the maximum, the photos passed in start marked);
// "完成" returns the marked paths with RESULT_OK, read them with getSelectedImages(data).
package cn.bingoogolapple.photopicker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.bingoogolapple.photopicker.widget.PhotoGrid;

public class BGAPhotoPickerActivity extends PhotoBaseActivity {
    private static final String EXTRA_TAKE_PHOTO_DIR = "EXTRA_TAKE_PHOTO_DIR";
    private static final String EXTRA_MAX_CHOOSE_COUNT = "EXTRA_MAX_CHOOSE_COUNT";
    private static final String EXTRA_SELECTED_PHOTOS = "EXTRA_SELECTED_PHOTOS";

    private final List<String> mPhotos = new ArrayList<>();
    private ArrayList<String> mSelected;
    private int mMaxChooseCount;
    private BaseAdapter mAdapter;
    private TextView mEmptyTv;

    public static Intent newIntent(Context context, File takePhotoDir, int maxChooseCount, ArrayList<String> selectedPhotos) {
        Intent intent = new Intent(context, BGAPhotoPickerActivity.class);
        // This stub stores takePhotoDir but never reads it back, so it offers no camera entry; the
        // library's picker lets the user take a photo when a directory is given.
        intent.putExtra(EXTRA_TAKE_PHOTO_DIR, takePhotoDir);
        intent.putExtra(EXTRA_MAX_CHOOSE_COUNT, maxChooseCount);
        intent.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, selectedPhotos);
        return intent;
    }

    public static ArrayList<String> getSelectedImages(Intent intent) {
        ArrayList<String> photos = intent == null ? null : intent.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS);
        return photos == null ? new ArrayList<String>() : photos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelected = new ArrayList<>(getSelectedImages(getIntent()));
        mMaxChooseCount = Math.max(1, getIntent().getIntExtra(EXTRA_MAX_CHOOSE_COUNT, 1));
        LinearLayout page = pageWithTitleBar("");
        mTitleTv.setText("所有图片");
        mRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, mSelected));
                finish();
            }
        });
        FrameLayout body = new FrameLayout(this);
        page.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        final int cell = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        body.addView(grid);
        mEmptyTv = new TextView(this);
        mEmptyTv.setText("正在加载图片...");
        mEmptyTv.setTextColor(Color.WHITE);
        mEmptyTv.setGravity(Gravity.CENTER);
        body.addView(mEmptyTv);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mPhotos.size();
            }

            @Override
            public Object getItem(int position) {
                return mPhotos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout item = (FrameLayout) convertView;
                if (item == null) {
                    item = new FrameLayout(BGAPhotoPickerActivity.this);
                    item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell));
                    ImageView imageView = new ImageView(BGAPhotoPickerActivity.this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    item.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    TextView mark = new TextView(BGAPhotoPickerActivity.this);
                    mark.setTextColor(Color.WHITE);
                    mark.setGravity(Gravity.CENTER);
                    item.addView(mark, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.TOP | Gravity.END));
                }
                String photo = mPhotos.get(position);
                PhotoGrid.loadImage((ImageView) item.getChildAt(0), photo);
                int index = mSelected.indexOf(photo);
                TextView mark = (TextView) item.getChildAt(1);
                mark.setText(index < 0 ? "" : String.valueOf(index + 1));
                mark.setBackgroundColor(index < 0 ? 0x55000000 : 0xFF1AAD19);
                return item;
            }
        };
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(mPhotos.get(position));
            }
        });
        showCount();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> found = findImages();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPhotos.clear();
                        mPhotos.addAll(found);
                        mEmptyTv.setText(found.isEmpty() ? "没有找到图片" : "");
                        mEmptyTv.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private void toggle(String photo) {
        if (mSelected.contains(photo)) {
            mSelected.remove(photo);
        } else if (mSelected.size() < mMaxChooseCount) {
            mSelected.add(photo);
        } else {
            Toast.makeText(this, "您最多只能选择" + mMaxChooseCount + "张图片", Toast.LENGTH_SHORT).show();
        }
        showCount();
        mAdapter.notifyDataSetChanged();
    }

    private void showCount() {
        mRightTv.setText("完成(" + mSelected.size() + "/" + mMaxChooseCount + ")");
    }

    private List<String> findImages() {
        List<String> photos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    photos.add(path);
                }
            }
        } catch (RuntimeException e) {
            // no media provider or no permission: look at the storage directly
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (photos.isEmpty()) {
            List<File> files = new ArrayList<>();
            collect(Environment.getExternalStorageDirectory(), files, 0);
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File f : files) {
                photos.add(f.getAbsolutePath());
            }
        }
        return photos;
    }

    private static void collect(File dir, List<File> out, int depth) {
        File[] children = dir == null || depth > 5 ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory() && !name.startsWith(".")) {
                collect(f, out, depth + 1);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp")) {
                out.add(f);
            }
        }
    }
}
