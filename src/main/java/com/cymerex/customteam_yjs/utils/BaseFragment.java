/*
 * Shared fragment base: on attach it opens the preferences file named by BaseActivity.PREFS_NAME
 * and keeps one editor, on create it binds a Glide request manager to this fragment, and once the
 * view exists it wires the main header's search and message entries. setTitle stores the header
 * mode, text and unread flag in fields, so a call made before the view exists is replayed from
 * onViewCreated and a later call applies at once. Permission requests funnel into
 * handlePermissionResult, which subclasses override per request code; a denied result that no
 * subclass claims ends in a toast.
 */
package com.cymerex.customteam_yjs.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.message.activity.MessageMainActivity;
import com.cymerex.customteam_yjs.main.search.activity.SearchActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：Fragment 基类：偏好设置（"config"）、Glide、主标题栏（搜索、消息入口及未读红点）、提示、动态权限
 */
public class BaseFragment extends Fragment {

    /**
     * Opened in onAttach, so null until the fragment is first attached; editor is created once and
     * reused, so callers still have to commit or apply their own changes.
     */
    protected SharedPreferences sp;
    protected SharedPreferences.Editor editor;
    protected Context mContext;
    /**
     * Glide.with(this) ties image loads to this fragment's lifecycle, so requests made through it
     * stop with the fragment.
     */
    protected RequestManager glideRequest;
    protected Gson gson = new Gson();

    // The last setTitle call, applied once the view exists (setTitle may come from onCreateView).
    private int titleType = -1;
    private String titleText = "";
    private boolean titleUnread;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        sp = context.getSharedPreferences(BaseActivity.PREFS_NAME, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glideRequest = Glide.with(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Either lookup may return null when a subclass layout has no main header, so listeners
        // are attached only to views that exist.
        View search = view.findViewById(R.id.header_title_main_search);
        if (search != null) {
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, SearchActivity.class));
                }
            });
        }
        View message = view.findViewById(R.id.header_title_main_message_layout);
        if (message != null) {
            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, MessageMainActivity.class));
                }
            });
        }
        // A negative titleType means setTitle was never called, so the header keeps the layout's
        // own defaults.
        if (titleType >= 0)
            applyTitle(view);
    }

    /**
     * 主标题栏（layout header_title_main）
     *
     * @param type   0 搜索框（首页），其它 显示标题
     * @param title  标题
     * @param unread 消息入口是否显示未读红点
     */
    public void setTitle(int type, String title, boolean unread) {
        titleType = type;
        titleText = title;
        titleUnread = unread;
        // Without a view the values wait in the fields until onViewCreated applies them.
        if (getView() != null)
            applyTitle(getView());
    }

    private void applyTitle(View view) {
        View search = view.findViewById(R.id.header_title_main_search);
        TextView text = view.findViewById(R.id.header_title_main_text);
        View unreadDot = view.findViewById(R.id.header_title_main_unread);
        // Returns quietly when any of the three header views is absent, so fragments without the
        // main header can still call setTitle.
        if (search == null || text == null || unreadDot == null)
            return;
        // Type 0 shows the search box and hides the text; any other type, e.g. 1, hides the search
        // box and shows titleText.
        search.setVisibility(titleType == 0 ? View.VISIBLE : View.GONE);
        text.setVisibility(titleType == 0 ? View.GONE : View.VISIBLE);
        text.setText(titleText);
        unreadDot.setVisibility(titleUnread ? View.VISIBLE : View.GONE);
    }

    protected void showToast(String text) {
        // mContext is set in onAttach, so before the first attach the toast is skipped instead of
        // failing.
        if (mContext != null)
            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    /** 请求危险权限：已全部授予时直接回调 handlePermissionResult(requestCode, true) */
    public void requestDangerousPermissions(String[] permissions, int requestCode) {
        // Only permissions not yet granted are collected, so the system dialog asks just for
        // those; mContext must already be set, i.e. the fragment attached.
        List<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED)
                needed.add(permission);
        }
        if (needed.isEmpty()) {
            // Answered synchronously here, and never with the toast path, since nothing was
            // denied.
            handlePermissionResult(requestCode, true);
        } else {
            requestPermissions(needed.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array counts as denied, so granted is true only with at least one
        // result and each result PERMISSION_GRANTED.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                granted = false;
        }
        // The toast appears only when the result was denied and no subclass claimed the request
        // code; a claimed denial is left to the subclass.
        if (!handlePermissionResult(requestCode, granted) && !granted)
            showToast("请在设置中开启所需权限");
    }

    /**
     * 权限结果，子类处理自己的 requestCode
     *
     * @return 是否已处理
     */
    public boolean handlePermissionResult(int requestCode, boolean granted) {
        // The default claims no request code, so every denial reaches the toast in
        // onRequestPermissionsResult unless a subclass overrides this.
        return false;
    }
}
