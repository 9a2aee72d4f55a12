/*
 * Shows the images passed in through the intent as a '|'-separated list in a three-column grid,
 * and lets the user save them to storage or send them on. Both buttons record the mode in type and
 * request storage permissions under code 404, and handlePermissionResult then starts the matching
 * flow. Each flow downloads every image with Glide and stores it through ImgFileUtils.saveBitmap,
 * under a name made from a shared timestamp prefix and the image index. A counter detects when the
 * last image is stored. For sending, that opens a confirm dialog, then a friend-or-circle chooser,
 * and then a share report to the server.
 */
package com.cymerex.customteam_yjs.main.hairRing.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.hairRing.adapter.CircleFriendTransmitAdapter;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.transpondPYQ.ImgFileUtils;
import com.cymerex.customteam_yjs.transpondPYQ.ShareUtils;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;
import com.cymerex.customteam_yjs.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONObject;

public class CircleFriendTransmitActivity extends BaseActivity implements View.OnClickListener{

    private RecyclerView circleFriendTransmitList;
    private CircleFriendTransmitAdapter circleFriendTransmitAdapter;
    /**
     * A new dialog is built each time every image in a send batch has been stored, and this field
     * keeps the latest one so the yes and no clicks can dismiss it.
     */
    private Dialog manuallySelectPictureHairRingDialog;
    /**
     * Holds the latest friend-or-circle chooser, which is replaced each time the user confirms in
     * the previous dialog.
     */
    private Dialog sendToDialog;
    //下载状态
    private LinearLayout circleFriendTransmitUploadingLayout;
    private TextView circleFriendTransmitUploadingText;

    /**
     * Read once in initData, with an empty string when no token is stored, and sent with the share
     * report.
     */
    private String token;

    //朋友圈 vid
    private int vId;
    //朋友圈文字
    private String content;
    //朋友圈图片
    private String image;

