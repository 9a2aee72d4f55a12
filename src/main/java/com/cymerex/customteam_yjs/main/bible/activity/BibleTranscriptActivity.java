/*
 * Shows the signed-in user's course completion report and lets them share it as an image. onCreate
 * binds the layout, then getData fetches the report with the stored token and fills the on-screen
 * card. Tapping share asks for storage permissions under request code 404; when they are granted,
 * handlePermissionResult opens a full-screen dialog that repeats the same data. The dialog's share
 * icon builds a detached copy of that layout, captures it into a bitmap after a 100 ms delay, and
 * writes it as a JPEG under allPath. savePicture then hands that file to MainActivity.popShare,
 * and onActivityResult passes share results on to UMShareAPI.
 */
package com.cymerex.customteam_yjs.main.bible.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.umeng.socialize.UMShareAPI;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TimeUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class BibleTranscriptActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "user_token" preference in initData; it defaults to an empty string when none
     * is stored.
     */
    private String token;
    /**
     * Filled by getData's response and read again by both share layouts, so the dialog shows
     * whatever the last successful response set. If no response has arrived yet, they are still
     * null.
     */
    private String userImage, userName, content, userEvaluation;
    /**
     * Set from "duration" with getDouble; if that throws, the field keeps its default 0.0 and the
     * UI shows "0.0".
     */
    private double userTime;
    private int userUid, userDay;
    private TextView bibleTranscriptShare;
    private ImageView bibleTranscriptUserImageBackground;
    private RelativeLayout bibleTranscriptLayout;
    private ImageView bibleTranscriptUserImage;
    private TextView bibleTranscriptUserName;
    private TextView bibleTranscriptUserNumber;
    private TextView bibleTranscriptUserEvaluation;
    private TextView bibleTranscriptDay;
    private TextView bibleTranscriptTime;
    private LinearLayout classShareBottomLayout;
    private ImageView classShareImage;
    private ImageView classShareUserImage;
    private TextView classShareUserName;
    private TextView classShareUserNumber;
    private TextView classShareUserEvaluation;
    private TextView classShareDay;
    private TextView classShareTime;
    private TextView classShareContent;
    private ImageView classShareQRCode;
    private Dialog shareDialog;
    private ImageView classShareCancelIcon, classShareShareIcon;
    /**
     * Created with the activity, so the delayed capture in getBitmap runs on the thread that
     * created the activity.
     */
    private Handler mHandler=new Handler();
    private Bitmap bitmap=null;
    /**
     * Folder prefix for saved share images; savePicture creates it on demand, and popShare
     * receives it joined with path.
     */
    private String allPath=Environment.getExternalStorageDirectory() + "/cymerex/Image/";//app路径
    /**
     * Set on each share-icon tap, just before getBitmap, to a name built from
     * TimeUtil.getCurrentTime, so captures with different times do not overwrite each other.
     */
    private String path=null;//保存文件名
    /**
     * Stored from "download_url" in the response but not read anywhere in this class.
     */
    private String shareImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bible_transcript);
        setStatusBar(-1);

        setTitle("毕业成绩单", false, 0, "");

        // This only starts the request; its result is applied in onResponse, which writes to the
        // views that initView binds on the next line.
        initData();
        initView();

    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        token = sp.getString("user_token", "");

        getData(token);
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        bibleTranscriptLayout = findViewById(R.id.bible_transcript_layout);
        bibleTranscriptUserImageBackground = findViewById(R.id.bible_transcript_user_image_background);
        bibleTranscriptUserImage = findViewById(R.id.bible_transcript_user_image);
        bibleTranscriptUserName = findViewById(R.id.bible_transcript_user_name);
        bibleTranscriptUserNumber = findViewById(R.id.bible_transcript_user_number);
        bibleTranscriptUserEvaluation = findViewById(R.id.bible_transcript_user_evaluation);
        bibleTranscriptDay = findViewById(R.id.bible_transcript_day);
        bibleTranscriptTime = findViewById(R.id.bible_transcript_time);
        bibleTranscriptShare = findViewById(R.id.bible_transcript_share);
        bibleTranscriptShare.setOnClickListener(this);

        //适配
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bibleTranscriptLayout.getLayoutParams();
        // Sizes the report card to a 4:5 ratio with a 16 dp gap on each side. Integer division
        // happens before multiplying: with a 1080 px screen and dp2px(32) = 96, the width is 984
        // and the height is 984 / 4 * 5 = 1230.
        params.width = App.screenWidth - DensityUtil.dp2px(32);
        params.height = (App.screenWidth - DensityUtil.dp2px(32)) / 4 * 5;
        bibleTranscriptLayout.setLayoutParams(params);

        // Draws a solid color into the circular avatar background using the shared circle options.
        glideRequest.load(R.color.color_FE9453).apply(ActionAPI.circleOptions).into(bibleTranscriptUserImageBackground);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bible_transcript_share:
                // Request code 404 links this tap to the branch in handlePermissionResult that
                // opens the share dialog.
                requestDangerousPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 404);
                break;
            case R.id.class_share_cancel_icon:
                // shareDialog exists here because this icon is only wired up by initShareDialog,
                // which getShareDialog calls.
                shareDialog.dismiss();
                break;
            case R.id.class_share_share_icon:
                // Must be set before getBitmap, because the delayed capture passes this field to
                // savePicture and savePicture rebuilds the share path from it.
                path="cymerex"+ TimeUtil.getCurrentTime() + ".jpg";
                getBitmap();
                break;
        }
    }

    private void getData(String token) {
        // The token goes in the query string; an empty token is sent unchanged.
        String url = "https://app-server.example/bible/report?token=" + token;
        OkHttpUtils.get().url(url).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // Clears any progress dialog left by an earlier request before creating a new one,
                // so only one stays on screen.
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
            }

            @Override
            public void onAfter(int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                // optInt yields 0 when "code" is missing, and 0 counts as success; any other code
                // shows the server's "msg" as a toast.
                int code = response.optInt("code");
                if (code == 0) {
                    // optJSONObject returns null when "data" is missing or not an object; the
                    // lines that follow dereference it without a check.
                    JSONObject jsonObject = response.optJSONObject("data");
                    userImage = jsonObject.optString("avatar");
                    userName = jsonObject.optString("nick_name");
                    userUid = jsonObject.optInt("uid");
                    userDay = jsonObject.optInt("spend_day");
                    shareImage=jsonObject.optString("download_url");
                    try {
                        userTime = jsonObject.getDouble("duration");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // "begin_time" is read as an int (0 if missing) and formatted by TimeUtil into
                    // the prefix of the HTML message.
                    userEvaluation = TimeUtil.timedateTwo(jsonObject.optInt("begin_time"));

                    //内容
                    glideRequest.load(userImage).apply(ActionAPI.circleOptions).into(bibleTranscriptUserImage);
                    bibleTranscriptUserName.setText(userName);
                    bibleTranscriptUserNumber.setText("No." + userUid);
                    // The text carries HTML: a line break and a colored span, rendered below
                    // through Html.fromHtml.
                    content = userEvaluation + "完成新人宝典课程<br>学习，成功晋升为<font color='#FE9453'>“直销精英”</font>";
                    bibleTranscriptUserEvaluation.setText(Html.fromHtml(content));
                    // Concatenating with "" turns the int and double into text, so the time shows
                    // in Java's double format, for example "12.5".
                    bibleTranscriptDay.setText(userDay + "");
                    bibleTranscriptTime.setText(userTime + "");

                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void getShareDialog() {
        // A new Dialog is built on each granted share request and replaces the earlier reference;
        // cancelling in onClick dismisses only the latest one.
        shareDialog = new Dialog(mContext, R.style.BottomDialogOne);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_transcript_share, null);
        initShareDialog(view);
        shareDialog.setContentView(view);
        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // The window fills the screen and the inflated layout sets the visible size, which
        // initShareDialog fixes in pixels.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        shareDialog.setCanceledOnTouchOutside(false);//禁止外部点击关闭
        shareDialog.show();
    }

    @SuppressLint("SetTextI18n")
    private void initShareDialog(View view) {
        // Keeps these views in fields, though only the two icons are used later, for click
        // handling through onClick.
        classShareBottomLayout = view.findViewById(R.id.class_share_bottom_layout);
        classShareImage = view.findViewById(R.id.class_share_image);
        classShareUserImage = view.findViewById(R.id.class_share_user_image);
        classShareUserName = view.findViewById(R.id.class_share_user_name);
        classShareUserNumber = view.findViewById(R.id.class_share_user_number);
        classShareUserEvaluation = view.findViewById(R.id.class_share_user_evaluation);
        classShareDay = view.findViewById(R.id.class_share_day);
        classShareTime = view.findViewById(R.id.class_share_time);
        classShareContent = view.findViewById(R.id.class_share_content);
        classShareQRCode = view.findViewById(R.id.class_share_qr_code);
        classShareCancelIcon = view.findViewById(R.id.class_share_cancel_icon);
        classShareCancelIcon.setOnClickListener(this);
        classShareShareIcon = view.findViewById(R.id.class_share_share_icon);
        classShareShareIcon.setOnClickListener(this);

        //适配
        //华为机型特殊处理
        if (sp.getString("handset_makers", "").equals("HUAWEI")) {
            RelativeLayout.LayoutParams paramsOne = (RelativeLayout.LayoutParams) classShareImage.getLayoutParams();
            paramsOne.width = App.screenWidth - DensityUtil.dp2px(80);
            // The image height is the width / 5 * 8 / 5 * 4 with integer truncation at each step.
            // With a 1080 px screen and dp2px(80) = 240: 840 / 5 = 168, * 8 = 1344, / 5 = 268, * 4
            // = 1072.
            paramsOne.height = (App.screenWidth - DensityUtil.dp2px(80)) / 5 * 8 / 5 * 4;
            classShareImage.setLayoutParams(paramsOne);

            LinearLayout.LayoutParams paramsTwo = (LinearLayout.LayoutParams) classShareBottomLayout.getLayoutParams();
            paramsTwo.width = App.screenWidth - DensityUtil.dp2px(80);
            // The bottom strip is the same chain without the final * 4, so it is a quarter of the
            // image height: 268 px in the example above.
            paramsTwo.height = (App.screenWidth - DensityUtil.dp2px(80)) / 5 * 8 / 5;
            classShareBottomLayout.setLayoutParams(paramsTwo);

            classShareUserEvaluation.setTextSize(12);
            classShareContent.setTextSize(10);
        } else {
            RelativeLayout.LayoutParams paramsOne = (RelativeLayout.LayoutParams) classShareImage.getLayoutParams();
            paramsOne.width = App.screenWidth - DensityUtil.dp2px(60);
            // With dp2px(60) = 180 on a 1080 px screen: 900 / 5 = 180, * 8 = 1440, / 5 = 288, * 4
            // = 1152 for the image, and 288 for the strip below.
            paramsOne.height = (App.screenWidth - DensityUtil.dp2px(60)) / 5 * 8 / 5 * 4;
            classShareImage.setLayoutParams(paramsOne);

            LinearLayout.LayoutParams paramsTwo = (LinearLayout.LayoutParams) classShareBottomLayout.getLayoutParams();
            paramsTwo.width = App.screenWidth - DensityUtil.dp2px(60);
            paramsTwo.height = (App.screenWidth - DensityUtil.dp2px(60)) / 5 * 8 / 5;
            classShareBottomLayout.setLayoutParams(paramsTwo);
        }

        classShareContent.setText("扫码下载燕教授\n与家人共同学习新人正确起步");
        glideRequest.load(userImage).apply(ActionAPI.circleOptions).into(classShareUserImage);
        classShareUserName.setText(userName);
        classShareUserNumber.setText("No." + userUid);
        // The dialog uses a different color and different brackets from the on-screen card, but
        // the same prefix that getData built.
        content = userEvaluation + "完成新人宝典课程<br>学习，成功晋升为<font color='#FE5742'>【直销精英】</font>";
        classShareUserEvaluation.setText(Html.fromHtml(content));
        classShareDay.setText(userDay + "");
        classShareTime.setText(userTime + "");
        // The QR image is loaded from the URL stored under "app_splash_screen"; an empty value
        // still starts a load.
        glideRequest.load(sp.getString("app_splash_screen", "")).apply(ActionAPI.myOptions).into(classShareQRCode);
    }

    /**
     * 权限申请结果处理
     */
    @Override
    public boolean handlePermissionResult(int requestCode, boolean granted) {
        // Handles only request code 404 and returns true to mark it as consumed; any other code
        // goes to BaseActivity's handler.
        if (requestCode == 404) {
            if (granted) {
                // Permission granted: the preview dialog opens, and saving happens later from its
                // share icon.
                getShareDialog();
            } else {
                // Permission refused: this explains why it is needed and offers a jump to the
                // app's system settings page.
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setMessage("\u201c" + getString(R.string.app_name) + "\u201d想获取你分享权限")
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The "package:" URI points the details screen at this
                                // application.
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        }).setNegativeButton("取消", null).create();
                dialog.show();
                // Button colors can only be set after show(), because getButton returns the
                // buttons once the dialog has been created and shown.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_main_color));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_999999));
            }
            return true;
        }
        return super.handlePermissionResult(requestCode, granted);
    }

    @SuppressLint("SetTextI18n")
    public void getBitmap(){
        // Inflates a fresh copy of the dialog layout that is not attached to any window, so it can
        // be measured and drawn on its own without touching the visible dialog.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_transcript_share, null);
        // class_share_all_layout is the root of the captured image and is not looked up in
        // initShareDialog.
        View allLayout=view.findViewById(R.id.class_share_all_layout);
        // These locals shadow the fields of the same names, so changes here affect only the copy
        // being captured.
        LinearLayout classShareBottomLayout = view.findViewById(R.id.class_share_bottom_layout);
        ImageView classShareImage = view.findViewById(R.id.class_share_image);
        ImageView classShareUserImage = view.findViewById(R.id.class_share_user_image);
        TextView classShareUserName = view.findViewById(R.id.class_share_user_name);
        TextView classShareUserNumber = view.findViewById(R.id.class_share_user_number);
        TextView classShareUserEvaluation = view.findViewById(R.id.class_share_user_evaluation);
        TextView classShareDay = view.findViewById(R.id.class_share_day);
        TextView classShareTime = view.findViewById(R.id.class_share_time);
        TextView classShareContent = view.findViewById(R.id.class_share_content);
        ImageView classShareQRCode = view.findViewById(R.id.class_share_qr_code);

        //适配
        //华为机型特殊处理
        if (sp.getString("handset_makers", "").equals("HUAWEI")) {
            RelativeLayout.LayoutParams paramsOne = (RelativeLayout.LayoutParams) classShareImage.getLayoutParams();
            paramsOne.width = App.screenWidth - DensityUtil.dp2px(80);
            paramsOne.height = (App.screenWidth - DensityUtil.dp2px(80)) / 5 * 8 / 5 * 4;
            classShareImage.setLayoutParams(paramsOne);

            LinearLayout.LayoutParams paramsTwo = (LinearLayout.LayoutParams) classShareBottomLayout.getLayoutParams();
            paramsTwo.width = App.screenWidth - DensityUtil.dp2px(80);
            paramsTwo.height = (App.screenWidth - DensityUtil.dp2px(80)) / 5 * 8 / 5;
            classShareBottomLayout.setLayoutParams(paramsTwo);

            classShareUserEvaluation.setTextSize(12);
            classShareContent.setTextSize(10);
        } else {
            RelativeLayout.LayoutParams paramsOne = (RelativeLayout.LayoutParams) classShareImage.getLayoutParams();
            // The saved copy leaves the same 60 dp margin as the dialog, so on non-Huawei
            // devices the picture matches what the user previewed.
            paramsOne.width = App.screenWidth - DensityUtil.dp2px(60);
            paramsOne.height = (App.screenWidth - DensityUtil.dp2px(60)) / 5 * 8 / 5 * 4;
            classShareImage.setLayoutParams(paramsOne);

            LinearLayout.LayoutParams paramsTwo = (LinearLayout.LayoutParams) classShareBottomLayout.getLayoutParams();
            paramsTwo.width = App.screenWidth - DensityUtil.dp2px(60);
            paramsTwo.height = (App.screenWidth - DensityUtil.dp2px(60)) / 5 * 8 / 5;
            classShareBottomLayout.setLayoutParams(paramsTwo);
        }

        classShareContent.setText("扫码下载燕教授\n与家人共同学习新人正确起步");
        // The avatar and QR loads are asynchronous, so they are started before the delayed capture
        // below.
        glideRequest.load(userImage).apply(ActionAPI.circleOptions).into(classShareUserImage);
        classShareUserName.setText(userName);
        classShareUserNumber.setText("No." + userUid);
        content = userEvaluation + "完成新人宝典课程<br>学习，成功晋升为<font color='#FE5742'>【直销精英】</font>";
        classShareUserEvaluation.setText(Html.fromHtml(content));
        classShareDay.setText(userDay + "");
        classShareTime.setText(userTime + "");
        glideRequest.load(sp.getString("app_splash_screen", "")).apply(ActionAPI.myOptions).into(classShareQRCode);

        allLayout.setDrawingCacheEnabled(true);
        allLayout.buildDrawingCache();//生成该view的视图快照
        // UNSPECIFIED specs let the layout size itself from its content and the fixed pixel sizes
        // set above, since it has no parent to constrain it.
        allLayout.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Placing it at (0, 0) with its measured size gives the drawing cache real bounds to draw
        // into.
        allLayout.layout(0, 0, allLayout.getMeasuredWidth(), allLayout.getMeasuredHeight());
        // The capture runs 100 ms later, giving the image loads a short delay before the pixels
        // are read.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // The bitmap is taken before the cache is disabled and destroyed on the next
                // lines.
                bitmap = Bitmap.createBitmap(allLayout.getDrawingCache());
                //将bitmap存到本地
                savePicture(bitmap,path);
                // Turning the cache off and destroying it after the copy releases the snapshot
                // memory that this view holds.
                allLayout.setDrawingCacheEnabled(false);
                allLayout.destroyDrawingCache();
            }
        }, 100);
    }

    public void savePicture(Bitmap bm, String fileName){
        // A null bitmap skips everything: nothing is written and no share sheet opens.
        if (bm != null) {
            File folder = new File(allPath);
            if (!folder.exists()) {
                // mkdirs creates the whole path under external storage; its result is not checked,
                // so a failure only shows when the stream below fails to open.
                folder.mkdirs();
            }
            File myCaptureFile = new File(folder, fileName);
            try {
                if (!myCaptureFile.exists()) {
                    myCaptureFile.createNewFile();
                }
                // FileOutputStream truncates an existing file, so writing to the same name
                // replaces it.
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
                // JPEG at quality 90.
                bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
                // On an I/O failure, a toast appears and the method returns before sharing, so no
                // share sheet opens for a partial file.
                showToast("图片保存失败，请重试");
                return;
            }
            // Shares the saved file through MainActivity with type 201 and the stored user id (0
            // if absent). It uses the path field rather than fileName; getBitmap passes that same
            // field in, so both name the same file.
            MainActivity.popShare(this,201,allPath+path,null,null,null, sp.getInt("user_uid", 0));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK so it can finish shares that it started from
        // popShare.
        UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
    }
}
