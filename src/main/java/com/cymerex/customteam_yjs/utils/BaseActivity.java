/*
 * Sets up, in onCreate, the shared state subclasses use: the context, the "config" preferences
 * with one editor, a Glide request manager tied to this activity, and a Gson. It also fills the
 * shared title bar, colours the status bar, shows short toasts, and runs dangerous-permission
 * requests, sending both the already-granted case and the system's answer to
 * handlePermissionResult. Subclasses must call super.onCreate before using sp, editor, mContext or
 * glideRequest, which are null until then.
 */
package com.cymerex.customteam_yjs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cymerex.customteam_yjs.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：所有页面的基类：偏好设置（"config"）、Glide、标题栏、状态栏、提示、动态权限
 */
public class BaseActivity extends AppCompatActivity {

    /** The one preferences file of the app; MainActivity opens the same "config" file itself. */
    public static final String PREFS_NAME = "config";

    protected SharedPreferences sp;
    /**
     * One editor made in onCreate and reused; changes are saved only after apply or commit.
     */
    protected SharedPreferences.Editor editor;
    protected Context mContext;
    /**
     * Glide.with(this) ties image loads to this activity's lifecycle, so they stop when it is
     * destroyed.
     */
    protected RequestManager glideRequest;
    protected Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        editor = sp.edit();
        glideRequest = Glide.with(this);
    }

    /**
     * 标题栏（layout header_title）
     *
     * @param title      标题
     * @param rightImage 是否显示右侧图片（分享）
     * @param rightType  1 显示右侧文字
     * @param rightText  右侧文字
     */
    public void setTitle(String title, boolean rightImage, int rightType, String rightText) {
        // Each header view is looked up and skipped when absent, so layouts without the header
        // still work.
        TextView titleText = findViewById(R.id.header_title_text);
        if (titleText != null)
            titleText.setText(title);
        View back = findViewById(R.id.header_title_back);
        // The back listener is set only when none exists, so calling setTitle again keeps the
        // handler already there.
        if (back != null && !back.hasOnClickListeners()) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        ImageView rightImageView = findViewById(R.id.header_title_right_image);
        if (rightImageView != null)
            rightImageView.setVisibility(rightImage ? View.VISIBLE : View.GONE);
        TextView rightTextView = findViewById(R.id.header_title_right_text);
        if (rightTextView != null) {
            rightTextView.setText(rightText);
            // Right text shows only for rightType 1; 0 hides it even when rightText is not empty.
            rightTextView.setVisibility(rightType == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /** 状态栏颜色；白色时状态栏文字为深色 */
    public void setStatusBar(int color) {
        StatusBarUtil.setColor(this, color);
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** 请求危险权限：已全部授予时直接回调 handlePermissionResult(requestCode, true) */
    public void requestDangerousPermissions(String[] permissions, int requestCode) {
        // Only permissions not yet granted are asked for; with camera granted and storage not,
        // only storage is requested.
        List<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                needed.add(permission);
        }
        if (needed.isEmpty()) {
            // With nothing missing, the result comes at once on this thread with granted true, and
            // onRequestPermissionsResult is not called.
            handlePermissionResult(requestCode, true);
        } else {
            ActivityCompat.requestPermissions(this, needed.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // True only with at least one result; an empty array, as from a cancelled request, counts
        // as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                granted = false;
        }
        // The toast shows only when the subclass did not handle the code and some permission was
        // refused.
        if (!handlePermissionResult(requestCode, granted) && !granted)
            showToast("请在设置中开启所需权限");
    }

    /**
     * 权限结果，子类处理自己的 requestCode
     *
     * @return 是否已处理
     */
    public boolean handlePermissionResult(int requestCode, boolean granted) {
        // Handles nothing by default, so every denial falls back to the toast.
        return false;
    }
}