    //标识
    private int type = 0;
    /**
     * Timestamp prefix set at the start of each save or send batch, so image i is stored under
     * path + i. The share clicks read it later, so a newer batch replaces the names they use.
     */
    private String path;
    /**
     * Created in initData if it does not exist yet, and used to build the file paths handed to the
     * share calls.
     */
    private String allPath = Environment.getExternalStorageDirectory() + "/cymerex/Image/";
    /**
     * Rebuilt from scratch on every friend-share click, so paths from an earlier batch never
     * remain.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Counts the images stored in the current save batch. It is reset to 0 before the downloads
     * start, and the batch is done when it equals the number of images.
     */
    private int saveCount;
    private int sendCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_friend_transmit);
        setStatusBar(Color.WHITE);
        setTitle("图片",false,0,"");
        // Must run before initView, because initView splits the image string that initData reads.
        initData();
        initView();
    }

    //获取上个页面的数据
    private void initData() {
        token = sp.getString("user_token","");
        // Falls back to 0 when the extra is absent, and that value is then sent as the share
        // report id.
        vId = getIntent().getIntExtra("vid", 0);
        content = getIntent().getStringExtra("content");
        image = getIntent().getStringExtra("image");
        File folder = new File(allPath);
        if (!folder.exists()) {
            // mkdirs also creates any missing parent directories of the image folder.
            folder.mkdirs();
        }
    }

    private void initView() {
        //朋友圈分享图片
        circleFriendTransmitList = findViewById(R.id.circle_friend_transmit_list);
        // Three columns, which matches the % 3 check in SpaceItemDecoration.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false);
        circleFriendTransmitList.setLayoutManager(gridLayoutManager);
        circleFriendTransmitList.addItemDecoration(new SpaceItemDecoration(10));
        // split takes a regex, and a bare | would mean alternation, so it is escaped. For example,
        // "a|b|c" gives three grid items.
        circleFriendTransmitAdapter = new CircleFriendTransmitAdapter(mContext, Arrays.asList(image.split("\\|")));
        circleFriendTransmitList.setAdapter(circleFriendTransmitAdapter);

        findViewById(R.id.circle_friend_transmit_save).setOnClickListener(this);
        findViewById(R.id.circle_friend_transmit_ok).setOnClickListener(this);

        //保存
        circleFriendTransmitUploadingLayout = findViewById(R.id.circle_friend_transmit_uploading_layout);
        circleFriendTransmitUploadingText = findViewById(R.id.circle_friend_transmit_uploading_text);
    }


    @Override
    public void onClick(View v) {
        // The save and send buttons only record the mode and ask for permissions; the real work
        // starts in handlePermissionResult. The four dialog buttons share this listener through
        // the init methods.
        switch (v.getId()){
            //保存
            case R.id.circle_friend_transmit_save:
                type = 0;
                // Code 404 is the value handlePermissionResult checks before reading type.
                requestDangerousPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},404);
                break;
                //发送
            case R.id.circle_friend_transmit_ok:
                type = 1;
                requestDangerousPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},404);
                break;
                //发送到朋友圈/朋友
            case R.id.dialog_send_to_friend:
                sendToDialog.dismiss();
                list.clear();
                // One path per image, in index order. For prefix "T" and two images, this gives
                // allPath + "T0.JPEG" and allPath + "T1.JPEG".
                for (int i = 0;i<Arrays.asList(image.split("\\|")).size();i++){
                    list.add(allPath + path + i + ".JPEG");
                }
                //多张图片
                ShareUtils.getInstance().shareImageToWeChat(mContext,list);
                // The report is sent as soon as the images are handed to the share call, without
                // waiting for the share to finish.
                getPostData(token, vId);
                break;
            case R.id.dialog_send_to_circle:
                sendToDialog.dismiss();
                // Only the first image, index 0, goes to the system share.
                ShareUtils.getInstance().callSystemShare(mContext, allPath + path + "0.JPEG");
                getPostData(token, vId);
                break;
                //选择图片是否时随圈朋友圈发布
                //是
            case R.id.dialog_manually_select_picture_hair_ring_yes:
                manuallySelectPictureHairRingDialog.dismiss();
                // Confirming opens the friend-or-circle chooser, and that chooser's clicks are
                // handled in the cases above.
                getSendToDialog();
                break;
                //否 关闭
            case R.id.dialog_manually_select_picture_hair_ring_no:
                manuallySelectPictureHairRingDialog.dismiss();
                break;
        }
    }


    //处理权限的回调
    @Override
    public boolean handlePermissionResult(int requestCode, boolean allGranted) {
        boolean ishandled = false;
        // Any other request code goes to the superclass, so permission results meant for other
        // handlers are not consumed here.
        if (requestCode == 404) {
            if (allGranted) {
                if (type == 0){
                    //保存图片
                    circleFriendTransmitUploadingLayout.setVisibility(View.VISIBLE);
                    getCircleFriendTransmitSave();
                }else {
                    //发送
                    getCircleFriendTransmitOk();
                }
            } else {
                //引导用户去设置
                String reason = "“" + getString(R.string.app_name) + "”想访问您的相机";
                AlertDialog alertDialog = new AlertDialog.Builder(mContext).setMessage(reason).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //转至权限管理页面
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", null).create();
                alertDialog.show();
                // AlertDialog creates its buttons only once it is shown, so they are styled after
                // show().
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_main_color));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_999999));
            }
            // Marks code 404 as handled whether or not the permissions were granted.
            ishandled = true;
        } else {
            //交给别的页面的handlePermissionResult 处理，防止回调丢失
            ishandled = super.handlePermissionResult(requestCode, allGranted);
        }
        return ishandled;
    }

    /**
     * 九宫格横竖间距
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * The gap in pixels, since ItemDecoration offsets are pixel values.
         */
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item gets a left and bottom gap, but the first column (positions 0, 3, 6…) has
            // its left gap cleared. With space 10, positions 1 and 2 get left 10 and position 0
            // gets left 0, so gaps appear only between columns.
            outRect.left = space;
            outRect.bottom = space;
            if (parent.getChildLayoutPosition(view) % 3 == 0) {
                outRect.left = 0;
            }
        }
    }


    //保存图片
    private void getCircleFriendTransmitSave(){
        circleFriendTransmitUploadingText.setText("正在保存");
        //根据当前时间戳创建文件名
        path = TimeUtil.getCurrentTime();
        saveCount = 0;
        for (int i = 0;i<Arrays.asList(image.split("\\|")).size();i++){
            //保存一个图片
            int finalI = i;
            // All downloads start at once and can finish in any order. finalI captures the index
            // so each file gets its own image's position rather than the loop's final value.
            Glide.with(this).asBitmap().load(Arrays.asList(image.split("\\|")).get(i)).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    String name = path + finalI;
                    // A null result from saveBitmap is handled the same way as a failed download.
                    if (ImgFileUtils.saveBitmap(mContext, resource,name) == null) {
                        onLoadFailed(null);
                        return;
                    }
                    // Reported once the last image is saved, not when its download starts.
                    if (++saveCount == Arrays.asList(image.split("\\|")).size()){
                        circleFriendTransmitUploadingLayout.setVisibility(View.GONE);
                        showToast("完成保存");
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // Hides the progress layout and reports failure as soon as any single image
                    // fails.
                    circleFriendTransmitUploadingLayout.setVisibility(View.GONE);
                    showToast("保存失败");
                }
            });
        }
    }

    //分享图片
    private void getCircleFriendTransmitOk(){
        //粘贴板
        ClipData clipData = ClipData.newPlainText("cymerex",content);
        ClipboardManager manager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(clipData);
        //根据当前时间戳创建文件名
        path = TimeUtil.getCurrentTime();
        sendCount = 0;
        for (int i = 0;i<Arrays.asList(image.split("\\|")).size();i++){
            //保存一个图片
            int finalI = i;
            Glide.with(this).asBitmap().load(Arrays.asList(image.split("\\|")).get(i)).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    String name = path + finalI;
                    if (ImgFileUtils.saveBitmap(mContext, resource,name) == null) {
                        onLoadFailed(null);
                        return;
                    }
                    //最后一张图片,发送
                    if (++sendCount == Arrays.asList(image.split("\\|")).size()){
                        //图片保存完成的后续操作
                        getManuallySelectPictureHairRingDialog();
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // A failed image does not advance sendCount, so the confirm dialog does not
                    // open for this batch.
                    showToast("发送失败");
                }
            });
        }
    }

    /**
     * 是否随圈朋友圈发布
     */
    private void getManuallySelectPictureHairRingDialog() {
        // The dialog cannot be cancelled or closed by an outside touch (set below), so the user
        // must pick yes or no.
        manuallySelectPictureHairRingDialog = new Dialog(mContext, R.style.BottomDialog);
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_manually_select_picture_hair_ring, null);
        initManuallySelectPictureHairRingDialog(inflate);
        manuallySelectPictureHairRingDialog.setContentView(inflate);
        manuallySelectPictureHairRingDialog.getWindow().setGravity(Gravity.CENTER);
        // Fills the whole screen, and the layout itself places the content.
        manuallySelectPictureHairRingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        manuallySelectPictureHairRingDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        manuallySelectPictureHairRingDialog.setCanceledOnTouchOutside(false);
        manuallySelectPictureHairRingDialog.setCancelable(false);
        manuallySelectPictureHairRingDialog.show();
    }

    /**
     * Routes both buttons to the activity's onClick, which dismisses the dialog and decides the
     * next step.
     */
    private void initManuallySelectPictureHairRingDialog(View v) {
        //否
        v.findViewById(R.id.dialog_manually_select_picture_hair_ring_no).setOnClickListener(this);
        //是
        v.findViewById(R.id.dialog_manually_select_picture_hair_ring_yes).setOnClickListener(this);
    }


    /**
     * 发布朋友圈
     */
    private void getSendToDialog() {
        // Anchored to the bottom and stretched to the screen width below, and it cannot be
        // cancelled, so the user must pick friend or circle.
        sendToDialog = new Dialog(mContext, R.style.BottomDialog);
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_send_to, null);
        initSendToDialog(inflate);
        sendToDialog.setContentView(inflate);
        ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
        // Sets the inflated root to the full display width in pixels.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        inflate.setLayoutParams(layoutParams);
        sendToDialog.getWindow().setGravity(Gravity.BOTTOM);
        sendToDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        sendToDialog.setCanceledOnTouchOutside(false);
        sendToDialog.setCancelable(false);
        sendToDialog.show();
    }

    private void initSendToDialog(View v) {
        //朋友 朋友圈
        v.findViewById(R.id.dialog_send_to_friend).setOnClickListener(this);
        v.findViewById(R.id.dialog_send_to_circle).setOnClickListener(this);
    }

    /**
     * 上报分享 加密
     */
    private void getPostData(String token,int vId) {
        // The server endpoint for reporting that a share happened.
        String url = "https://app.example/feeling/share";

        // The body carries the token and the post id.
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("id", vId);

        // The form body comes from the map's toString, passed through TextUtil.stripBraces,
        // encodeValues and joinEntries.
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // Closes any progress dialog already open before creating a new one, so
                        // only one stays open.
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        OtherUtil.creatPD(mContext, "请稍后...");
                    }

                    @Override
                    public void onAfter(int id) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network error only closes the progress dialog and does not notify the
                        // user.
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // optInt returns 0 when "code" is missing, so a missing code counts as
                        // success and shows no toast. Any other code shows the server's msg.
                        if (response.optInt("code") != 0) {
                            showToast(response.optString("msg"));
                        }
                    }
                });


    }


}
